package ch.veltavan.ivy.persistence.client;

import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.base.DecoratorFactoryList;

import java.util.List;

/**
 * A list of client objects.
 * The client objects are created from the handles by the provider.
 * 
 * @param <D> the type of the persistent object.
 * @param <I> the type of the client object.
 */
public class PersistentClientObjectList<D extends IPersistentObject, I> extends
        DecoratorFactoryList<I, IPersistentObjectHandle<D>>
{

  private final IPersistentClientObjectProvider<D, ? extends I> provider;

  /**
   * An internal constructor.
   */
  public PersistentClientObjectList(IPersistentClientObjectProvider<D, ? extends I> provider,
          List<IPersistentObjectHandle<D>> original)
  {
    super(original);
    this.provider = provider;
  }

  @Override
  protected I createDecorator(IPersistentObjectHandle<D> handle)
  {
    // Each handle goes through the provider. With a registry as the provider, the same key always
    // yields the same cached instance.
    return provider.getClientObject(handle);
  }

}
