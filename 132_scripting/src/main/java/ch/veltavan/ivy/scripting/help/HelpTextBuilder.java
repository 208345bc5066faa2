package ch.veltavan.ivy.scripting.help;

/**
 * <h2>HelpTextBuilder</h2>
 * <p>
 * Builder that creates HTML content (slightly restricted
 * to what is accepted by the AutocompletionHelper{@link IAutocompletionHelper} of
 * Ivy Editor, of course).
 * </p>
 *
 */
public class HelpTextBuilder {
    public static final String EMPTY = "";
    private final StringBuilder helpText;
    /**
     * Each section builder stays null until its first add call, and getHelpText leaves out every
     * section whose builder is still null.
     */
    private StringBuilder params;
    private StringBuilder returns;
    private StringBuilder throwz;
    private StringBuilder examples;


    /**
     * Creates a new builder with an initial help text
     * defining the help text corresponding to the element (e.g. method) to be
     * enhanced with additional help text elements (e.g. parameter specifications
     * and examples).
     *
     * @param helpText
     */
    public HelpTextBuilder(String helpText) {
        // A null helpText throws NullPointerException here, since StringBuilder rejects a null
        // String.
        this.helpText = new StringBuilder(helpText);
    }

    /**
     * Adds the description of a parameter of the method that this
     * is a help text for.
     * @param parameterName The parameter name or {@value EMPTY} if the parameter
     * has no name associated with it.
     * @param parameterHelpText Help text description of the parameter.
     * @return
     */
    public HelpTextBuilder addParameter(String parameterName, String parameterHelpText) {
        if (this.params == null) {
            this.params = new StringBuilder();
        }
        this.params.append("<dd>");
        // The name and text are appended verbatim, so any HTML they contain reaches the output
        // unchanged.
        this.params.append("<b>").append(parameterName).append("</b> ");
        this.params.append(parameterHelpText);
        this.params.append("</dd>");
        return this;
    }

    /**
     *
     * Adds help text that describes the return value of the method that this
     * is a help text for.
     *
     * @param returnHelpText
     * @return
     */
    public HelpTextBuilder addReturns(String returnHelpText) {
        // Only one return description is allowed: a second call throws IllegalStateException and
        // keeps the first description.
        if (this.returns == null) {
            this.returns = new StringBuilder();
        } else {
            throw new IllegalStateException("Can only have one anonymous return value!");
        }
        this.returns.append("<dd>").append(returnHelpText).append("</dd>");
        return this;
    }

    /**
     * Adds an example for using the method that this is a help text for.
     * @param exampleHelpText The example as plain text.
     *
     * @return
     */
    public HelpTextBuilder addExample(String exampleHelpText) {
        if (this.examples == null) {
            this.examples = new StringBuilder();
        }
        this.examples.append("<dd>").append(exampleHelpText).append("</dd>");
        return this;
    }

    /**
     * Adds the description of an exception that may be thrown by the method
     * that this is a help text for.
     * @param exceptionType
     * @param exceptionHelpText
     * @return
     */
    public HelpTextBuilder addThrows(String exceptionType, String exceptionHelpText) {
        if (this.throwz == null) {
            this.throwz = new StringBuilder();
        }
        this.throwz.append("<dd>");
        this.throwz.append("<b>").append(exceptionType).append("</b> ");
        this.throwz.append(exceptionHelpText);
        this.throwz.append("</dd>");
        return this;
    }

    /**
     *
     * @return The help text corresponding to the configuration of this builder.
     */
    public String getHelpText() {
        // This works on a copy, so getHelpText can be called repeatedly and further add calls
        // still build on the unchanged initial text.
        StringBuilder result = new StringBuilder(this.helpText);
        // The <dl> wrapper is emitted only when at least one section was added; otherwise the
        // result equals the initial help text.
        if (this.params != null || this.returns != null || this.throwz != null || this.examples != null) {
            result.append("<dl>");
            // Sections always appear in the order Parameters, Returns, Examples, Throws, whatever
            // order the add methods were called in.
            if (this.params != null) {
                result.append("<dt>Parameters:</dt>");
                result.append(this.params);
            }
            if (this.returns != null) {
                result.append("<dt>Returns:</dt>");
                result.append(this.returns);
            }
            if (this.examples != null) {
                result.append("<dt>Examples:</dt>");
                result.append(this.examples);
            }
            if (this.throwz != null) {
                result.append("<dt>Throws:</dt>");
                result.append(this.throwz);
            }
            result.append("</dl>");
        }
        return result.toString();
    }
}
