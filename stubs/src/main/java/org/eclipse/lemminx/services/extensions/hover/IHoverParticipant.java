// Stand-in for org.eclipse.lemminx.services.extensions.hover.IHoverParticipant of the Eclipse LemMinX XML language server (org.eclipse.lemminx, not on Maven Central): only the members that the xhtml language server calls.
package org.eclipse.lemminx.services.extensions.hover;

import org.eclipse.lsp4j.Hover;
import org.eclipse.lsp4j.jsonrpc.CancelChecker;

public interface IHoverParticipant
{
  /** The hover of an attribute value, or null for none. */
  Hover onAttributeValue(IHoverRequest request, CancelChecker cancelChecker) throws Exception;
}
