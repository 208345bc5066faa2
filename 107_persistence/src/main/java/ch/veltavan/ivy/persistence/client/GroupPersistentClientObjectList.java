package ch.veltavan.ivy.persistence.client;

import ch.veltavan.ivy.persistence.IGroup;
import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.base.DecoratorFactoryList;
import ch.veltavan.ivy.persistence.db.Group;

import java.util.List;

/**
 * <p>
 * A <code>GroupPersistentClientObjectList</code> forwards all calls
 * to the original list and decorates each group of object handles
 * as a group of client objects created by the
 * <code>IPersistentClientObjectProvider</code>.
 * </p>
 * 
 * @param <D>
 *          The associated data object type
 */
public class GroupPersistentClientObjectList<D extends IPersistentObject, I> extends DecoratorFactoryList<IGroup<I>, IGroup<IPersistentObjectHandle<D>>>
{
  private final IPersistentClientObjectProvider<D,? extends I> provider;

  public GroupPersistentClientObjectList(IPersistentClientObjectProvider<D,? extends I> provider, List<IGroup<IPersistentObjectHandle<D>>> original)
  {
    super(original);
    this.provider = provider;
  }

    /**
     * A group is represented by the client object of its first handle plus the original group
     * size. Other members are not wrapped. For example, a group of 5 handles becomes a Group of
     * that one client object with count 5.
     */
    @Override
    protected IGroup<I> createDecorator(IGroup<IPersistentObjectHandle<D>> orig)
    {
      return new Group<I>(provider.getClientObject((IPersistentObjectHandle<D>)orig.getFirstObjectInGroup()), orig.getNumberOfObjectsInGroup());
    }
}
