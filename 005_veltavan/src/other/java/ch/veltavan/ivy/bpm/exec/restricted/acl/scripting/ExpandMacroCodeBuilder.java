/*
 * Turns a macro's raw text into an ivy-Script expression that calls engine.expandMacros or
 * engine.expandMacrosToLocalizedStrings with that text as a string literal.
 */
package ch.veltavan.ivy.bpm.exec.restricted.acl.scripting;

import ch.veltavan.ivy.process.model.element.value.MacroExpression;

import org.apache.commons.text.StringEscapeUtils;

public class ExpandMacroCodeBuilder {

	private final MacroExpression macro;

	public ExpandMacroCodeBuilder(MacroExpression macro) {
		this.macro = macro;
	}

	public String toScript() {
		var macroValue = macro.getRawMacro();
		// Escaping keeps quotes and backslashes in the macro from ending the literal early, so a"b
		// becomes a\"b.
		var stringLiteral = StringEscapeUtils.escapeJava(macroValue);
		return "engine.expandMacros(\"" + stringLiteral + "\")";
	}

	String toLocalizedStringScript() {
		var macroValue = macro.getRawMacro();
		var stringLiteral = StringEscapeUtils.escapeJava(macroValue);
		return "engine.expandMacrosToLocalizedStrings(\"" + stringLiteral + "\")";
	}
}
