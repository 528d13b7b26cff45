package app.utils;

/**
 * The languages offered in the language dialog: the label shown and the locale code applied.
 * The stored PREF_LANGUAGE_POSTION is a position in items.
 */
public class OptionList {

    public static class Option {
        public final String label;
        public final String code;

        public Option(String label, String code) {
            this.label = label;
            this.code = code;
        }
    }

    public static final Option[] items = {
            new Option("English", "en"),
            new Option("Español", "es"),
    };
}
