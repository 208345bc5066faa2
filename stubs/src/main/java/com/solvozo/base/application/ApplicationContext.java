// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application;

import com.solvozo.base.server.ULCSession;

/** Access to the application and the attributes of the session that serves the current thread. */
public final class ApplicationContext
{
  private ApplicationContext()
  {
  }

  private static ULCSession session()
  {
    ULCSession session = ULCSession.currentSession();
    if (session == null)
    {
      throw new IllegalStateException("No ULC session on this thread");
    }
    return session;
  }

  public static IApplication getApplication()
  {
    return session().getApplication();
  }

  /** ends the session of the current thread */
  public static void terminate()
  {
    session().kill();
  }

  public static Object getAttribute(String key)
  {
    return session().getAttribute(key);
  }

  public static void setAttribute(String key, Object value)
  {
    session().setAttribute(key, value);
  }

  /**
   * @param persistent whether the value shall survive the session; this stand-in keeps it for the session only
   */
  public static void setAttribute(String key, Object value, boolean persistent)
  {
    session().setAttribute(key, value);
  }

  public static Object removeAttribute(String key)
  {
    return session().removeAttribute(key);
  }
}
