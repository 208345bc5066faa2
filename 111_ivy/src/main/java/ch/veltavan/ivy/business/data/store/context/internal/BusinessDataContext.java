package ch.veltavan.ivy.business.data.store.context.internal;

import ch.veltavan.util.IvyRuntimeException;

/**
 * Links business data of a type to the context it lives in (e.g. the current business case), so
 * that the repository can find the one value of that type for the context.
 */
public interface BusinessDataContext
{
  /**
   * Links the business data with the given id and type to the current context.
   */
  void create(String businessDataId, Class<?> type);

  /**
   * @return the id of the business data of the given type linked to the current context, or null
   *         if there is none
   */
  String find(Class<?> type);

  /**
   * Removes the link of the business data with the given id.
   */
  void delete(String businessDataId);

  /**
   * @return the context that the business data with the given id is linked to, or null
   */
  <C> C getContext(String id);

  /**
   * Creates a new, not yet stored value of the given type with its no-argument constructor.
   */
  default <T> T newInstance(Class<T> type)
  {
    try
    {
      return type.getDeclaredConstructor().newInstance();
    }
    catch (ReflectiveOperationException ex)
    {
      throw new IvyRuntimeException("Could not create a new instance of " + type.getName(), ex);
    }
  }
}
