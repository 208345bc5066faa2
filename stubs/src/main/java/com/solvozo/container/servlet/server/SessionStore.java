// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.container.servlet.server;

import java.util.Set;

import com.solvozo.base.server.ISession;

/** Holds the sessions of one client by their id. */
public interface SessionStore
{
  Set<String> getSessionIds();

  /** @return the session with the id, or null */
  ISession get(String sessionId);

  void put(String sessionId, ISession session);

  ISession remove(String sessionId);
}
