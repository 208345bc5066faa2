package ch.veltavan.ivy.ulc.server.validation;

import com.solvozo.base.application.datatype.ULCAbstractErrorManager;

/**
 * Server half of the validation of a rich dialog: the error manager that the data types of its
 * input widgets report conversion errors to.
 */
public interface IValidatorManager
{
  /**
   * @return the error manager for the data types of the widgets
   */
  ULCAbstractErrorManager getULCErrorManager();

  /**
   * Observes the element, so that a missing input of a mandatory element is reported.
   */
  void observe(IMandatoryable element);
}
