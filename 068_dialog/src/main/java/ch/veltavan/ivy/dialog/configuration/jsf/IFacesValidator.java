package ch.veltavan.ivy.dialog.configuration.jsf;

/**
 * One JSF validator declared by a project, as collected by JsfProjectConfiguration.
 */
public interface IFacesValidator
{
  /**
   * The identifier of this validator.
   */
  public String getValidatorId();

  /**
   * The class name of the validator.
   */
  public String getValidatorClass();
}
