/*
 * Declares the JSON-RPC requests under the "meta/rest" segment that serve REST client metadata to
 * the editor. These cover configured clients, a client's previewed URI, its resources and a single
 * resource, header, content type and property suggestions, and request entity or result types with
 * details for one type. Every answer arrives asynchronously as a CompletableFuture.
 */
package ch.veltavan.ivy.inscription.lsp.meta.rest;

import ch.veltavan.ivy.inscription.lsp.server.protocol.InscriptionContext;
import ch.veltavan.ivy.rest.client.config.restricted.connector.RestResource;
import ch.veltavan.ivy.scripting.types.lsp.meta.VariableInfo;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment;

@JsonSegment("meta/rest")
public interface RestMeta
{

  @JsonRequest
  CompletableFuture<List<RestClient>> clients(InscriptionContext context);

  @JsonRequest
  CompletableFuture<String> clientUri(RestClientRequest request);

  @JsonRequest
  CompletableFuture<Set<RestResource>> resources(RestClientRequest request);

  @JsonRequest
  CompletableFuture<RestResource> resource(RestResourceRequest request);

  @JsonRequest
  CompletableFuture<Set<String>> headers();

  @JsonRequest
  CompletableFuture<List<String>> contentTypes(RestContentTypeRequest request);

  @JsonRequest
  CompletableFuture<Set<String>> properties();

  /**
   * Shares RestResourceRequest with resultTypes. Both identify one resource by client id, path and
   * method.
   */
  @JsonRequest
  CompletableFuture<List<String>> entityTypes(RestResourceRequest request);

  @JsonRequest
  CompletableFuture<VariableInfo> entityInfo(RestEntityInfoRequest request);

  @JsonRequest
  CompletableFuture<List<String>> resultTypes(RestResourceRequest request);

  /**
   * The client id travels as a string. Later requests send it back, and RestClientRequest parses
   * it to a UUID.
   */
  record RestClient(String name, String clientId)
  {
  }
}
