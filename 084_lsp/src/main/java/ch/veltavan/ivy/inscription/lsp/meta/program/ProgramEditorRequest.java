/*
 * Immutable request pairing a context with the fully qualified name of the program type whose
 * editor DefaultProgramMeta.editor loads and converts to widgets.
 */
package ch.veltavan.ivy.inscription.lsp.meta.program;

import ch.veltavan.ivy.inscription.lsp.server.protocol.InscriptionContext;

public class ProgramEditorRequest {

  private final InscriptionContext context;
  private final String type;

  public ProgramEditorRequest(InscriptionContext context, String type) {
    this.context = context;
    this.type = type;
  }

  public InscriptionContext getContext() {
    return context;
  }

  public String getType() {
    return type;
  }
}
