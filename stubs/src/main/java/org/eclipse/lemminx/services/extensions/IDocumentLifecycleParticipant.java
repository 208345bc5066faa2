// Stand-in for org.eclipse.lemminx.services.extensions.IDocumentLifecycleParticipant of the Eclipse LemMinX XML language server (org.eclipse.lemminx, not on Maven Central): only the members that the xhtml language server calls.
package org.eclipse.lemminx.services.extensions;

import org.eclipse.lemminx.dom.DOMDocument;

public interface IDocumentLifecycleParticipant
{
  void didOpen(DOMDocument document);

  void didChange(DOMDocument document);

  void didSave(DOMDocument document);

  void didClose(DOMDocument document);
}
