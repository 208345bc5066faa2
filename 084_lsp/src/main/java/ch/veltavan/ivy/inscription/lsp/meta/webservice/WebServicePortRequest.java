/*
 * An immutable request that names a client and one of its ports within the inscription context.
 * The operations query uses it to list that port's operations.
 */
package ch.veltavan.ivy.inscription.lsp.meta.webservice;

import ch.veltavan.ivy.inscription.lsp.server.protocol.InscriptionContext;

public class WebServicePortRequest {
  private final InscriptionContext context;
  private final String clientId;
  private final String port;

  public WebServicePortRequest(InscriptionContext context, String clientId, String port) {
    this.context = context;
    this.clientId = clientId;
    this.port = port;
  }

  public InscriptionContext getContext() {
    return context;
  }

  public String getClientId() {
    return clientId;
  }

  public String getPort() {
    return port;
  }
}
