package ch.veltavan.ivy.dialog.configuration.iface;

/**
 * The method parameter descriptor
 */
public interface IUdMethodParameterDesc extends IUdBaseDesc
{

  /**
   * Returns the type of the parameter
   * 
   * @return the type of the parameter
   */
  public String getType();

  /**
   * Sets the type of the descriptor.
   * 
   * @param type
   */
  public void setType(String type);

}
