// Stand-in for org.eclipse.lemminx.utils.MarkupContentFactory of the Eclipse LemMinX XML language server (org.eclipse.lemminx, not on Maven Central): only the members that the xhtml language server calls.
package org.eclipse.lemminx.utils;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.lsp4j.Hover;
import org.eclipse.lsp4j.MarkupContent;
import org.eclipse.lsp4j.MarkupKind;

public class MarkupContentFactory
{
  /** One hover of the given contents; several are joined as markdown, separated by a rule. */
  public static Hover createHover(List<MarkupContent> contents)
  {
    if (contents.isEmpty())
    {
      return null;
    }
    if (contents.size() == 1)
    {
      return new Hover(contents.get(0));
    }
    var joined = contents.stream().map(MarkupContent::getValue).collect(Collectors.joining("\n\n___\n\n"));
    return new Hover(new MarkupContent(MarkupKind.MARKDOWN, joined));
  }
}
