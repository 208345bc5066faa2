package ch.veltavan.ivy.richdialog.widgets.validation;

import com.solvozo.base.application.datatype.IDataType;

/**
 * Extends Comparable so configurations can be sorted. Each implementation defines the ordering;
 * the interface does not say it is by name.
 */
public interface IValidationConfiguration extends Comparable<IValidationConfiguration>
{
  /**
   * name of the config
   * @return name
   */
  public String getName();

  /**
   * description of the config
   * @return description
   */
  public String getDescription();

  /**
   * validation type
   * @return ulc type
   */
  public IDataType getUlcDataType();

  /**
   * default message when validation fails
   * @return message
   */
  public String getMessage();

  /**
   * default state if validation fails
   * @return validation state
   */
  public String getValidationState();

}
