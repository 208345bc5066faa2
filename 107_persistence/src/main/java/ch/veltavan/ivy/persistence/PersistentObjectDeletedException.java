package ch.veltavan.ivy.persistence;

/**
 * Thrown when a persistent object is needed that another transaction has deleted in the meantime.
 */
public class PersistentObjectDeletedException extends PersistencyException
{
  private static final long serialVersionUID = 1L;

  private final Class<?> persistentClass;
  private final Object key;

  public PersistentObjectDeletedException(Class<?> persistentClass, Object key)
  {
    super("Persistent object " + persistentClass.getSimpleName() + " with key " + key + " has been deleted");
    this.persistentClass = persistentClass;
    this.key = key;
  }

  public Class<?> getPersistentClass()
  {
    return persistentClass;
  }

  public Object getKey()
  {
    return key;
  }
}
