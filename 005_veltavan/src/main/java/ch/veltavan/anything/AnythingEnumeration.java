package ch.veltavan.anything;

import java.util.Enumeration;

/**
 * Yields the wrapped object at most once; a null object gives an empty enumeration from the start.
 */
@Deprecated
class AnythingEnumeration implements Enumeration<Object> {

  /**
   * The object to iterate over.
   */
  @Deprecated
  private Object fObject;

  /**
   * Constructs an Enumeration instance.
   *
   * @param object object to iterate over
   */
  @Deprecated
  AnythingEnumeration(Object object) {
    fObject = object;
  }

  /**
   * Checks to find out whether there are more Elements available.
   *
   * @return <code>true</code>, if there are more elements available, otherwise <code>false</code>
   */
  @Override
  @Deprecated
  public boolean hasMoreElements() {

    if (fObject != null) {
      return true;
    } else {
      return false;
    }

  }

  /**
   * Returns an element from the iteration or <code>null</code>, if there are no more elements.
   *
   * @return an object from the iteration
   */
  @Override
  @Deprecated
  public Object nextElement() {

    Object nextElement;

    nextElement = fObject;
    // Clearing the field makes hasMoreElements false after the first call, so later calls return
    // null instead of throwing NoSuchElementException.
    fObject = null;

    return nextElement;

  }

}
