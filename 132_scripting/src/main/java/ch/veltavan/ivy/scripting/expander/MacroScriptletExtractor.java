/*
 * Finds embedded scriptlets in a macro template using the parser from TextTagExpander and returns
 * their code. When MacroUtil classifies a scriptlet as an expression, its first character is
 * removed.
 */
package ch.veltavan.ivy.scripting.expander;

import ch.veltavan.api.API;
import ch.veltavan.ivy.scripting.expander.impl.MacroUtil;
import ch.veltavan.ivy.scripting.expander.impl.TextTagExpander;

import java.util.Optional;

public class MacroScriptletExtractor {

  private final TextWithPosition template;

  public MacroScriptletExtractor(TextWithPosition template) {
    API.checkParameterNotNull(template, "template");
    this.template = template;
  }

  /**
   * Returns the first scriptlet whose start and end positions enclose the cursor, both ends
   * inclusive, with the cursor made relative to the scriptlet. For example, start 5 and cursor 8
   * give 3, or 2 for an expression.
   */
  public Optional<TextWithPosition> extractAtPosition() {
    var expander = TextTagExpander.createMacroParserFor(template.text());
    while (expander.getNextToExpand()) {
      if (expander.getScriptletStartPos() <= template.position()
              && expander.getScriptletEndPos() >= template.position()) {
        var scriptlet = expander.getScriptlet();
        if (MacroUtil.isExpression(scriptlet)) {
          // A cursor exactly on an expression's start is skipped and the search continues, because
          // the stripped first character has no position in the result.
          if ((expander.getScriptletStartPos() + 1) <= template.position()) {
            scriptlet = scriptlet.substring(1);
            var result = new TextWithPosition(scriptlet, template.position() - expander.getScriptletStartPos() - 1);
            return Optional.of(result);
          }
        } else {
          var result = new TextWithPosition(scriptlet, template.position() - expander.getScriptletStartPos());
          return Optional.of(result);
        }
      }
    }
    return Optional.empty();
  }

  public Optional<String> extractFirst() {
    var expander = TextTagExpander.createMacroParserFor(template.text());
    if (expander.getNextToExpand()) {
      var scriptlet = expander.getScriptlet();
      if (MacroUtil.isExpression(scriptlet)) {
        scriptlet = scriptlet.substring(1);
      }
      return Optional.of(scriptlet);
    }
    return Optional.empty();
  }
}
