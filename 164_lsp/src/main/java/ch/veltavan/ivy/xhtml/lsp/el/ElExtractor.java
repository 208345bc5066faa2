/*
 * Locates EL expressions in a text through TextTagExpander. One method finds the expression that
 * contains a cursor position; the other returns the first expression with its offset. The caller
 * supplies the text and, when needed, the cursor position in a TextWithPosition.
 */
package ch.veltavan.ivy.xhtml.lsp.el;

import ch.veltavan.api.API;
import ch.veltavan.ivy.scripting.expander.TextWithPosition;

import java.util.Optional;

public class ElExtractor {

  /**
   * position is an offset inside original that callers add to the start of the attribute value
   * range.
   */
  record ExtractedText(String original, String extracted, int position){
  }

  private final TextWithPosition template;

  public ElExtractor(TextWithPosition template) {
    API.checkParameterNotNull(template, "template");
    this.template = template;
  }

  public Optional<TextWithPosition> extractAtPosition() {
    TextTagExpander expander = TextTagExpander.createElParserFor(template.text());
    // getNextToExpand moves to the next expression and returns false once none is left, which ends
    // the loop with an empty result.
    while (true) {
      if (!expander.getNextToExpand()) {
        return Optional.empty();
      }
      // Both bounds are inclusive, so a cursor exactly at either end of the expression still
      // counts as inside it.
      if (expander.getScriptletStartPos() <= template.position()
          && expander.getScriptletEndPos() >= template.position()) {
        var scriptlet = expander.getScriptlet();
        // The position is made relative to the expression start: an expression starting at 3 with
        // the cursor at 7 gives position 4.
        TextWithPosition result = new TextWithPosition(scriptlet,
            template.position() - expander.getScriptletStartPos());
        return Optional.of(result);
      }
    }
  }

  public Optional<ExtractedText> extractFirst() {
    TextTagExpander expander = TextTagExpander.createElParserFor(template.text());
    if (expander.getNextToExpand()) {
      var scriptlet = expander.getScriptlet();
      // The start position of the expression is shifted by one before callers add it to the start
      // of the attribute value range.
      ExtractedText result = new ExtractedText(template.text(), scriptlet, expander.getScriptletStartPos() + 1);
      return Optional.of(result);
    }
    return Optional.empty();
  }
}
