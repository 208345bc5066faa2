package ch.veltavan.ivy.ulc.client.validation;

public final class ArrayUtils
{
  public static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];

  private ArrayUtils()
  {
  }

  /**
   * @return a new array with the elements of the given one except the one at the index
   * @throws IndexOutOfBoundsException if the index is not within the array
   */
  public static Object[] remove(Object[] array, int index)
  {
    if (array == null || index < 0 || index >= array.length)
    {
      throw new IndexOutOfBoundsException("Index: " + index + ", Length: " + (array == null ? 0 : array.length));
    }
    Object[] result = new Object[array.length - 1];
    System.arraycopy(array, 0, result, 0, index);
    System.arraycopy(array, index + 1, result, index, array.length - index - 1);
    return result;
  }
}
