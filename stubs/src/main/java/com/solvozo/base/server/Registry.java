// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.server;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.solvozo.base.application.ULCProxy;

/** The proxies of one session by their id. */
public class Registry implements Serializable
{
  private static final long serialVersionUID = 1L;

  private final Map<Integer, ULCProxy> proxies = new LinkedHashMap<>();
  private int nextId = 1;

  public synchronized int nextId()
  {
    return nextId++;
  }

  public synchronized void register(ULCProxy proxy)
  {
    proxies.put(proxy.getId(), proxy);
  }

  public synchronized void unregister(ULCProxy proxy)
  {
    proxies.remove(proxy.getId());
  }

  /** @return the proxy with the id, or null */
  public synchronized ULCProxy find(int id)
  {
    return proxies.get(id);
  }

  public synchronized List<ULCProxy> getProxies()
  {
    return new ArrayList<>(proxies.values());
  }
}
