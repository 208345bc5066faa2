/*
 * Event description contract: base descriptor data plus at most one parameter, which can be set
 * from values or a descriptor, read back, or removed.
 */
package ch.veltavan.ivy.richdialog.config.iface;

public interface IRdEventDesc extends IRdBaseDesc
{
  public IRdMethodParameterDesc getParameter();

  public IRdMethodParameterDesc setParameter(String name, String type,
      String description, boolean nullPermitted);

  public IRdMethodParameterDesc setParameter(IRdMethodParameterDesc m);

  void removeParameter();
}
