// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.container.servlet.server;

import javax.servlet.http.HttpSession;

/** Helpers for the servlet container adapter. */
public final class ServletContainerAdapterHelper
{
  private ServletContainerAdapterHelper()
  {
  }

  /** the store of the sessions that live in the http session */
  public static SessionStore getSessionStore(HttpSession httpSession)
  {
    return new HttpSessionStore(httpSession);
  }
}
