package ch.veltavan.ivy.lsp.websocket.openrpc;

import com.google.gson.JsonElement;

import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;

/**
 * A server that describes its methods to the client with an OpenRPC document, requested by the
 * OpenRPC service discovery method.
 */
public interface OpenRpcDiscoverable {

  @JsonRequest(value = "rpc.discover", useSegment = false)
  CompletableFuture<JsonElement> discover();
}
