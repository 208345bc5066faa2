/*
 * Parameter descriptor adding a type name and a null-permitted flag to the base name and
 * description.
 */
package ch.veltavan.ivy.richdialog.config.iface;

public interface IRdMethodParameterDesc extends IRdBaseDesc
{
  public String getType();

  public void setType(String aTypeFqcn);

  public boolean isNullPermitted();

  public void setNullPermitted(boolean aNullPermittedFlag);
}
