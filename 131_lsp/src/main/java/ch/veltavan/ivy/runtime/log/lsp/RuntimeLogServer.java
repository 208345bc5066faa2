/*
 * Server contract for the runtime log channel: session connect and disconnect hooks, a JSON-RPC
 * request that returns all entries, and a notification that clears them.
 */
package ch.veltavan.ivy.runtime.log.lsp;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.websocket.Session;

import org.eclipse.lsp4j.jsonrpc.services.JsonNotification;
import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;

public interface RuntimeLogServer {

  /**
   * Path the websocket endpoint is registered under.
   */
  public static final String IVY_RUNTIMELOG_LSP = "/ivy-runtime-log-lsp";

  void connect(RuntimeLogClient client, Session session);

  void disconnect(Session session);

  @JsonRequest
  CompletableFuture<List<RuntimeLogEntryLsp>> data();

  @JsonNotification
  CompletableFuture<Void> clear();

}
