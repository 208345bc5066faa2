/*
 * Builds validators for third-party element configurators through a supplied function instead of
 * reflection, so the validator needs no particular constructor.
 */
package ch.veltavan.ivy.process.validate;

import ch.veltavan.ivy.process.config.element.ElementConfigurator;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.element.ThirdPartyElement;

import java.util.function.Function;

public class ThirdPartyCreator implements ElementValidatorFactory.Creator
{
  private final Class<? extends ElementConfigurator<?>> configuratorType;
  private final Function<ElementConfigurator, ElementValidator> factory;

  <T extends ThirdPartyElement>
  ThirdPartyCreator(Class<? extends ElementConfigurator<T>> configurator,
          Function<ElementConfigurator, ElementValidator> factory) {
    this.configuratorType = configurator;
    this.factory = factory;
  }

  @Override
  public boolean canCreate(ElementConfigurator<? extends BaseElement> element) {
    // Uses the same matching rule as ReflectionCreator: the stored type must equal or extend the
    // element's runtime class.
    return element.getClass().isAssignableFrom(configuratorType);
  }

  @Override
  public ElementValidator create(ElementConfigurator configurator) {
      // Returns whatever the factory returns, null included, and lets its exceptions propagate.
      return factory.apply(configurator);
  }
}
