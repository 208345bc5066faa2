/*
 * Creates element validators by reflection. canCreate matches a configurator instance against the
 * stored configurator class, and create calls the validator constructor that takes the instance's
 * runtime class. A failed lookup or a failed call is rethrown as an unchecked RuntimeException.
 */
package ch.veltavan.ivy.process.validate;

import ch.veltavan.ivy.process.config.element.ElementConfigurator;
import ch.veltavan.ivy.process.model.BaseElement;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Default creator impl that creates instances of {@link ElementValidator}s
 * from its types. The validator needs to declare a constructor
 * with the configurator instance as argument.
 */
class ReflectionCreator implements ElementValidatorFactory.Creator
{
  private final Class<? extends ElementConfigurator<?>> configurator;
  private final Class<? extends ElementValidator> validator;

  ReflectionCreator(Class<? extends ElementConfigurator<?>> configurator,
          Class<? extends ElementValidator> validator) {
    this.configurator = configurator;
    this.validator = validator;
  }

  @Override
  public boolean canCreate(ElementConfigurator<? extends BaseElement> instance) {
    // Returns true when the stored configurator class is the same as the instance's runtime class
    // or a subtype of it. For example, a stored class B that extends A matches an instance of A.
    return instance.getClass().isAssignableFrom(configurator);
  }

  @Override
  public ElementValidator create(ElementConfigurator instance) {
    try {
      // getDeclaredConstructor needs an exact parameter-type match, so the validator must declare
      // the instance's runtime class as the parameter, not a supertype. The constructor need not
      // be public.
      Constructor<? extends ElementValidator> constructor = validator.getDeclaredConstructor(instance.getClass());
      return constructor.newInstance(instance);
    } catch (NoSuchMethodException | SecurityException cEx) {
      throw new RuntimeException("No public constructor with signature (" + configurator + ") found on "+ validator, cEx);
    } catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException iEx) {
      // An exception thrown inside the validator constructor arrives here wrapped in an
      // InvocationTargetException.
      throw new RuntimeException("Failed to create an instance of " + configurator, iEx);
    }
  }
}
