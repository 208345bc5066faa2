/*
 * Finds EL expressions in a text through a TextTagExpander built for that text. Both methods
 * advance the same expander, so each call continues after the expressions already consumed by
 * earlier calls on this instance.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.xhtml;

import ch.veltavan.api.API;
import ch.veltavan.ivy.scripting.expander.TextWithPosition;

import java.util.Optional;

public class ElExtractor {

  public record ExtractedText(String original, String extracted, int position) {}
  private final TextWithPosition template;
  private final TextTagExpander expander;

  public ElExtractor(TextWithPosition template) {
    API.checkParameterNotNull(template, "template");
    this.template = template;
    this.expander = TextTagExpander.createElParserFor(template.text());
  }

  public Optional<TextWithPosition> extractAtPosition() {
    // Skips expressions until one spans the template position, with both bounds inclusive; the
    // returned position is relative to the scriptlet's start.
    do {
      if (!expander.getNextToExpand()) {
        return Optional.empty();
      }
    } while (expander.getScriptletStartPos() > template.position()
            || expander.getScriptletEndPos() < template.position());
    
    var scriptlet = expander.getScriptlet();
    var result = new TextWithPosition(scriptlet, template.position()-expander.getScriptletStartPos());
    return Optional.of(result);
  }

  public Optional<ExtractedText> extractNext() {
    if (expander.getNextToExpand()) {
      // include the surrounding "#{" and "}" delimiters in the extracted expression
      var start = expander.getScriptletStartPos()-"#{".length();
      var end = expander.getScriptletEndPos()+"}".length();
      // start is an offset into the full template text, so callers can map the expression back to
      // its place.
      var expression = template.text().substring(start, end);
      var result = new ExtractedText(
        template.text(),
        expression,
        start);
        return Optional.of(result);
    }
    return Optional.empty();
  }

}
