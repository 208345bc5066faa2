/*
 * Offers attribute-value completions for EL expressions in XHTML. When the cursor is not inside an
 * EL expression it offers a snippet that inserts #{} with the cursor between the braces. Inside
 * one it offers the root names data, ivy and logic, filtered by the text typed so far. Finding the
 * expression under the cursor is left to ElExtractor, fed with the attribute value and the cursor
 * position within it.
 */
package ch.veltavan.ivy.xhtml.lsp.el;

import ch.veltavan.ivy.scripting.expander.TextWithPosition;

import java.util.List;
import java.util.Optional;

import org.eclipse.lemminx.services.extensions.completion.CompletionParticipantAdapter;
import org.eclipse.lemminx.services.extensions.completion.ICompletionRequest;
import org.eclipse.lemminx.services.extensions.completion.ICompletionResponse;
import org.eclipse.lemminx.utils.CompletionSortTextHelper;
import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.lsp4j.CompletionItemKind;
import org.eclipse.lsp4j.InsertTextFormat;
import org.eclipse.lsp4j.jsonrpc.CancelChecker;

public class ElCompletionParticipant extends CompletionParticipantAdapter {

  @Override
  public void onAttributeValue(String valuePrefix, ICompletionRequest request,
      ICompletionResponse response, CancelChecker cancelChecker) throws Exception {
    // The length of valuePrefix is used as the cursor's index within the attribute value.
    Optional<TextWithPosition> insideElExpression = isInsideElExpression(valuePrefix, request);
    if (insideElExpression.isEmpty()) {
      createInsertElExpressionItem(response);
    } else {
      createElExpressionCompletionItem(insideElExpression.get(), response);
    }
    // The cancel check runs only after the items were added, so a cancelled request still receives
    // them.
    cancelChecker.checkCanceled();
  }

  private static void createInsertElExpressionItem(ICompletionResponse response) {
    CompletionItem item = new CompletionItem();
    item.setLabel("El Expression");
    CompletionItemKind kind = CompletionItemKind.Snippet;
    item.setKind(kind);
    item.setDetail("#{}");
    item.setSortText(CompletionSortTextHelper.getSortText(kind));
    // In the snippet, $1 is the first tab stop inside the braces and $0 the final cursor position
    // after them.
    item.setInsertText("#{$1}$0");
    item.setInsertTextFormat(InsertTextFormat.Snippet);
    response.addCompletionItem(item);
  }

  private static void createElExpressionCompletionItem(TextWithPosition textWithPosition,
      ICompletionResponse response) {

    List<String> list = List.of("data", "ivy", "logic");
    // A candidate is kept when it starts with the whole extracted text. For example "da" keeps
    // data, an empty text keeps all three, and "data.x" keeps none. Accepting an item inserts the
    // name followed by a dot.
    list.stream().filter(i -> i.startsWith(textWithPosition.text()))
        .forEach(i -> {
          CompletionItem item = new CompletionItem();
          item.setLabel(i);
          CompletionItemKind kind = CompletionItemKind.Field;
          item.setKind(kind);
          item.setDetail("");
          item.setInsertText(i + ".");
          item.setSortText(CompletionSortTextHelper.getSortText(kind));
          response.addCompletionItem(item);
        });
  }

  private static Optional<TextWithPosition> isInsideElExpression(String valuePrefix,
      ICompletionRequest request) {
    var node = request.getNode();
    // The request is assumed to have an attribute at its offset, because the value is read without
    // a null check.
    var attr = node.findAttrAt(request.getOffset());
    var value = attr.getValue();
    var extractor = new ElExtractor(new TextWithPosition(value, valuePrefix.length()));
    return extractor.extractAtPosition();
  }
}
