package ch.veltavan.ivy.persistence.base;

import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;

import java.util.List;

/**
 * Handles of persistent objects, created when they are read. The handles hold the objects and do
 * not cache them anywhere else.
 * @param <T> type of the persistent objects
 */
public class PersistentObjectHandleFactoryList<T extends IPersistentObject>
        extends DecoratorFactoryList<IPersistentObjectHandle<T>, T>
{
  private final ClassPersistencyService<T> classPersistencyService;

  public PersistentObjectHandleFactoryList(List<T> objects, ClassPersistencyService<T> classPersistencyService)
  {
    super(objects);
    this.classPersistencyService = classPersistencyService;
  }

  @Override
  protected IPersistentObjectHandle<T> createDecorator(T object)
  {
    return new PersistentObjectHandle<>(object, classPersistencyService);
  }
}
