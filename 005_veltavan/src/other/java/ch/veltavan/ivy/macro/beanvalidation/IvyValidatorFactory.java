/*
 * Process-wide ValidatorFactory that keeps a single static instance configured with the
 * macro-expanding interpolator. getInstance creates the instance on first use through the
 * synchronized createFactory, and returns it on later calls. removeInstance clears the instance,
 * so the next getInstance builds a new one. Validators handed out are wrapped in
 * IvyProjectClassLoaderAwareValidator, and every other method delegates to the factory that
 * ValidationUtil creates.
 */
package ch.veltavan.ivy.macro.beanvalidation;

import ch.veltavan.ivy.beanvalidation.ValidationUtil;
import ch.veltavan.log.Logger;

import jakarta.validation.ClockProvider;
import jakarta.validation.ConstraintValidatorFactory;
import jakarta.validation.MessageInterpolator;
import jakarta.validation.ParameterNameProvider;
import jakarta.validation.TraversableResolver;
import jakarta.validation.Validator;
import jakarta.validation.ValidatorContext;
import jakarta.validation.ValidatorFactory;

public class IvyValidatorFactory implements ValidatorFactory {

  private static final Logger LOGGER = Logger.getLogger(IvyValidatorFactory.class);
  /**
   * Volatile, so the unsynchronized read in getInstance sees a fully set reference.
   */
  private static volatile ValidatorFactory factory;
  private final ValidatorFactory originalFactory;

  /**
   * Private constructor. Only createFactory builds instances.
   */
  private IvyValidatorFactory(MessageInterpolator macroInterpolator) {
    this.originalFactory = ValidationUtil.createValidationFactory(macroInterpolator);
  }

  @Override
  public Validator getValidator() {
    // Each call wraps a fresh validator from the underlying factory.
    return new IvyProjectClassLoaderAwareValidator(originalFactory.getValidator());
  }

  @Override
  public ValidatorContext usingContext() {
    return originalFactory.usingContext();
  }

  @Override
  public MessageInterpolator getMessageInterpolator() {
    return originalFactory.getMessageInterpolator();
  }

  @Override
  public TraversableResolver getTraversableResolver() {
    return originalFactory.getTraversableResolver();
  }

  @Override
  public ConstraintValidatorFactory getConstraintValidatorFactory() {
    return originalFactory.getConstraintValidatorFactory();
  }

  @Override
  public ParameterNameProvider getParameterNameProvider() {
    return originalFactory.getParameterNameProvider();
  }

  @Override
  public void close() {
    originalFactory.close();
  }

  @Override
  public <T> T unwrap(Class<T> type) {
    return originalFactory.unwrap(type);
  }

  @Override
  public ClockProvider getClockProvider() {
    return originalFactory.getClockProvider();
  }

  public static ValidatorFactory getInstance(ValidatorFactory standardFactory) {
    LOGGER.debug("building validator for TCL " + Thread.currentThread().getContextClassLoader());
    // An IvyValidatorFactory is returned as is, so it is never wrapped twice.
    if (standardFactory instanceof IvyValidatorFactory) {
      return standardFactory;
    }
    // First check without the lock. createFactory repeats the check under the lock, so concurrent
    // first calls still build only one instance.
    if (factory == null) {
      return createFactory(standardFactory);
    }
    return factory;
  }

  /**
   * Returns the stored instance if one was set in the meantime. Otherwise stores and returns the new result.
   */
  private static synchronized ValidatorFactory createFactory(ValidatorFactory standardFactory) {
    if (factory != null) {
      return factory;
    }
    MessageInterpolator interpolate = getDefaultInterpolator(standardFactory);
    ExpandMacrosBeanValidationMessageInterpolator macro = new ExpandMacrosBeanValidationMessageInterpolator(interpolate);
    factory = new IvyValidatorFactory(macro);
    return factory;
  }

  private static MessageInterpolator getDefaultInterpolator(ValidatorFactory standardFactory) {
    // When no standard factory is given, the interpolator comes from ValidationUtil and a warning
    // is logged.
    if (standardFactory == null) {
      MessageInterpolator interpolator = ValidationUtil.getDefaultMessageInterpolator();
      LOGGER.warn("No standard validatory factory present; created interpolator " + interpolator);
      return interpolator;
    }
    return standardFactory.getMessageInterpolator();
  }

  public static boolean hasInstance() {
    if (factory != null) {
      return true;
    }
    return false;
  }

  public static void removeInstance() {
    // Not synchronized. The next getInstance call after this builds a new factory.
    factory = null;
  }
}
