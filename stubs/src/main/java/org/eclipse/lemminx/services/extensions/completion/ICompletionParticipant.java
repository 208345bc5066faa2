// Stand-in for org.eclipse.lemminx.services.extensions.completion.ICompletionParticipant of the Eclipse LemMinX XML language server (org.eclipse.lemminx, not on Maven Central): only the members that the xhtml language server calls.
package org.eclipse.lemminx.services.extensions.completion;

import org.eclipse.lsp4j.jsonrpc.CancelChecker;

public interface ICompletionParticipant
{
  /** Called right after a '<' where a tag name is typed. */
  void onTagOpen(ICompletionRequest request, ICompletionResponse response, CancelChecker cancelChecker) throws Exception;

  /** Called inside an attribute value; valuePrefix is the value text before the cursor. */
  void onAttributeValue(String valuePrefix, ICompletionRequest request, ICompletionResponse response,
          CancelChecker cancelChecker) throws Exception;
}
