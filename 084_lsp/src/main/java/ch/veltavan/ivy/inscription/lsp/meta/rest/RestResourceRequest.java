/*
 * Holds the parameters of one REST resource request (inscription context, client id, path and
 * method), fixed at construction and exposed through getters. getClientId parses the stored client
 * id text into a UUID again on every call, so the stored value stays the raw string.
 */
package ch.veltavan.ivy.inscription.lsp.meta.rest;

import ch.veltavan.ivy.inscription.lsp.server.protocol.InscriptionContext;

import java.util.UUID;

@SuppressWarnings("unused")
public class RestResourceRequest
{
  private final InscriptionContext context;
  private final String clientId;
  private final String path;
  private final String method;

  public RestResourceRequest(InscriptionContext context, String clientId, String path, String method)
  {
    this.context = context;
    this.clientId = clientId;
    this.path = path;
    this.method = method;
  }

  public InscriptionContext getContext()
  {
    return context;
  }

  /**
   * A clientId that is not a valid UUID string gives null, as in RestClientRequest.
   */
  public UUID getClientId()
  {
    try
    {
      return UUID.fromString(clientId);
    }
    catch (IllegalArgumentException | NullPointerException ex)
    {
      // A malformed string and a null clientId both end here, so callers must expect null.
      return null;
    }
  }

  public String getPath()
  {
    return path;
  }

  public String getMethod()
  {
    return method;
  }
}
