// Stand-in for org.eclipse.lemminx.services.extensions.hover.HoverParticipantAdapter of the Eclipse LemMinX XML language server (org.eclipse.lemminx, not on Maven Central): only the members that the xhtml language server calls.
package org.eclipse.lemminx.services.extensions.hover;

import org.eclipse.lsp4j.Hover;
import org.eclipse.lsp4j.jsonrpc.CancelChecker;

/** A participant that shows nothing; subclasses override what they need. */
public class HoverParticipantAdapter implements IHoverParticipant
{
  @Override
  public Hover onAttributeValue(IHoverRequest request, CancelChecker cancelChecker) throws Exception
  {
    return null;
  }
}
