/*
 * Builds element configurators by reflection. Each instance pairs one element class with one
 * configurator class and answers whether it serves a requested element type. On create it looks up
 * the configurator's (element, ElementConfiguratorContext) constructor and invokes it with the
 * given instance and context.
 */
package ch.veltavan.ivy.process.config.element;

import ch.veltavan.ivy.process.model.BaseElement;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

class ReflectionCreator implements ElementConfiguratorFactory.Creator {

  private final Class<? extends BaseElement> element;
  private final Class<? extends ElementConfigurator<?>> configurator;

  <T extends BaseElement> ReflectionCreator(Class<T> element, Class<? extends ElementConfigurator<T>> configurator) {
    this.element = element;
    this.configurator = configurator;
  }

  @Override
  public boolean canCreate(Class<? extends BaseElement> elementType) {
    // True when the registered element class equals elementType or is a subtype of it, so a
    // request for a supertype such as BaseElement matches this creator.
    return elementType.isAssignableFrom(element);
  }

  @Override
  public <T extends BaseElement> ElementConfigurator<T> create(T instance, ElementConfiguratorContext ctx) {
    Constructor<? extends ElementConfigurator> constructor = getConstructor();
    try {
      // Any reflection failure, including an exception thrown inside the configurator's
      // constructor, surfaces as an unchecked RuntimeException that names the configurator class.
      return (ElementConfigurator<T>) constructor.newInstance(instance, ctx);
    } catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
      throw new RuntimeException("Failed to create an instance of " + configurator, ex);
    }
  }

  @SuppressWarnings("unchecked")
  private Constructor<? extends ElementConfigurator> getConstructor() {
    try {
      return (Constructor<? extends ElementConfigurator>)
              configurator.getDeclaredConstructor(element, ElementConfiguratorContext.class);
    } catch (NoSuchMethodException | SecurityException ex) {
      throw new RuntimeException("No public constructor with signature (IIvyProject project, " + element.getSimpleName()
              + " element) found on " + configurator, ex);
    }
  }
}
