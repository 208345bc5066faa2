/*
 * An immutable request that names one web service client by its id within the editor's inscription
 * context. The ports and properties queries use it.
 */
package ch.veltavan.ivy.inscription.lsp.meta.webservice;

import ch.veltavan.ivy.inscription.lsp.server.protocol.InscriptionContext;

public class WebServiceClientRequest {
  private final InscriptionContext context;
  private final String clientId;

  public WebServiceClientRequest(InscriptionContext context, String clientId) {
    this.context = context;
    this.clientId = clientId;
  }

  public InscriptionContext getContext() {
    return context;
  }

  public String getClientId() {
    return clientId;
  }
}
