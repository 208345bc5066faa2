/*
 * Serves the runtime log separately for each security context. Connect and disconnect keep one
 * notifier per context name, registered with that context's runtime log so new entries reach that
 * context's sessions. Data and clear act on the same log. Every method reads the name of the
 * current security context, so callers must invoke them inside the right context, as the websocket
 * endpoint does. Data and clear read the name before starting their async task, so the task works
 * on the caller's log.
 */
package ch.veltavan.ivy.runtime.log.lsp.server.protocol.impl;

import ch.veltavan.ivy.lsp.websocket.editor.EditorServer;
import ch.veltavan.ivy.lsp.websocket.openrpc.OpenRpcDiscoverable;
import ch.veltavan.ivy.lsp.websocket.openrpc.OpenRpcResource;
import ch.veltavan.ivy.runtime.log.RuntimeLogFactory;
import ch.veltavan.ivy.runtime.log.lsp.RuntimeLogClient;
import ch.veltavan.ivy.runtime.log.lsp.RuntimeLogClientNotifier;
import ch.veltavan.ivy.runtime.log.lsp.RuntimeLogEntryAdapter;
import ch.veltavan.ivy.runtime.log.lsp.RuntimeLogEntryLsp;
import ch.veltavan.ivy.runtime.log.lsp.RuntimeLogServer;
import ch.veltavan.ivy.security.ISecurityContext;

import com.google.gson.JsonElement;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import javax.websocket.Session;

public class DefaultRuntimeLogServer implements RuntimeLogServer, EditorServer, OpenRpcDiscoverable {

  /**
   * Maps each security context name to its notifier; an entry is removed when its last session
   * disconnects.
   */
  private final Map<String, RuntimeLogClientNotifier> listenersForSecurity = new ConcurrentHashMap<>();

  @Override
  public void connect(RuntimeLogClient client, Session session) {
    var context = ISecurityContext.current().getName();
    RuntimeLogClientNotifier listener = listenersForSecurity.computeIfAbsent(context, ctx -> new RuntimeLogClientNotifier());
    listener.setClient(session, client);
    RuntimeLogFactory.instance(context).addRuntimeLogListener(listener);
  }

  @Override
  public void disconnect(Session session) {
    var context = ISecurityContext.current().getName();
      RuntimeLogClientNotifier listener = listenersForSecurity.get(context);
      if (listener != null) {
        listener.clearClient(session);
        // Only the departure of the last session detaches the listener and drops the map entry; a
        // later connect then creates a new notifier.
        if (listener.isEmpty()) {
          RuntimeLogFactory.instance(context).removeRuntimeLogListener(listener);
          listenersForSecurity.remove(context);
        }
      }
  }

  @Override
  public CompletableFuture<List<RuntimeLogEntryLsp>> data() {
    var context = ISecurityContext.current().getName();
    return CompletableFuture.supplyAsync(() -> {
      return RuntimeLogFactory.instance(context).getEntries()
              .stream()
              .map(entry -> RuntimeLogEntryAdapter.entry(entry))
              .toList();
    });
  }

  @Override
  public CompletableFuture<JsonElement> discover() {
    // Loads the OpenRPC description named runtime-log.json, found relative to this class.
    return CompletableFuture.supplyAsync(() -> OpenRpcResource.load(getClass(), "runtime-log.json"));
  }

  @Override
  public CompletableFuture<Void> clear() {
    var context = ISecurityContext.current().getName();
    return CompletableFuture.runAsync(() -> RuntimeLogFactory.instance(context).clear());
  }
}
