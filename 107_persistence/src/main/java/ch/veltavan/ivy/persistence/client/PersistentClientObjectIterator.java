package ch.veltavan.ivy.persistence.client;

import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.util.DecoratorFactoryIterator;

import java.util.Iterator;

/**
 * This decorator iterator will use the given IPersistentClientObjectProvider to decorate the elements of
 * the original iterator of type <code>IPersistentObjectHandle</code> to a client object instance.
 */
public class PersistentClientObjectIterator<K extends IPersistentObject,V> extends DecoratorFactoryIterator<V,IPersistentObjectHandle<K>>
{
  private IPersistentClientObjectProvider<K,V> provider;

  /**
   * Each element of the original iterator is turned into a client object lazily, as it is fetched.
   */
  public PersistentClientObjectIterator(IPersistentClientObjectProvider<K,V> _provider, Iterator<IPersistentObjectHandle<K>> _original)
  {
    super(_original);
    // This is checked only when assertions are enabled; otherwise a null provider fails on the
    // first element fetched.
    assert _provider != null : "Parameter _provider must not be null";
    
    provider = _provider;
  }
  
  @Override
  protected V createDecorator(IPersistentObjectHandle<K> handle)
  {
    return provider.getClientObject(handle);
  }
}
