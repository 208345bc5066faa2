// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.container.servlet.server;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.solvozo.base.application.IApplication;
import com.solvozo.base.server.ISession;
import com.solvozo.base.server.ULCSession;

/**
 * Serves the round trips of the clients over http. The init parameter "application-class" names the
 * application each new session starts. A request carries the session id in the header "ulc-session-id" (none:
 * a new session) and the client requests as serialized list in its body; the response carries the session id
 * in the same header and the requests for the client as serialized list.
 */
public class ServletContainerAdapter
{
  public static final String SESSION_ID_HEADER = "ulc-session-id";
  private static final String APPLICATION_CLASS = "application-class";

  private ServletConfig config;
  private Class<? extends IApplication> applicationClass;

  public void init(ServletConfig servletConfig) throws ServletException
  {
    this.config = servletConfig;
    String className = servletConfig.getInitParameter(APPLICATION_CLASS);
    if (className == null)
    {
      throw new ServletException("Init parameter " + APPLICATION_CLASS + " is missing");
    }
    try
    {
      ClassLoader loader = Thread.currentThread().getContextClassLoader();
      applicationClass = Class.forName(className, true, loader == null ? getClass().getClassLoader() : loader)
              .asSubclass(IApplication.class);
    }
    catch (ClassNotFoundException | ClassCastException ex)
    {
      throw new ServletException("Cannot load application class " + className, ex);
    }
  }

  public ServletConfig getServletConfig()
  {
    return config;
  }

  @SuppressWarnings("unchecked")
  public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
  {
    if (applicationClass == null)
    {
      throw new ServletException("Adapter not initialized");
    }
    SessionStore store = ServletContainerAdapterHelper.getSessionStore(request.getSession(true));
    String sessionId = request.getHeader(SESSION_ID_HEADER);
    ULCSession session = null;
    if (sessionId != null)
    {
      ISession stored = store.get(sessionId);
      session = stored instanceof ActivationSession activation ? (ULCSession) activation.getDelegatee()
              : (ULCSession) stored;
    }
    if (session == null || !session.isAlive())
    {
      sessionId = UUID.randomUUID().toString();
      try
      {
        session = new ULCSession(sessionId, applicationClass.getDeclaredConstructor().newInstance());
      }
      catch (ReflectiveOperationException ex)
      {
        throw new ServletException("Cannot create application " + applicationClass.getName(), ex);
      }
      session.getClientInfo().setHost(request.getRemoteHost());
      session.getClientInfo().setAddress(request.getRemoteAddr());
      String userParameters = request.getHeader("ulc-user-parameters");
      for (String parameter : userParameters == null ? new String[0] : userParameters.split("&"))
      {
        String[] nameAndValue = parameter.split("=", 2);
        session.getClientInfo().getUserParameters().put(
                java.net.URLDecoder.decode(nameAndValue[0], java.nio.charset.StandardCharsets.UTF_8),
                nameAndValue.length < 2 ? "" : java.net.URLDecoder.decode(nameAndValue[1], java.nio.charset.StandardCharsets.UTF_8));
      }
      store.put(sessionId, new ActivationSession(session));
    }
    List<Object[]> clientRequests = new ArrayList<>();
    if (request.getContentLength() > 0)
    {
      try (ObjectInputStream in = new ObjectInputStream(request.getInputStream()))
      {
        clientRequests = (List<Object[]>) in.readObject();
      }
      catch (ClassNotFoundException ex)
      {
        throw new ServletException("Unknown class in client request", ex);
      }
    }
    List<Object[]> serverRequests = session.handleRoundTrip(clientRequests);
    if (!session.isAlive())
    {
      // an ended session is named no more: the client stops
      store.remove(sessionId);
    }
    else
    {
      response.setHeader(SESSION_ID_HEADER, sessionId);
    }
    response.setContentType("application/octet-stream");
    try (ObjectOutputStream out = new ObjectOutputStream(response.getOutputStream()))
    {
      out.writeObject(new ArrayList<>(serverRequests));
    }
  }

  public void destroy()
  {
    applicationClass = null;
  }
}
