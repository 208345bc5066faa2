/*
 * Adds querying and setting of a mandatory flag to validation enabling sources.
 */
package ch.veltavan.ivy.ulc.client;

public interface IMandatoryEnablingSource extends IValidationEnablingSource
{
  public boolean isMandatoryEnabling();

  public boolean isMandatory();

  public void setMandatory(boolean v);
}
