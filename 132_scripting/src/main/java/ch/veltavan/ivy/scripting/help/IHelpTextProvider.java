package ch.veltavan.ivy.scripting.help;

/**
 * <h2>IHelpTextProvider</h2>
 * <p>
 * Provider that returns a help text, usually corresponding to the target of
 * an autocompletion configuration determined by the requesting AutocompletionHelper
 * {@link IAutocompletionHelper}.
 * </p>
 *
 */
public interface IHelpTextProvider {
    /**
     *
     * Depending on the given configurable help text provider,
     * returns the appropriate help text (which should comply
     * with HTML formatting).
     *
     * @param configurableHelpTextProvider The configurable help text provider to determine
     * the content of the help text. May be null (in that case, the help text should be determined
     * without additional configuration).
     *
     * @return The help text corresponding to the help text provider configuration.
     */
    String getHelpText(IConfigurableHelpTextProvider configurableHelpTextProvider);
}
