package ch.veltavan.ivy.designer.webeditor.helpers;

/**
 * This class is helping to cast an object to one the expected class without throwing an
 * exception if it could not be casted.
 */
public final class ObjectCaster
{
  /**
   * Try to cast the <code>target</code> type of <code>clazz</code>.
   * @param <T> type
   * @param target object need to caste.
   * @param clazz class
   * @return the expected object when casted successfully. Otherwise it is null.
   */
  public static <T> T tryCast(Object target, Class<T> clazz)
  {
    // A null target or class gives null, the same result as a failed cast, so callers cannot tell
    // them apart.
    if (target != null && clazz != null)
    {
      try
      {
        return clazz.cast(target);
      }
      catch (ClassCastException ex)
      {
        return null;
      }
    }
    return null;
  }
}
