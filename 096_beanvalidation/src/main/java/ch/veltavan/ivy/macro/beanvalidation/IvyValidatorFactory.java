/*
 * Wraps a standard validator factory so each validator it hands out is wrapped in
 * IvyProjectClassLoaderAwareValidator, while every other factory method delegates unchanged. One
 * shared instance is kept in a static field. The no-argument getInstance builds it lazily with the
 * macro-expanding interpolator, and the one-argument getInstance builds it around a supplied
 * factory. Whichever of the two runs first decides how the shared factory is built, until
 * removeInstance clears it.
 */
package ch.veltavan.ivy.macro.beanvalidation;

import ch.veltavan.ivy.beanvalidation.ValidationUtil;

import javax.validation.ClockProvider;
import javax.validation.ConstraintValidatorFactory;
import javax.validation.MessageInterpolator;
import javax.validation.ParameterNameProvider;
import javax.validation.TraversableResolver;
import javax.validation.Validator;
import javax.validation.ValidatorContext;
import javax.validation.ValidatorFactory;

public class IvyValidatorFactory implements ValidatorFactory
{
  private final ValidatorFactory originalFactory;
  /**
   * The field is volatile because hasInstance and removeInstance read and write it without taking
   * the class lock.
   */
  private static volatile ValidatorFactory factory;

  public IvyValidatorFactory(ValidatorFactory originalFactory)
  {
    this.originalFactory = originalFactory;
  }

  @Override
  public Validator getValidator()
  {
    // Each call wraps a fresh validator from the delegate.
    return new IvyProjectClassLoaderAwareValidator(originalFactory.getValidator());
  }

  @Override
  public ValidatorContext usingContext()
  {
    return originalFactory.usingContext();
  }

  @Override
  public MessageInterpolator getMessageInterpolator()
  {
    return originalFactory.getMessageInterpolator();
  }

  @Override
  public TraversableResolver getTraversableResolver()
  {
    return originalFactory.getTraversableResolver();
  }

  @Override
  public ConstraintValidatorFactory getConstraintValidatorFactory()
  {
    return originalFactory.getConstraintValidatorFactory();
  }

  @Override
  public ParameterNameProvider getParameterNameProvider()
  {
    return originalFactory.getParameterNameProvider();
  }

  @Override
  public void close()
  {
    originalFactory.close();
  }

  @Override
  public <T> T unwrap(Class<T> type)
  {
    return originalFactory.unwrap(type);
  }

  @Override
  public ClockProvider getClockProvider()
  {
    return originalFactory.getClockProvider();
  }

  public static synchronized ValidatorFactory getInstance()
  {
    if (factory == null)
    {
      ExpandMacrosBeanValidationMessageInterpolator interpolator = new ExpandMacrosBeanValidationMessageInterpolator();
      ValidatorFactory originalFactory = ValidationUtil.createValidationFactory(interpolator);
      // The wrapped factory becomes the shared instance that later calls return.
      factory = new IvyValidatorFactory(originalFactory);
    }
    return factory;
  }

  /**
   * Like {@link #getInstance()}, the shared factory being built on the given standard factory
   * when none exists yet; a factory of this class is returned as is.
   */
  public static synchronized ValidatorFactory getInstance(ValidatorFactory standardFactory)
  {
    // A factory that is already of this class is passed back directly, so it is never wrapped a
    // second time.
    if (standardFactory instanceof IvyValidatorFactory)
    {
      return standardFactory;
    }
    // If a shared instance already exists, the given factory is not used, and the existing one is
    // returned even if it was built another way.
    if (factory == null)
    {
      factory = new IvyValidatorFactory(standardFactory);
    }
    return factory;
  }

  public static boolean hasInstance()
  {
    return factory != null;
  }

  public static void removeInstance()
  {
    // After this, the next getInstance call builds a new shared factory.
    factory = null;
  }
}
