/*
 * Wraps a macro's raw text in an IvyScript call on engine that expands the macros at runtime,
 * either to a plain string or to localized strings. The text is escaped with
 * StringEscapeUtils.escapeJava before quoting, so quotes, backslashes and newlines stay inside the
 * literal. For example, Hi "x" becomes engine.expandMacros("Hi \"x\"").
 */
package ch.veltavan.ivy.bpm.exec.restricted.acl.scripting;

import ch.veltavan.ivy.process.model.element.value.MacroExpression;

import org.apache.commons.text.StringEscapeUtils;

class ExpandMacroCodeBuilder
{
  private final MacroExpression macro;
  
  ExpandMacroCodeBuilder(MacroExpression macro)
  {
    this.macro = macro;
  }
  
  String toScript()
  {
    var macroValue = macro.getRawMacro();
    var stringLiteral = StringEscapeUtils.escapeJava(macroValue);
    return "engine.expandMacros(\"" + stringLiteral + "\")";
  }
  
  String toLocalizedStringScript()
  {
    var macroValue = macro.getRawMacro();
    var stringLiteral = StringEscapeUtils.escapeJava(macroValue);
    return "engine.expandMacrosToLocalizedStrings(\"" + stringLiteral + "\")";
  }
  
}
