/*
 * Pairs an inscription context with a type name string, and turns the name into a QualifiedType
 * only when it is read.
 */
package ch.veltavan.ivy.inscription.lsp.meta.rest;

import ch.veltavan.ivy.inscription.lsp.server.protocol.InscriptionContext;
import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;

@SuppressWarnings("unused")
public class RestEntityInfoRequest
{
  private final InscriptionContext context;
  private final String fullQualifiedName;

  public RestEntityInfoRequest(InscriptionContext context, String fullQualifiedName)
  {
    this.context = context;
    this.fullQualifiedName = fullQualifiedName;
  }

  public InscriptionContext getContext()
  {
    return context;
  }

  public QualifiedType getFullQualifiedName()
  {
    // Each call builds a fresh QualifiedType from the stored string.
    return new QualifiedType(fullQualifiedName);
  }
}
