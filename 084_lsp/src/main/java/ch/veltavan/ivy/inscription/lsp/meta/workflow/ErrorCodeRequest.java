/*
 * Request payload for error code lookups: it carries the inscription context and a thrower flag,
 * which makes DefaultWorkflowMeta choose the thrower or the catcher search filter.
 */
package ch.veltavan.ivy.inscription.lsp.meta.workflow;

import ch.veltavan.ivy.inscription.lsp.server.protocol.InscriptionContext;

public class ErrorCodeRequest {

  private final InscriptionContext context;
  private final boolean thrower;

  public ErrorCodeRequest(InscriptionContext context, boolean thrower) {
    this.context = context;
    this.thrower = thrower;
  }

  public InscriptionContext getContext() {
    return context;
  }

  public boolean isThrower() {
    return thrower;
  }
}
