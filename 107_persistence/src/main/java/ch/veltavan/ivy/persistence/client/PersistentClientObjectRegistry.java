package ch.veltavan.ivy.persistence.client;

import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IClassPersistencyServiceListener;
import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.base.AbstractPersistencyService;
import ch.veltavan.ivy.persistence.base.AbstractPersistentObjectHandle;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteParentInvalidateThisCache;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;

import com.axonivy.jmx.MCollections;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A registry for business objects.<br>
 * Registers a business object when it is first requested for a key.<br>
 * Can provide a business object from a {@link IPersistentObjectHandle}.
 * 
 * @param <K> the persistent data object.
 * @param <V> the business object.
 */
public class PersistentClientObjectRegistry<K extends IPersistentObject, V> implements IPersistentClientObjectProvider<K, V>
{

  private final IClassPersistencyService<K> classPersistencyService;
  /**
   * The map is keyed by persistent key. Every access synchronizes on the map itself, and iteration
   * must do the same.
   */
  private final Map<Object, V> clientObjects = MCollections.managedMap(new HashMap<>());
  private final Listener listener = new Listener();
  private final IPersistentClientObjectProvider<K, V> clientObjectFactory;

  private ParentListener parentListener = null;
  private final List<IClassPersistencyService<?>> parentClassPersistentServices = new ArrayList<>();

  /**
   * An internal constructor.<br>
   * 
   * @param clientObjectFactory with which business objects are created on {@link PersistentClientObjectRegistry#getClientObject(IPersistentObjectHandle)}.
   * @param _classPersistencyService the class persistency service of the persistent data.
   */
  public PersistentClientObjectRegistry(IPersistentClientObjectProvider<K, V> clientObjectFactory,
          IClassPersistencyService<K> _classPersistencyService)
  {
    this.classPersistencyService = _classPersistencyService;
    this.clientObjectFactory = clientObjectFactory;
  }

  /**
   * An internal method.
   */
  public void start()
  {
    // The cache is cleared before listening starts, so a restarted registry does not serve
    // instances from the previous run.
    this.clientObjects.clear();
    this.classPersistencyService.addClassPeristencyServiceListener(listener);
    registerParentListeners(classPersistencyService);
  }

  private void registerParentListeners(IClassPersistencyService<?> cPersistentService)
  {
    // The annotation on the persistent class names its parent class. The recursion walks up the
    // chain and registers the one shared parent listener at every level.
    OnDeleteParentInvalidateThisCache onDeleteParent = cPersistentService.getPersistentClass()
            .getAnnotation(
                    OnDeleteParentInvalidateThisCache.class);
    if (onDeleteParent != null)
    {
      // Parent classes at every depth are resolved through this registry's own persistency
      // service, not the one passed in.
      AbstractPersistencyService ps =
              (AbstractPersistencyService) classPersistencyService.getPersistencyService();
      IClassPersistencyService<?> parentCPS =
              ps.getClassPersistencyService(onDeleteParent.value());
      // An unknown parent class ends the chain without an error.
      if (parentCPS != null)
      {
        parentClassPersistentServices.add(parentCPS);
        parentCPS.addClassPeristencyServiceListener(getParentListener());
        registerParentListeners(parentCPS);
      }
    }
  }

  private IClassPersistencyServiceListener getParentListener()
  {
    if (parentListener == null)
    {
      // One instance is shared by all parent services, so stop can remove the same listener from
      // each of them.
      parentListener = new ParentListener();
    }
    return parentListener;
  }

  /**
   * An internal method.
   */
  public void stop()
  {
    classPersistencyService.removeClassPeristencyServiceListener(listener);
    if (parentListener != null)
    {
      // The parent list only has entries once the listener exists, so clearing it only in this
      // branch is consistent.
      for (IClassPersistencyService<?> parentCPS : parentClassPersistentServices)
      {
        parentCPS.removeClassPeristencyServiceListener(parentListener);
      }
      parentClassPersistentServices.clear();
    }
    clientObjects.clear();
  }

  /**
   * An internal method.<br>
   * Returns a business object for the given persistent object handle.
   * 
   * @return The business object. 
   */
  @Override
  public V getClientObject(IPersistentObjectHandle<K> handle)
  {
    V clientObject;
    synchronized (clientObjects)
    {
      // The lookup and the insert happen under one lock, so concurrent callers for the same key
      // get one instance. The factory also runs under the lock. The handle must be an
      // AbstractPersistentObjectHandle.
      clientObject = clientObjects.get(
              ((AbstractPersistentObjectHandle<K>) handle).getKey());
      if (clientObject == null)
      {
        clientObject = clientObjectFactory.getClientObject(handle);
        clientObjects.put(handle.getKey(), clientObject);
      }
    }
    return clientObject;
  }

  /**
   * An internal method.<br>
   * If a object is requested by a key its handle is requested from its classes {@link IClassPersistencyService}.
   * 
   * @param tx the transaction to use for the read operations.
   * @param key the key of the object.
   * @return The business object, or <code>null</code> if no object with the key exists.
   */
  public V getClientObject(IPersistentTransaction tx, Object key)
  {
    // This is a fast path without any read. If another thread registers the key meanwhile,
    // getClientObject rechecks under the lock and still returns one instance.
    V clientObject = getRegisteredObject(key);
    if (clientObject != null)
    {
      return clientObject;
    }

    IPersistentObjectHandle<K> handle = classPersistencyService.read(tx, key);
    // Missing keys return null and leave nothing in the cache.
    if (handle == null)
    {
      return null;
    }

    return getClientObject(handle);
  }

  /**
   * An internal method.<br>
   * Returns the client object with the given key, but no new object will be created.
   * It is faster than {@link PersistentClientObjectRegistry#getClientObject(IPersistentTransaction, Object)}.
   * 
   * @return The business object.
   */
  public V getRegisteredObject(Object key)
  {
    synchronized (clientObjects)
    {
      return clientObjects.get(key);
    }
  }

  void persistentObjectDeleted(Object deletedObjectKey)
  {
    synchronized (clientObjects)
    {
      // Removing a key that is not cached has no effect.
      clientObjects.remove(deletedObjectKey);
    }
  }

  private void parentObjectDeleted()
  {
    // The deleted parent is not used, so every cached key is re-read in one transaction and the
    // keys whose rows are gone are evicted. The cost grows with the cache size.
    classPersistencyService.tx().execute(tx ->
    {
      synchronized (clientObjects)
      {
        // The keys are iterated over a copy because persistentObjectDeleted removes entries while
        // the loop runs. The nested synchronized on the same map is reentrant.
        for (Object key : clientObjects.keySet().toArray())
        {
          IPersistentObjectHandle<K> handle = classPersistencyService.read(tx, key);
          if (handle == null)
          {
            persistentObjectDeleted(key);
          }
        }
      }
    });

  }

  /**
   * Returns the persistent object count.
   * @return the persistent object count
   */
  public long count()
  {
    // An empty query counts all persisted objects, not just the cached ones.
    return classPersistencyService.tx().executeAndGet(tx -> classPersistencyService.count(
            tx, PersistentQuery.newBuilder().toQuery()));
  }

  IClassPersistencyService<K> getClassPersistencyService()
  {
    return classPersistencyService;
  }

  class Listener implements IClassPersistencyServiceListener
  {
    /**
     * Creates and writes need no action, since only deletions evict cache entries.
     */
    @Override
    public void objectCreated(Object key, Object parentKey, List<Object> secondaryKeys)
    {
    }

    @Override
    public void objectDeleted(Object key, Object parentKey, List<Object> secondaryKeys)
    {
      persistentObjectDeleted(key);
    }

    @Override
    public void objectWritten(Object key, Object parentKey, List<Object> secondaryKeys)
    {
    }
  }

  private class ParentListener implements IClassPersistencyServiceListener
  {
    @Override
    public void objectCreated(Object key, Object parentKey, List<Object> secondaryKeys)
    {
    }

    @Override
    public void objectDeleted(Object key, Object parentKey, List<Object> secondaryKeys)
    {
      // The key and parent key are ignored, so every parent deletion triggers the full rescan.
      parentObjectDeleted();
    }

    @Override
    public void objectWritten(Object key, Object parentKey, List<Object> secondaryKeys)
    {
    }
  }
}
