// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.container.servlet.server;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.servlet.http.HttpSession;

import com.solvozo.base.server.ISession;

/** Keeps the sessions as attributes of the http session; the attribute names start with this package name. */
public class HttpSessionStore implements SessionStore
{
  private static final String PREFIX = HttpSessionStore.class.getPackage().getName() + ".session.";

  private final HttpSession httpSession;

  public HttpSessionStore(HttpSession httpSession)
  {
    this.httpSession = httpSession;
  }

  @Override
  public Set<String> getSessionIds()
  {
    Set<String> ids = new LinkedHashSet<>();
    for (String name : Collections.list(httpSession.getAttributeNames()))
    {
      if (name.startsWith(PREFIX))
      {
        ids.add(name.substring(PREFIX.length()));
      }
    }
    return ids;
  }

  @Override
  public ISession get(String sessionId)
  {
    return (ISession) httpSession.getAttribute(PREFIX + sessionId);
  }

  @Override
  public void put(String sessionId, ISession session)
  {
    httpSession.setAttribute(PREFIX + sessionId, session);
  }

  @Override
  public ISession remove(String sessionId)
  {
    ISession session = get(sessionId);
    httpSession.removeAttribute(PREFIX + sessionId);
    return session;
  }
}
