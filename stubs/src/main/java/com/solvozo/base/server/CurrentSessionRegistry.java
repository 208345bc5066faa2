// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.server;

/** Knows the session that each thread serves. */
public class CurrentSessionRegistry
{
  private final ThreadLocal<ULCSession> current = new ThreadLocal<>();

  /** @return the session of the current thread, or null */
  public ULCSession getCurrentSession()
  {
    return current.get();
  }

  /** makes the session the current one of this thread (null: none) */
  public void setCurrentSession(ULCSession session)
  {
    if (session == null)
    {
      current.remove();
    }
    else
    {
      current.set(session);
    }
  }
}
