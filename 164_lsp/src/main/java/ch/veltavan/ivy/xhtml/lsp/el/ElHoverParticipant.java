/*
 * Shows a markdown hover for the EL expression under the mouse in an attribute value. valuePrefix
 * rebuilds the part of the value between its start and the hover offset, without an opening quote.
 * Its length is passed to ElExtractor as the cursor position, and the hover text is built from the
 * expression that contains it. Outside any expression no hover is returned.
 */
package ch.veltavan.ivy.xhtml.lsp.el;

import ch.veltavan.ivy.scripting.expander.TextWithPosition;

import java.util.List;
import java.util.Optional;

import org.eclipse.lemminx.commons.BadLocationException;
import org.eclipse.lemminx.dom.DOMAttr;
import org.eclipse.lemminx.services.extensions.hover.HoverParticipantAdapter;
import org.eclipse.lemminx.services.extensions.hover.IHoverRequest;
import org.eclipse.lemminx.utils.MarkupContentFactory;
import org.eclipse.lemminx.utils.StringUtils;
import org.eclipse.lsp4j.Hover;
import org.eclipse.lsp4j.MarkupContent;
import org.eclipse.lsp4j.MarkupKind;
import org.eclipse.lsp4j.jsonrpc.CancelChecker;

public class ElHoverParticipant extends HoverParticipantAdapter {

  @Override
  public Hover onAttributeValue(IHoverRequest request, CancelChecker cancelChecker)
      throws Exception {
    DOMAttr attr = request.getCurrentAttribute();
    var value = attr.getValue();
    Optional<TextWithPosition> el = new ElExtractor(new TextWithPosition(value, valuePrefix(request).length())).extractAtPosition();
    // Returning null tells lemminx that this participant has no hover for the position.
    if (el.isEmpty()) {
      return null;
    }
    return createHover(el.get().text());
  }

  private Hover createHover(String content) {
    MarkupContent markup = new MarkupContent();
    markup.setKind(MarkupKind.MARKDOWN);
    markup.setValue("this is a " + content);
    return MarkupContentFactory.createHover(List.of(markup));
  }

  /**
   * For example, with the hover range starting at an opening quote at offset 10 and the hover at
   * offset 14, the result is text 11 to 14, three characters.
   */
  private String valuePrefix(IHoverRequest request) {
    int offset = request.getOffset();
    var text = request.getXMLDocument().getText();
    int valueStart = offset;
    int valueEnd = offset;
    try {
      valueStart = request.getXMLDocument().offsetAt(request.getHoverRange().getStart());
      valueEnd = request.getXMLDocument().offsetAt(request.getHoverRange().getEnd());
    } catch (BadLocationException ex) {
      return "";
    }
    String valuePrefix;
    // Quote handling applies only when the hover lies after the range start and no later than its
    // end, and the range starts with a quote character.
    boolean hasQuotes = offset > valueStart && offset <= valueEnd
        && StringUtils.isQuote(text.charAt(valueStart));
    if (hasQuotes) {
      int valueContentStart = valueStart + 1;// do not include ' or "
      int valueContentEnd = valueEnd;
      // The end is moved in only when the last character matches the opening quote, so an unclosed
      // value keeps its full length.
      if (text.charAt(valueEnd - 1) == text.charAt(valueStart)) {
        valueContentEnd--;
      }
      // A hover outside the quoted content gives an empty prefix.
      valuePrefix = offset < valueContentStart || offset > valueContentEnd ? ""
          : text.substring(valueContentStart, offset);
      valueStart = valueContentStart;
      valueEnd = valueContentEnd;
    } else {
      // Without quotes, the prefix runs straight from the range start to the hover offset.
      valuePrefix = text.substring(valueStart, offset);
    }
    return valuePrefix;
  }
}
