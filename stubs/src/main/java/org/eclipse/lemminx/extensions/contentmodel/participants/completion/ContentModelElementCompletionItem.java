// Stand-in for org.eclipse.lemminx.extensions.contentmodel.participants.completion.ContentModelElementCompletionItem of the Eclipse LemMinX XML language server (org.eclipse.lemminx, not on Maven Central): only the members that the xhtml language server calls.
package org.eclipse.lemminx.extensions.contentmodel.participants.completion;

import org.eclipse.lemminx.extensions.contentmodel.model.CMElementDeclaration;
import org.eclipse.lemminx.extensions.contentmodel.utils.XMLGenerator;
import org.eclipse.lemminx.services.extensions.completion.ICompletionRequest;
import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.lsp4j.CompletionItemKind;
import org.eclipse.lsp4j.InsertTextFormat;
import org.eclipse.lsp4j.MarkupContent;
import org.eclipse.lsp4j.MarkupKind;
import org.eclipse.lsp4j.jsonrpc.messages.Either;

/** The completion item of a tag that a grammar declares. */
public class ContentModelElementCompletionItem extends CompletionItem
{
  public ContentModelElementCompletionItem(String tagName, CMElementDeclaration elementDeclaration,
          XMLGenerator generator, ICompletionRequest request)
  {
    super(tagName);
    setKind(CompletionItemKind.Property);
    setFilterText(tagName);
    setInsertText(generator.generate(elementDeclaration, tagName));
    setInsertTextFormat(InsertTextFormat.Snippet);
    if (elementDeclaration.getDocumentation() != null)
    {
      setDocumentation(Either.forRight(new MarkupContent(MarkupKind.MARKDOWN, elementDeclaration.getDocumentation())));
    }
  }
}
