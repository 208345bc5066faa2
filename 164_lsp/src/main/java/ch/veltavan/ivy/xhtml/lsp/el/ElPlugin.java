/*
 * Registers the EL completion, diagnostics, hover and document link participants with the lemminx
 * extension registry. The participants are created once per plugin and kept in fields, so stop
 * unregisters the same instances that start registered.
 */
package ch.veltavan.ivy.xhtml.lsp.el;

import org.eclipse.lemminx.services.extensions.IXMLExtension;
import org.eclipse.lemminx.services.extensions.XMLExtensionsRegistry;
import org.eclipse.lsp4j.InitializeParams;

public class ElPlugin implements IXMLExtension {

  private final ElCompletionParticipant completionParticipant = new ElCompletionParticipant();
  private final ElDiagnosticsParticipant diagnosticsParticipant = new ElDiagnosticsParticipant();
  private final ElHoverParticipant hoverParticipant = new ElHoverParticipant();
  private final ElDocumentLinkParticipant documentLinkParticipant = new ElDocumentLinkParticipant();

  /**
   * Each participant is registered separately; lemminx then calls each one for its own kind of
   * request.
   */
  public void start(InitializeParams params, XMLExtensionsRegistry registry) {
    registry.registerCompletionParticipant(completionParticipant);
    registry.registerDiagnosticsParticipant(diagnosticsParticipant);
    registry.registerHoverParticipant(hoverParticipant);
    registry.registerDocumentLinkParticipant(documentLinkParticipant);
  }

  public void stop(XMLExtensionsRegistry registry) {
    registry.unregisterCompletionParticipant(completionParticipant);
    registry.unregisterDiagnosticsParticipant(diagnosticsParticipant);
    registry.unregisterHoverParticipant(hoverParticipant);
    registry.unregisterDocumentLinkParticipant(documentLinkParticipant);
  }
}
