// Stand-in for org.eclipse.lemminx.services.extensions.IDocumentLinkParticipant of the Eclipse LemMinX XML language server (org.eclipse.lemminx, not on Maven Central): only the members that the xhtml language server calls.
package org.eclipse.lemminx.services.extensions;

import java.util.List;

import org.eclipse.lemminx.dom.DOMDocument;
import org.eclipse.lsp4j.DocumentLink;

public interface IDocumentLinkParticipant
{
  void findDocumentLinks(DOMDocument document, List<DocumentLink> links);
}
