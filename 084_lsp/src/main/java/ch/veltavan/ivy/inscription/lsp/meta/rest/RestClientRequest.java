/*
 * Holds an inscription context and a client id as a raw string, and parses the id into a UUID each
 * time it is read.
 */
package ch.veltavan.ivy.inscription.lsp.meta.rest;

import ch.veltavan.ivy.inscription.lsp.server.protocol.InscriptionContext;

import java.util.UUID;

@SuppressWarnings("unused")
public class RestClientRequest
{
  private final InscriptionContext context;
  private final String clientId;

  public RestClientRequest(InscriptionContext context, String clientId)
  {
    this.context = context;
    this.clientId = clientId;
  }

  public InscriptionContext getContext()
  {
    return context;
  }

  public UUID getClientId()
  {
    try
    {
      // An id that is not in UUID form yields null instead of an exception, so callers get a null
      // client id.
      return UUID.fromString(clientId);
    }
    catch (IllegalArgumentException ex)
    {
      return null;
    }
  }
}
