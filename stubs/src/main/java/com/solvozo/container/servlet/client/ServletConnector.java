// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.container.servlet.client;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import com.solvozo.base.client.UIProxy;
import com.solvozo.base.client.UISession;

/**
 * Runs the round trips of a client session with the server at the URL: the input of the session is flushed,
 * its requests are sent, and the requests of the server are executed ("create" makes the client half of a new
 * proxy). A round trip is made at least every keep-alive interval.
 */
public class ServletConnector implements Runnable
{
  private final URL url;
  private final UISession session;
  private final long keepAliveMillis;
  private final IConnectorCommandFailureStrategyProvider failureStrategyProvider;
  private String sessionId;
  private java.util.Map<String, String> userParameters = java.util.Map.of();

  public ServletConnector(URL url, UISession session, long keepAliveMillis,
          IConnectorCommandFailureStrategyProvider failureStrategyProvider)
  {
    this.url = url;
    this.session = session;
    this.keepAliveMillis = keepAliveMillis;
    this.failureStrategyProvider = failureStrategyProvider;
  }

  /** the parameters the client was started with; the server's application reads them (ClientContext.getUserParameter) */
  public void setUserParameters(java.util.Map<String, String> parameters)
  {
    this.userParameters = parameters;
  }

  public void start()
  {
    session.start();
    // not a daemon: the round trips keep the client running while its session runs
    Thread thread = new Thread(this, "ULC connector " + url);
    thread.start();
  }

  @Override
  public void run()
  {
    while (session.isRunning())
    {
      try
      {
        roundTrip();
        // the next round trip runs at once when the client has requests (e.g. an event), else after the keep-alive time
        session.awaitPendingRequests(keepAliveMillis);
      }
      catch (InterruptedException ex)
      {
        Thread.currentThread().interrupt();
        break;
      }
      catch (IOException ex)
      {
        session.stop();
      }
    }
  }

  /** one round trip; runs the requests of the server on the event dispatch thread */
  public void roundTrip() throws IOException
  {
    List<Object[]> requests = new ArrayList<>();
    try
    {
      javax.swing.SwingUtilities.invokeAndWait(() -> {
        session.flushDirtyData();
        requests.addAll(session.takePendingRequests());
      });
    }
    catch (InterruptedException ex)
    {
      Thread.currentThread().interrupt();
      return;
    }
    catch (java.lang.reflect.InvocationTargetException ex)
    {
      throw new IOException(ex.getCause());
    }
    ConnectorCommand command = new ConnectorCommand(url, sessionId, requests);
    if (sessionId == null)
    {
      command.setUserParameters(userParameters);
    }
    List<Object[]> answer;
    try
    {
      answer = command.execute();
    }
    catch (IOException ex)
    {
      if (failureStrategyProvider == null)
      {
        throw ex;
      }
      answer = failureStrategyProvider.createConnectorCommandFailureStrategy(command).handleFailure(command, ex);
    }
    sessionId = command.getSessionId();
    List<Object[]> serverRequests = answer;
    javax.swing.SwingUtilities.invokeLater(() -> execute(serverRequests));
    if (sessionId == null)
    {
      // the server ended the session (its answer names none): the client session stops after its last requests
      try
      {
        javax.swing.SwingUtilities.invokeAndWait(session::stop);
      }
      catch (InterruptedException ex)
      {
        Thread.currentThread().interrupt();
      }
      catch (java.lang.reflect.InvocationTargetException ex)
      {
        throw new IOException(ex.getCause());
      }
    }
  }

  private void execute(List<Object[]> serverRequests)
  {
    for (Object[] request : serverRequests)
    {
      int id = (Integer) request[0];
      String name = (String) request[1];
      Object[] arguments = (Object[]) request[2];
      try
      {
        if ("create".equals(name))
        {
          create(id, (String) arguments[0], session.resolve(java.util.Arrays.copyOfRange(arguments, 1, arguments.length)));
        }
        else if (id == 0 && "showDocument".equals(name))
        {
          showDocument((String) arguments[0]);
        }
        else
        {
          session.handleServerRequests(List.<Object[]>of(request));
        }
      }
      catch (RuntimeException ex)
      {
        // a request that the client cannot run does not stop the others of the round trip
        System.err.println("Request " + name + " for proxy " + id + " failed: " + ex);
      }
    }
  }

  private void create(int id, String typeName, Object[] arguments)
  {
    try
    {
      UIProxy proxy = (UIProxy) Class.forName(typeName).getDeclaredConstructor().newInstance();
      proxy.initialize(session, id, arguments);
    }
    catch (ReflectiveOperationException | ClassCastException ex)
    {
      throw new IllegalStateException("Cannot create client half " + typeName, ex);
    }
  }

  private static void showDocument(String document)
  {
    try
    {
      java.awt.Desktop.getDesktop().browse(java.net.URI.create(document));
    }
    catch (IOException | UnsupportedOperationException ex)
    {
      throw new IllegalStateException("Cannot show " + document, ex);
    }
  }
}
