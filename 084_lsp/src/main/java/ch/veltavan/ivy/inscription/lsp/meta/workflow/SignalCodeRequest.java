/*
 * Request payload for signal code lookups: it carries the inscription context and a macro flag
 * that selects a search filter with or without macros.
 */
package ch.veltavan.ivy.inscription.lsp.meta.workflow;

import ch.veltavan.ivy.inscription.lsp.server.protocol.InscriptionContext;

public class SignalCodeRequest {

  private final InscriptionContext context;
  private final boolean macro;

  public SignalCodeRequest(InscriptionContext context, boolean macro) {
    this.context = context;
    this.macro = macro;
  }

  public InscriptionContext getContext() {
    return context;
  }

  public boolean isMacro() {
    return macro;
  }
}
