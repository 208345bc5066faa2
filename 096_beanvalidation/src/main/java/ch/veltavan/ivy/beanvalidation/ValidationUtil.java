package ch.veltavan.ivy.beanvalidation;

import javax.validation.MessageInterpolator;
import javax.validation.Validation;
import javax.validation.ValidatorFactory;

/**
 * Builds bean validation factories from the default validation provider.
 */
public class ValidationUtil
{
  private ValidationUtil()
  {
  }

  /**
   * @return the message interpolator of the default provider's configuration
   */
  public static MessageInterpolator getDefaultMessageInterpolator()
  {
    return Validation.byDefaultProvider().configure().getDefaultMessageInterpolator();
  }

  /**
   * @param interpolator interpolator that the factory's validators use for constraint messages
   * @return a new factory of the default provider
   */
  public static ValidatorFactory createValidationFactory(MessageInterpolator interpolator)
  {
    return Validation.byDefaultProvider().configure().messageInterpolator(interpolator).buildValidatorFactory();
  }
}
