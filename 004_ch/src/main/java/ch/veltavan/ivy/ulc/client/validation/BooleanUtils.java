package ch.veltavan.ivy.ulc.client.validation;

public final class BooleanUtils
{

  private BooleanUtils()
  {
  }

  /**
   * return true if the boolean variable is not null and true
   * @param b null or boolean
   * @return true or false
   */
  public static boolean isTrue(Boolean b)
  {
    // A null Boolean counts as false instead of failing on unboxing.
    if (b == null)
    {
      return false;
    }

    return b.booleanValue();
  }

}
