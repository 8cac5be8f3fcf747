/*
 * Plain holder of three mutable strings, a name, a typeface name and a path; the no-argument
 * constructor leaves all three null.
 */
package app.floatwindow;

public final class StringTriple {
    public String name;
    public String typefaceName;
    public String path;

    public StringTriple() {
    }

    public StringTriple(String name, String typefaceName, String path) {
        this.name = name;
        this.typefaceName = typefaceName;
        this.path = path;
    }
}
