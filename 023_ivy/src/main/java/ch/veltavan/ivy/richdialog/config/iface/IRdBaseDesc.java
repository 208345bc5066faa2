/*
 * Declares the name, description and display-string accessors that every rich dialog descriptor
 * below extends.
 */
package ch.veltavan.ivy.richdialog.config.iface;

public interface IRdBaseDesc
{
  public String getName();

  public void setName(String name);

  public String getDescription();

  public void setDescription(String description);

  public String getDisplayString();
}
