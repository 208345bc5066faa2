// Stand-in for org.eclipse.lemminx.services.extensions.completion.ICompletionResponse of the Eclipse LemMinX XML language server (org.eclipse.lemminx, not on Maven Central): only the members that the xhtml language server calls.
package org.eclipse.lemminx.services.extensions.completion;

import org.eclipse.lsp4j.CompletionItem;

/** Collects the completion items of the participants. */
public interface ICompletionResponse
{
  void addCompletionItem(CompletionItem completionItem);

  /** generic marks an item from a grammar, which other participants may have offered too. */
  void addCompletionItem(CompletionItem completionItem, boolean generic);
}
