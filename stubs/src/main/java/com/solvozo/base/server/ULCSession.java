// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.server;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import com.solvozo.base.application.IApplication;
import com.solvozo.base.application.event.IRoundTripListener;
import com.solvozo.base.application.event.RoundTripEvent;
import com.solvozo.base.shared.ClientInfo;

/**
 * The server side of one client connection: the application, the proxies, the attributes and the requests that
 * are waiting to be sent to the client. The session that serves the current thread is {@link #currentSession()}.
 */
public class ULCSession implements ISession, Serializable
{
  private static final long serialVersionUID = 1L;
  private static final CurrentSessionRegistry CURRENT_SESSIONS = new CurrentSessionRegistry();

  private final String name;
  private final IApplication application;
  private final Registry registry = new Registry();
  private final Map<String, Object> attributes = Collections.synchronizedMap(new LinkedHashMap<>());
  private final List<IRoundTripListener> roundTripListeners = new CopyOnWriteArrayList<>();
  private final List<Object[]> pendingRequests = new ArrayList<>();
  private ClientInfo clientInfo = new ClientInfo();
  private volatile boolean alive = true;
  private boolean started;

  public ULCSession(String name, IApplication application)
  {
    this.name = name;
    this.application = application;
  }

  /** @return the session that serves the current thread, or null */
  public static ULCSession currentSession()
  {
    return CURRENT_SESSIONS.getCurrentSession();
  }

  /** makes the session the current one of this thread (null clears it) */
  public static void setCurrentSession(ULCSession session)
  {
    CURRENT_SESSIONS.setCurrentSession(session);
  }

  /** the registry that knows the session of each thread */
  public static CurrentSessionRegistry getCurrentSessionRegistry()
  {
    return CURRENT_SESSIONS;
  }

  @Override
  public String getName()
  {
    return name;
  }

  public IApplication getApplication()
  {
    return application;
  }

  public Registry getRegistry()
  {
    return registry;
  }

  public ClientInfo getClientInfo()
  {
    return clientInfo;
  }

  public void setClientInfo(ClientInfo clientInfo)
  {
    this.clientInfo = clientInfo;
  }

  public Object getAttribute(String key)
  {
    return attributes.get(key);
  }

  public void setAttribute(String key, Object value)
  {
    if (value == null)
    {
      attributes.remove(key);
    }
    else
    {
      attributes.put(key, value);
    }
  }

  public Object removeAttribute(String key)
  {
    return attributes.remove(key);
  }

  public Set<String> getAttributeNames()
  {
    synchronized (attributes)
    {
      return Set.copyOf(attributes.keySet());
    }
  }

  public void addRoundTripListener(IRoundTripListener listener)
  {
    roundTripListeners.add(listener);
  }

  public void removeRoundTripListener(IRoundTripListener listener)
  {
    roundTripListeners.remove(listener);
  }

  /** starts the application of the session once */
  public synchronized void start()
  {
    if (!started && application != null)
    {
      started = true;
      ULCSession previous = currentSession();
      setCurrentSession(this);
      try
      {
        application.start();
      }
      finally
      {
        setCurrentSession(previous);
      }
    }
  }

  /**
   * handles one round trip: the round trip listeners are told, the requests of the client are dispatched to
   * their proxies, and the requests for the client that are waiting are returned
   * @param requests each element: proxy id (Integer), request name (String), arguments (Object[])
   */
  public List<Object[]> handleRoundTrip(List<Object[]> requests)
  {
    ULCSession previous = currentSession();
    setCurrentSession(this);
    try
    {
      start();
      RoundTripEvent event = new RoundTripEvent(this);
      for (IRoundTripListener listener : roundTripListeners)
      {
        listener.roundTripDidStart(event);
      }
      try
      {
        for (Object[] request : requests)
        {
          com.solvozo.base.application.ULCProxy proxy = registry.find((Integer) request[0]);
          if (proxy == null)
          {
            throw new StaleReferenceException("No proxy with id " + request[0]);
          }
          proxy.handleRequest((String) request[1], resolve((Object[]) request[2]));
        }
      }
      finally
      {
        for (IRoundTripListener listener : roundTripListeners)
        {
          listener.roundTripWillEnd(event);
        }
      }
      return takePendingRequests();
    }
    finally
    {
      setCurrentSession(previous);
    }
  }

  /** adds a request for the client: proxy id, request name, arguments (proxies are sent as references) */
  public synchronized void addRequestForClient(int proxyId, String requestName, Object[] arguments)
  {
    pendingRequests.add(new Object[] {proxyId, requestName, toSent(arguments)});
  }

  /** replaces the arguments of the pending request of the proxy with the name (e.g. its "create"), or adds the request */
  public synchronized void replacePendingRequestForClient(int proxyId, String requestName, Object[] arguments)
  {
    for (int pos = 0; pos < pendingRequests.size(); pos++)
    {
      Object[] request = pendingRequests.get(pos);
      if (request[0].equals(proxyId) && request[1].equals(requestName))
      {
        request[2] = toSent(arguments);
        // a proxy among the arguments that is created later: its creation moves in front of this request
        for (int later = pos + 1; later < pendingRequests.size(); later++)
        {
          Object[] other = pendingRequests.get(later);
          if ("create".equals(other[1]) && java.util.Arrays.asList((Object[]) request[2])
                  .contains(new com.solvozo.base.shared.ProxyReference((Integer) other[0])))
          {
            pendingRequests.add(pos++, pendingRequests.remove(later));
          }
        }
        return;
      }
    }
    addRequestForClient(proxyId, requestName, arguments);
  }

  private static Object[] toSent(Object[] arguments)
  {
    Object[] sent = new Object[arguments.length];
    for (int pos = 0; pos < sent.length; pos++)
    {
      sent[pos] = arguments[pos] instanceof com.solvozo.base.application.ULCProxy proxy
              ? new com.solvozo.base.shared.ProxyReference(proxy.getId()) : arguments[pos];
    }
    return sent;
  }

  /** the arguments of a client request with references replaced by the proxies of this session */
  private Object[] resolve(Object[] arguments)
  {
    Object[] resolved = arguments == null ? new Object[0] : arguments.clone();
    for (int pos = 0; pos < resolved.length; pos++)
    {
      if (resolved[pos] instanceof com.solvozo.base.shared.ProxyReference reference)
      {
        resolved[pos] = registry.find(reference.id());
      }
    }
    return resolved;
  }

  /** sends a request with one value to the client half of the proxy with the id */
  public void send(int proxyId, String requestName, com.solvozo.base.shared.internal.Anything value)
  {
    addRequestForClient(proxyId, requestName, new Object[] {value});
  }

  public synchronized List<Object[]> takePendingRequests()
  {
    List<Object[]> result = new ArrayList<>(pendingRequests);
    pendingRequests.clear();
    return result;
  }

  /** stops the application of the session; the session ends with it */
  public void stopApplication()
  {
    kill();
  }

  @Override
  public boolean isAlive()
  {
    return alive;
  }

  /** ends the session: the application is stopped, the proxies dropped */
  @Override
  public void kill()
  {
    if (!alive)
    {
      return;
    }
    alive = false;
    ULCSession previous = currentSession();
    setCurrentSession(this);
    try
    {
      if (application != null && started)
      {
        application.stop();
      }
    }
    finally
    {
      setCurrentSession(previous);
      attributes.clear();
      synchronized (this)
      {
        pendingRequests.clear();
      }
    }
  }

  @Override
  public String toString()
  {
    return "ULCSession[" + name + "]";
  }
}
