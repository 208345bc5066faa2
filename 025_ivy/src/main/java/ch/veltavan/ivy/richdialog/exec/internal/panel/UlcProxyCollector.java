/*
 * Gathers the object ids of a rich dialog panel or application window and of every ULC proxy
 * reachable from it, then asks the client to drop them from its registry in one message. collect
 * walks the proxy graph breadth-first and follows three kinds of links: fields whose declared type
 * is a ULCProxy (found by reflection and cached per class), the components of containers, and the
 * columns of column models. The visited ids, the forbidden ids and the reflection errors are
 * instance fields that collect resets. So collect must run before removeCollectedProxiesOnClient,
 * getCollectedOids or the error accessors can give results.
 */
package ch.veltavan.ivy.richdialog.exec.internal.panel;

import ch.veltavan.ivy.richdialog.exec.internal.application.IRichApplicationWindow;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.log.Logger;
import ch.veltavan.util.collections.CollectionsUtil;

import com.solvozo.base.application.AbstractColumn;
import com.solvozo.base.application.AbstractColumnModel;
import com.solvozo.base.application.ULCComponent;
import com.solvozo.base.application.ULCContainer;
import com.solvozo.base.application.ULCPollingTimer;
import com.solvozo.base.application.ULCProxy;
import com.solvozo.base.application.util.ULCIcon;
import com.solvozo.base.server.ULCSession;
import com.solvozo.base.shared.internal.Anything;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class UlcProxyCollector
{
  private static final Logger LOGGER = Logger.getClassLogger(UlcProxyCollector.class);
  /**
   * Per-class list of proxy-typed fields, inherited ones included. Keys and values are both weakly
   * held, so an entry can vanish after garbage collection and is then simply recomputed. All
   * access goes through the synchronized getProxyFields.
   */
  private static final Map<Class<?>, WeakReference<List<Field>>> sUlcProxyFieldCache = new WeakHashMap<Class<?>, WeakReference<List<Field>>>();
  
  public UlcProxyCollector(IRichDialogPanel panel)
  {
    this((ULCProxy)panel);
  }
  
  public UlcProxyCollector(IRichApplicationWindow window)
  {
    this((ULCProxy)window);
  }
  
  /**
   * Both public constructors cast their argument to ULCProxy and end up here; the root is the only
   * state fixed at construction.
   */
  private UlcProxyCollector(ULCProxy proxy)
  {
    fRoot = proxy;
  }

  private ULCProxy fRoot;
  private List<String> fErrors;
  /**
   * Maps each collected oid to its simple class name; it is used for logging and as the visited
   * set of the traversal.
   */
  private Map<Integer, String> fCollectedOids;
  /**
   * Ids that are never collected nor descended into; collect fills this only with the root's
   * parent.
   */
  private Set<Integer> fForbiddenOids;
  
  /**
   * Each call starts from a fresh map, set and error list, so repeated calls recompute rather than
   * accumulate. With a null root it returns at once with empty results.
   */
  public UlcProxyCollector collect()
  {
    fCollectedOids = new HashMap<Integer, String>();
    fForbiddenOids = new HashSet<Integer>();
    fErrors = new ArrayList<String>();
    
    if (fRoot == null)
    {
      return this;
    }
    
    List<ULCProxy> todo = new ArrayList<ULCProxy>();
    todo.add(fRoot);
    
    // Forbidding the root's parent keeps a proxy field that points back up to it from pulling the
    // surrounding container and its whole subtree into the collection.
    if (fRoot instanceof ULCComponent)
    {
      ULCContainer rootParent = ((ULCComponent)fRoot).getParent();
      if (rootParent != null)
      {
        fForbiddenOids.add(rootParent.getId());
      }
    }
    
    while(!todo.isEmpty())
    {
      // Taking from the head and appending children at the tail makes the walk breadth-first. A
      // proxy reachable along several paths is queued several times and is stopped by the check
      // below.
      ULCProxy current = todo.remove( 0 );
      
      // exclude instances that have already been processed
      if (fCollectedOids.containsKey(current.getId()))
      {
        LOGGER.debug("[skipped] oid {0} of type {1}", current.getId(), current.getClass().getSimpleName());
        continue;
      }
      
      // exclude polling timers
      if (current instanceof ULCPollingTimer)
      {
        LOGGER.debug("[skipped] ULCIcon with oid {0}", current.getId());
        continue;
      }
      
      // exclude icon components
      if (current instanceof ULCIcon)
      {
        LOGGER.debug("[skipped] ULCIcon with oid {0}", current.getId());
        continue;
      }
      
      // exclude instances that are in the forbidden instance list
      if (fForbiddenOids.contains(current.getId()))
      {
        LOGGER.debug("[skipped] forbidden oid {0} of type {1}", current.getId(), current.getClass().getSimpleName());
        continue;
      }
      
      // Only a proxy that passes all four checks is recorded and expanded. A skipped timer, icon
      // or forbidden proxy contributes none of its children, so anything reachable only through it
      // stays on the client.
      fCollectedOids.put(current.getId(), current.getClass().getSimpleName());
      LOGGER.debug("[added  ] oid {0} of type {1}", current.getId(), current.getClass().getSimpleName());
      
      // Children come from up to three sources and may overlap. For a root container with proxy
      // fields a and b and one component c, the queue after the first pass is [a, b, c].
      todo.addAll(getProxyChildren(current));

      if (current instanceof ULCContainer)
      {
        ULCComponent[] components = ((ULCContainer)current).getComponents();
        LOGGER.debug("[todo   ]     {0} child components to track", components.length);
        todo.addAll(Arrays.asList(components));
      }

      if (current instanceof AbstractColumnModel)
      {
        List<AbstractColumn> list = CollectionsUtil.toList(((AbstractColumnModel) current).getColumns());
        
        LOGGER.debug("[todo   ]     {0} columns to track", list.size());
        todo.addAll(list);
      }
    }
    
    LOGGER.debug("Found {0} children/proxies to remove on {1}", fCollectedOids.size(), fRoot.getClass().getSimpleName());
    
    return this;
  }

  
  
  /**
   * REMOVE COLLECTED PROXIES
   */
  public boolean removeCollectedProxiesOnClient()
  {
    // False tells the caller that nothing was sent, either because collect found nothing or
    // because it was never called.
    if (fCollectedOids == null || fCollectedOids.isEmpty())
    {
      return false;
    }
    
    LOGGER.info("Removing {0} ULC proxies from client", fCollectedOids.size());
    if (LOGGER.isDebugEnabled())
    {
      for (Map.Entry<Integer, String> entry : fCollectedOids.entrySet())
      {
        LOGGER.debug("[remove ] {0} ({1})", entry.getKey(), entry.getValue());
      }
    }
    
    // All ids travel in a single message built from a copy of the key set.
    ULCSession.currentSession()
      .send(1, "removeOidsFromRegistry", new Anything(new ArrayList<Integer>(fCollectedOids.keySet())));

    return true;
  }

  /**
   * Returns a new list on each call; its order follows the hash map, not the traversal.
   */
  public List<Integer> getCollectedOids()
  {
    return new ArrayList<Integer>(fCollectedOids.keySet());
  }

  public boolean hasErrors()
  {
    if (fErrors.size() > 0)
    {
      return true;
    }
    return false;
  }
  
  /**
   * Returns the live list, not a copy; it holds one "Class.field : message" entry per failed field
   * read.
   */
  public List<String> getErrors()
  {
    return fErrors;
  }


  /**
   * Reads every proxy-typed field of the object, inherited ones included, and returns the non-null
   * values. A field that cannot be read is recorded in fErrors and skipped, so one failure does
   * not stop the traversal.
   */
  private List<ULCProxy> getProxyChildren(final ULCProxy proxy)
  {
    List<ULCProxy> proxyComponents = new ArrayList<ULCProxy>();
    
    for (Field f : getProxyFields(proxy.getClass()))
    {
      try
      {
        ULCProxy proxyObj = (ULCProxy) f.get(proxy);
        if (proxyObj != null)
        {
          proxyComponents.add(proxyObj);
        }
      }
      catch(Exception e)
      {
        fErrors.add(proxy.getClass().getSimpleName() + "." + f.getName() + " : " + e.getMessage());
      }
    } 
    LOGGER.debug("[todo   ]     {0} subfields to track", proxyComponents.size());
    return proxyComponents;
  }
  


  /**
   * Returns the proxy-typed fields declared by the class plus the lists for each superclass up to
   * ULCProxy, all made accessible so that private fields can be read. The method is synchronized
   * because the cache is a static WeakHashMap, which is not thread-safe.
   */
  private static synchronized List<Field> getProxyFields(final Class<?> ulcClazz)
  {
    // Classes outside the ULCProxy hierarchy get null instead of a list.
    if (!ULCProxy.class.isAssignableFrom(ulcClazz))
    {
      return null;
    }
    
    // use cached value if available
    WeakReference<List<Field>> fieldsRef = sUlcProxyFieldCache.get(ulcClazz);
    List<Field> fields = null;
    // The reference may have been cleared by the garbage collector, in which case fields stays
    // null and the list is rebuilt.
    if (fieldsRef != null)
    {
      fields = fieldsRef.get();
    }
    if (fields != null)
    {
      return fields;
    }
    
    // create the proxy fields for the specified class
    LOGGER.debug("[cache  ] Calculating proxy fields for ULC class {0}... ", ulcClazz.getSimpleName());
    
    fields = new ArrayList<Field>();
    
    // get all ULCProxy fields of the class
    for (Field f : ulcClazz.getDeclaredFields())
    {
      if (ULCProxy.class.isAssignableFrom(f.getType()))
      {
        f.setAccessible(true);
        fields.add(f);
        LOGGER.debug("[cache  ]   added field of type {0}", f.getType().getSimpleName());
      }
    }
    
    // get the proxy fields of the super class
    Class<?> superClazz = ulcClazz;
    // Each step up adds the superclass's own full list, which the recursion computes and caches.
    // The loop stops after ULCProxy has been handled, and it does not run at all when ULCProxy
    // itself is passed.
    while (!ULCProxy.class.equals(superClazz))
    {
      superClazz = superClazz.getSuperclass();
      fields.addAll(getProxyFields(superClazz));
      LOGGER.debug("[cache  ]   added proxy fields of superclass {0}", superClazz.getSimpleName());
    }
    
    // remember the calculated fields
    sUlcProxyFieldCache.put(ulcClazz, new WeakReference<List<Field>>(Collections.unmodifiableList(fields)));
    
    LOGGER.debug("[cache  ] total of {0} proxy fields added for {1}", fields.size(), ulcClazz.getSimpleName());
    
    return fields;
  }

}
