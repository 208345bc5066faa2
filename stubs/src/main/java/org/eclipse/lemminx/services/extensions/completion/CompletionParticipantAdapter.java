// Stand-in for org.eclipse.lemminx.services.extensions.completion.CompletionParticipantAdapter of the Eclipse LemMinX XML language server (org.eclipse.lemminx, not on Maven Central): only the members that the xhtml language server calls.
package org.eclipse.lemminx.services.extensions.completion;

import org.eclipse.lsp4j.jsonrpc.CancelChecker;

/** A participant that offers nothing; subclasses override what they need. */
public class CompletionParticipantAdapter implements ICompletionParticipant
{
  @Override
  public void onTagOpen(ICompletionRequest request, ICompletionResponse response, CancelChecker cancelChecker) throws Exception
  {
  }

  @Override
  public void onAttributeValue(String valuePrefix, ICompletionRequest request, ICompletionResponse response,
          CancelChecker cancelChecker) throws Exception
  {
  }
}
