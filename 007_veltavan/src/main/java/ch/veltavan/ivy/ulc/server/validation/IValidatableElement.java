package ch.veltavan.ivy.ulc.server.validation;

import com.solvozo.base.application.datatype.IDataType;

/**
 * An input widget that is validated by a validation configuration, which gives the data type that
 * converts and checks its input.
 */
public interface IValidatableElement extends IMandatoryable
{
  /**
   * @param dataType the data type that converts and checks the input, <code>null</code> for none
   */
  void setDataType(IDataType dataType);

  /**
   * @param validationName the name of the validation configuration, <code>null</code> for none
   */
  void setValidation(String validationName);
}
