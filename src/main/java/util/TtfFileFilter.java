/*
 * Accepts file names ending in .ttf, in any letter case, when a directory is listed.
 */
package util;

import java.io.File;
import java.io.FilenameFilter;

public final class TtfFileFilter implements FilenameFilter {
    @Override
    public final boolean accept(File dir, String name) {
        return name.toLowerCase().endsWith(".ttf");
    }
}
