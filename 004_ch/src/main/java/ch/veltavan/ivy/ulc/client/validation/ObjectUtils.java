package ch.veltavan.ivy.ulc.client.validation;

public final class ObjectUtils
{

  private ObjectUtils()
  {
  }

  /**
   * @return true if both are null or the first equals the second
   */
  public static boolean checkEqual(Object first, Object second)
  {
    if (first == null)
    {
      return second == null;
    }
    return first.equals(second);
  }

}
