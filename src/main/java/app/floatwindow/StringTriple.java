package app.floatwindow;

/**
 * Plain holder of three strings. The no-arg constructor leaves all three null.
 */
public final class StringTriple {
    public String name;
    public String value;
    public String extra;

    public StringTriple() {
    }

    public StringTriple(String str, String str2, String str3) {
        name = str;
        value = str2;
        extra = str3;
    }
}
