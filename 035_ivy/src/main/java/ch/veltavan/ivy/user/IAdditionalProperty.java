package ch.veltavan.ivy.user;

/**
 * A name and value pair held by an IUser; this interface can change only the value.
 */
public interface IAdditionalProperty
{
  /**
   * @return the name of the additional property.
   */
  public String getName();

  /**
   * @return the value of the additional property.
   */
  public String getValue();

  /**
   * Update the value of the existing additional property.
   *
   * @param newValue
   *          the new value.
   */
  public void setValue(String newValue);
}
