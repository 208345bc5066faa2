package ch.veltavan.ivy.dialog.configuration.iface;

/**
 * The common used information of a descriptor
 */
public interface IUdBaseDesc
{
  /**
   * Returns the name of the descriptor
   * 
   * @return the name of the descriptor
   */
  public String getName();

  /**
   * Sets the name of the descriptor
   * 
   * @param name
   */
  public void setName(String name);

  /**
   * Returns the string which is displayed in the tables of a config
   * 
   * @return the display string
   */
  public String getDisplayString();

  /**
   * Gets the description of this descriptor as string.
   *
   * @return the description string
   */
  default public String getDescription()
  {
    // Implementations without a description return the empty string, so callers can append the
    // result without a null check.
    return "";
  }

}
