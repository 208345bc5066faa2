/*
 * A JSON-RPC contract under "meta/webservice" for browsing web service clients. It lists the
 * clients, the ports of one client, and the operations of one port, plus the property names of a
 * client.
 */
package ch.veltavan.ivy.inscription.lsp.meta.webservice;

import ch.veltavan.ivy.inscription.lsp.server.protocol.InscriptionContext;
import ch.veltavan.ivy.scripting.types.lsp.meta.VariableInfo;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment;

@JsonSegment("meta/webservice")
public interface WebServiceMeta {

  @JsonRequest
  CompletableFuture<List<WebServiceClient>> clients(InscriptionContext context);

  @JsonRequest
  CompletableFuture<List<String>> ports(WebServiceClientRequest request);

  @JsonRequest
  CompletableFuture<List<WebServiceOperation>> operations(WebServicePortRequest request);

  @JsonRequest
  CompletableFuture<Set<String>> properties(WebServiceClientRequest request);

  /**
   * The clientId is the value that later requests pass back to pick this client.
   */
  public record WebServiceClient(String name, String clientId) {}
  public record WebServiceOperation(String name, VariableInfo parameter) {}
}
