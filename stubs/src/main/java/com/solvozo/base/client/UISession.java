// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.client;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The client side of one connection: the proxies by id and the requests that wait to be sent to the server.
 * The sessions that run in this client are {@link #getActiveSessions()}.
 */
public class UISession
{
  private static final List<UISession> ACTIVE_SESSIONS = new CopyOnWriteArrayList<>();
  private static volatile boolean exitOnLastSessionStop = true;

  private final Registry registry = new Registry();
  private final List<Object[]> pendingRequests = new ArrayList<>();
  private final java.util.Set<IDirtyDataOwner> dirtyDataOwners = new java.util.LinkedHashSet<>();
  private volatile boolean running;

  /** the sessions that were started and are not stopped */
  public static List<UISession> getActiveSessions()
  {
    return List.copyOf(ACTIVE_SESSIONS);
  }

  /** whether the client process ends when its last session stops */
  public static void setExitOnLastSessionStop(boolean exit)
  {
    exitOnLastSessionStop = exit;
  }

  public Registry getRegistry()
  {
    return registry;
  }

  public boolean isRunning()
  {
    return running;
  }

  public void start()
  {
    running = true;
    ACTIVE_SESSIONS.add(this);
  }

  public void stop()
  {
    running = false;
    ACTIVE_SESSIONS.remove(this);
    for (UIProxy proxy : registry.getProxies())
    {
      proxy.dispose();
    }
    if (exitOnLastSessionStop && ACTIVE_SESSIONS.isEmpty())
    {
      Runtime.getRuntime().exit(0);
    }
  }

  /** the owner's input is sent before the next requests go to the server */
  public synchronized void addDirtyDataOwner(IDirtyDataOwner owner)
  {
    dirtyDataOwners.add(owner);
  }

  /** lets every registered owner send its input; called before a round trip */
  public void flushDirtyData()
  {
    List<IDirtyDataOwner> owners;
    synchronized (this)
    {
      owners = new ArrayList<>(dirtyDataOwners);
      dirtyDataOwners.clear();
    }
    for (IDirtyDataOwner owner : owners)
    {
      owner.flushDirtyData();
    }
  }

  /** a request for the server half of the proxy with the id */
  public synchronized void sendToServer(int proxyId, String requestName, Object[] arguments)
  {
    Object[] sent = new Object[arguments.length];
    for (int pos = 0; pos < sent.length; pos++)
    {
      sent[pos] = arguments[pos] instanceof UIProxy proxy
              ? new com.solvozo.base.shared.ProxyReference(proxy.getId()) : arguments[pos];
    }
    pendingRequests.add(new Object[] {proxyId, requestName, sent});
    notifyAll();
  }

  /** waits until a request waits to be sent or the time is over */
  public synchronized void awaitPendingRequests(long millis) throws InterruptedException
  {
    long end = System.currentTimeMillis() + millis;
    for (long left = millis; pendingRequests.isEmpty() && left > 0; left = end - System.currentTimeMillis())
    {
      wait(left);
    }
  }

  /**
   * the arguments of a server request for the client: references become the client proxies, the values of the
   * server (colors, fonts, sizes, points, insets) their AWT counterparts
   */
  public Object[] resolve(Object[] arguments)
  {
    Object[] resolved = arguments == null ? new Object[0] : arguments.clone();
    for (int pos = 0; pos < resolved.length; pos++)
    {
      Object value = resolved[pos];
      if (value instanceof com.solvozo.base.shared.ProxyReference reference)
      {
        resolved[pos] = registry.find(reference.id());
      }
      else if (value instanceof com.solvozo.base.application.util.Color color)
      {
        resolved[pos] = new java.awt.Color(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha());
      }
      else if (value instanceof com.solvozo.base.application.util.Font font)
      {
        resolved[pos] = new java.awt.Font(font.getName(), font.getStyle(), font.getSize());
      }
      else if (value instanceof com.solvozo.base.application.util.Dimension size)
      {
        resolved[pos] = new java.awt.Dimension(size.getWidth(), size.getHeight());
      }
      else if (value instanceof com.solvozo.base.application.util.Point point)
      {
        resolved[pos] = new java.awt.Point(point.getX(), point.getY());
      }
      else if (value instanceof com.solvozo.base.application.util.Insets insets)
      {
        resolved[pos] = new java.awt.Insets(insets.getTop(), insets.getLeft(), insets.getBottom(), insets.getRight());
      }
      else if (value instanceof com.solvozo.base.application.GridBagConstraints constraints)
      {
        com.solvozo.base.application.util.Insets insets = constraints.getInsets();
        resolved[pos] = new java.awt.GridBagConstraints(constraints.getGridX(), constraints.getGridY(),
                constraints.getGridWidth(), constraints.getGridHeight(), constraints.getWeightX(), constraints.getWeightY(),
                constraints.getAnchor(), constraints.getFill(),
                new java.awt.Insets(insets.getTop(), insets.getLeft(), insets.getBottom(), insets.getRight()),
                constraints.getIPadX(), constraints.getIPadY());
      }
    }
    return resolved;
  }

  /** the requests that wait to be sent; they are removed */
  public synchronized List<Object[]> takePendingRequests()
  {
    List<Object[]> requests = new ArrayList<>(pendingRequests);
    pendingRequests.clear();
    return requests;
  }

  /** requests of the server: each element proxy id (Integer), request name (String), arguments (Object[]) */
  public void handleServerRequests(List<Object[]> requests)
  {
    for (Object[] request : requests)
    {
      UIProxy proxy = registry.find((Integer) request[0]);
      if (proxy != null)
      {
        proxy.handleRequest((String) request[1], resolve((Object[]) request[2]));
      }
    }
  }
}
