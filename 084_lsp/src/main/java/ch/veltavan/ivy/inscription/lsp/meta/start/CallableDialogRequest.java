/*
 * An immutable parameter object for the dialog-start query. It pairs the editor's inscription
 * context with a flag that decides whether offline dialogs are listed as well.
 */
package ch.veltavan.ivy.inscription.lsp.meta.start;

import ch.veltavan.ivy.inscription.lsp.server.protocol.InscriptionContext;

public class CallableDialogRequest {

  private final InscriptionContext context;
  private final boolean supportOffline;

  public CallableDialogRequest(InscriptionContext context, boolean supportOffline) {
    this.context = context;
    this.supportOffline = supportOffline;
  }

  public InscriptionContext getContext() {
    return context;
  }

  public boolean getSupportOffline() {
    return supportOffline;
  }
}
