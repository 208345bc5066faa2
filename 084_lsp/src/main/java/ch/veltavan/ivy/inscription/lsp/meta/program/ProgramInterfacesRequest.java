/*
 * Immutable request pairing a context with the kind of program interface to list;
 * DefaultProgramMeta maps each Type to one interface name, and a null type yields an empty list.
 */
package ch.veltavan.ivy.inscription.lsp.meta.program;

import ch.veltavan.ivy.inscription.lsp.server.protocol.InscriptionContext;

public class ProgramInterfacesRequest {

  public enum Type {
    START, INTERMEDIATE, ACTIVITY
  }

  private final InscriptionContext context;
  private final Type type;

  public ProgramInterfacesRequest(InscriptionContext context, Type type) {
    this.context = context;
    this.type = type;
  }

  public InscriptionContext getContext() {
    return context;
  }

  public Type getType() {
    return type;
  }
}
