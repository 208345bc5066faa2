/*
 * Forwards each added runtime log entry to every client registered under a websocket session;
 * clearing the log sends nothing to clients.
 */
package ch.veltavan.ivy.runtime.log.lsp;

import ch.veltavan.ivy.runtime.log.RuntimeLogEntry;
import ch.veltavan.ivy.runtime.log.RuntimeLogListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.websocket.Session;

public class RuntimeLogClientNotifier implements RuntimeLogListener {

  private final Map<Session, RuntimeLogClient> clientsBySession = new ConcurrentHashMap<>();

  public void setClient(Session session, RuntimeLogClient client) {
    clientsBySession.put(session, client);
  }

  public void clearClient(Session session) {
    clientsBySession.remove(session);
  }

  public void entriesCleared() {
    // nothing to do
  }

  /**
   * Lets the owner detach this listener once no session is left.
   */
  public boolean isEmpty() {
    return clientsBySession.isEmpty();
  }

  public void entryAdded(RuntimeLogEntry entry) {
    // Converts the entry again for each client and does not wait on the futures the notifications
    // return.
    clientsBySession.entrySet().forEach(et -> et.getValue().newEntry(RuntimeLogEntryAdapter.entry(entry)));
  }
}
