package ch.veltavan.ivy.richdialog.widgets.validation;

import ch.veltavan.ivy.ulc.server.validation.IValidatableElement;

/**
 * Deprecated, because it is replaced by {@link IValidatableElement}<br>
 * An widget that can be validated by an user defined rule.
 *
 * @deprecated
 */
@Deprecated
public interface IValidatableWidget extends IValidatableElement
{

  /**
   * Sets the validation configuration<br>
   *
   * @param configuration the config name to set
   * @deprecated
   */
  @Deprecated
  void setValidationConfiguration(String configuration);

  /**
   * Gets the validation configuration<br>
   *
   * @return configuration
   * @deprecated
   */
  @Deprecated
  String getValidationConfiguration();

  /**
   * Get status object of the validation if valid<br>
   *
   * @return null if valid, else the status
   * @deprecated
   */
  @Deprecated
  Object getValidationStatus();

  /**
   * Test if widget is valid
   *
   * @return true if valid else false
   * @deprecated
   */
  @Deprecated
  boolean isValid();

}
