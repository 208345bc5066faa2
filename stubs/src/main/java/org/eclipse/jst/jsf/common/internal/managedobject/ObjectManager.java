// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.common.internal.managedobject;

/** Hands out one managed object per key. */
public abstract class ObjectManager<T, K>
{
  /** an object could not be made or found */
  public static class ManagedObjectException extends Exception
  {
    private static final long serialVersionUID = 1L;

    public ManagedObjectException(Throwable cause)
    {
      super(cause);
    }

    public ManagedObjectException(String message)
    {
      super(message);
    }
  }

  public abstract T getInstance(K key) throws ManagedObjectException;
}
