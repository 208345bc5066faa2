package ch.veltavan.ivy;

/**
 * Ivy macro constants
 */

public interface MacroConstants
{
	/**
	 * Used for Macros in HTML
	 */
	String MACRO_PREFIX = "<%";

	/**
	 * Used for escaped Macros in HTML
	 */
	String MACRO_PREFIX_ESCAPED = "<_%";

	/**
	 * Used as HTML macro expression delimiter
	 */
	char MACRO_EXPR_CHAR = '=';

	/**
	 * Used for Macro Expressions in HTML
	 */
	String MACRO_EXPR_PREFIX = MACRO_PREFIX + MACRO_EXPR_CHAR;

	/**
	 * Used for Macros in HTML
	 */
	String MACRO_POSTFIX = "%>";

	/**
	 * Used for escaped Macros in HTML
	 */
	String MACRO_POSTFIX_ESCAPED = "%_>";
}
