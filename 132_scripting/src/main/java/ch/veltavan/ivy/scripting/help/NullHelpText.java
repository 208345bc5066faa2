package ch.veltavan.ivy.scripting.help;

/**
 * Supplies the help text used when no help is available.
 */
public class NullHelpText {
    /**
     * Fixed plain text without HTML markup for when no help text exists.
     */
    public static String getHelpText() {
        return "No help available.";
    }
}
