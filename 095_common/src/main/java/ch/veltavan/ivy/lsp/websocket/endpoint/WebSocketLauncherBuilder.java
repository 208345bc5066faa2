/*
 * Builds an LSP4J launcher that exchanges JSON-RPC messages as websocket text messages rather than
 * over streams. create checks that local services and the remote interface are configured, then
 * builds the JSON handler and the remote endpoint. It registers a partial text handler that
 * assembles each message and passes it to the wrapped incoming consumer. Outgoing messages are
 * serialized and sent whole through send, one sender at a time. getLocalServices lets the endpoint
 * pass the configured services on to connect.
 */
package ch.veltavan.ivy.lsp.websocket.endpoint;

import java.io.IOException;
import java.util.Collection;

import javax.websocket.MessageHandler;
import javax.websocket.Session;

import org.eclipse.lsp4j.jsonrpc.JsonRpcException;
import org.eclipse.lsp4j.jsonrpc.Launcher;
import org.eclipse.lsp4j.jsonrpc.MessageConsumer;
import org.eclipse.lsp4j.jsonrpc.MessageIssueException;
import org.eclipse.lsp4j.jsonrpc.RemoteEndpoint;
import org.eclipse.lsp4j.jsonrpc.json.MessageJsonHandler;
import org.eclipse.lsp4j.jsonrpc.services.ServiceEndpoints;

/**
 * Launcher builder whose messages travel as websocket text messages, one JSON-RPC message each,
 * instead of over streams.
 */
class WebSocketLauncherBuilder<T> extends Launcher.Builder<T> {

  private final Session session;

  WebSocketLauncherBuilder(Session session) {
    this.session = session;
  }

  Collection<Object> getLocalServices() {
    return localServices;
  }

  @Override
  public Launcher<T> create() {
    if (localServices == null) {
      throw new IllegalStateException("Local service must be configured.");
    }
    if (remoteInterfaces == null) {
      throw new IllegalStateException("Remote interface must be configured.");
    }
    MessageJsonHandler jsonHandler = createJsonHandler();
    RemoteEndpoint remoteEndpoint = createRemoteEndpoint(jsonHandler);
    // Wrapping applies any configured message wrapper, such as the endpoint's security-context
    // push, to each incoming message.
    MessageConsumer incoming = wrapMessageConsumer(remoteEndpoint);
    // Partial handler: a message may be longer than the container's text buffer.
    session.addMessageHandler(String.class, new MessageHandler.Partial<String>() {
      private final StringBuilder text = new StringBuilder();

      @Override
      public void onMessage(String part, boolean last) {
        text.append(part);
        if (!last) {
          return;
        }
        String message = text.toString();
        // Cleared so the parts of the next message start in an empty buffer.
        text.setLength(0);
        try {
          incoming.consume(jsonHandler.parseMessage(message));
        } catch (MessageIssueException ex) {
          // A message that fails to parse goes to the remote endpoint together with its issues
          // instead of reaching the local services.
          remoteEndpoint.handle(ex.getRpcMessage(), ex.getIssues());
        }
      }
    });
    T remoteProxy = createProxy(remoteEndpoint);
    // There are no streams, so input and output are null; incoming messages arrive through the
    // handler registered above.
    return createLauncher(null, remoteProxy, remoteEndpoint, null);
  }

  @Override
  protected RemoteEndpoint createRemoteEndpoint(MessageJsonHandler jsonHandler) {
    MessageConsumer outgoing = wrapMessageConsumer(message -> send(jsonHandler.serialize(message)));
    var localEndpoint = ServiceEndpoints.toEndpoint(localServices);
    RemoteEndpoint remoteEndpoint = exceptionHandler == null
            ? new RemoteEndpoint(outgoing, localEndpoint)
            : new RemoteEndpoint(outgoing, localEndpoint, exceptionHandler);
    jsonHandler.setMethodProvider(remoteEndpoint);
    remoteEndpoint.setJsonHandler(jsonHandler);
    return remoteEndpoint;
  }

  private void send(String json) {
    // The basic remote allows one sender at a time.
    synchronized (session) {
      try {
        session.getBasicRemote().sendText(json);
      } catch (IOException ex) {
        throw new JsonRpcException(ex);
      }
    }
  }
}
