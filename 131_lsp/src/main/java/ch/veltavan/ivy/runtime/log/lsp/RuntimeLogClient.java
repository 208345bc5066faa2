/*
 * Client side of the runtime log channel, which receives each new log entry as a JSON-RPC
 * notification pushed by the server.
 */
package ch.veltavan.ivy.runtime.log.lsp;

import ch.veltavan.ivy.lsp.websocket.editor.EditorClient;

import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.jsonrpc.services.JsonNotification;

public interface RuntimeLogClient extends EditorClient {

  @JsonNotification
  CompletableFuture<Void> newEntry(RuntimeLogEntryLsp entry);
}
