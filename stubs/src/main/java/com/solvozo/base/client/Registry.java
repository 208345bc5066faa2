// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.client;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.solvozo.base.shared.ICallable;

/** The proxies of a client session by id and by the swing object they created. */
public class Registry
{
  private final Map<Integer, UIProxy> proxies = new LinkedHashMap<>();
  private final Map<Object, UIProxy> byBasicObject = new IdentityHashMap<>();

  public synchronized void register(UIProxy proxy)
  {
    proxies.put(proxy.getId(), proxy);
    if (proxy.getBasicObject() != null)
    {
      byBasicObject.put(proxy.getBasicObject(), proxy);
    }
  }

  public synchronized void unregister(UIProxy proxy)
  {
    proxies.remove(proxy.getId());
    byBasicObject.remove(proxy.getBasicObject());
  }

  /** @return the proxy with the id, or null */
  public synchronized UIProxy find(int id)
  {
    return proxies.get(id);
  }

  /** @return the proxy that created the object, or null */
  public synchronized ICallable findByBasicObject(Object basicObject)
  {
    return byBasicObject.get(basicObject);
  }

  public synchronized List<UIProxy> getProxies()
  {
    return new ArrayList<>(proxies.values());
  }
}
