// Stand-in for org.eclipse.lemminx.utils.CompletionSortTextHelper of the Eclipse LemMinX XML language server (org.eclipse.lemminx, not on Maven Central): only the members that the xhtml language server calls.
package org.eclipse.lemminx.utils;

import org.eclipse.lsp4j.CompletionItemKind;

/** Sort texts that group completion items by their kind. */
public class CompletionSortTextHelper
{
  public static String getSortText(CompletionItemKind kind)
  {
    return String.format("%02d", kind == null ? 99 : kind.getValue());
  }
}
