/*
 * Builds validators for third party process elements registered by identifier. canCreate matches a
 * configurator whose element is a ThirdPartyElement carrying the same identifier. create
 * instantiates the registered validator class reflectively, passing the configurator to its
 * constructor. create does not repeat the match check, so its result is only meaningful after
 * canCreate returned true.
 */
package ch.veltavan.ivy.process.validate;

import ch.veltavan.ivy.process.config.element.ElementConfigurator;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.element.ThirdPartyElement;

import java.lang.reflect.InvocationTargetException;
import java.util.Objects;

/**
 * Create an ElementValidator for a third party configurator
 * We has to instantiate the correct creator at runtime, after all engine based creators
 * have already been instantiated.
 */
class ExtensionValidator implements ElementValidatorFactory.Creator {

  private final String processElementIdentifier;
  private final Class<? extends ElementValidator> validator;

  public ExtensionValidator(String processElementIdentifier, Class<? extends ElementValidator> validator) {
    this.processElementIdentifier = processElementIdentifier;
    this.validator = validator;
  }
  
  @Override
  public boolean canCreate(ElementConfigurator<? extends BaseElement> configurator) {
    BaseElement element;
    if( (element = configurator.getElement()) instanceof ThirdPartyElement) {
      ThirdPartyElement third = (ThirdPartyElement)element;
      // Objects.equals also lets a null identifier match an element whose third party id is null.
      return Objects.equals(this.processElementIdentifier, third.getThirdPartyId());
    }
    return false;
  }

  @Override
  public ElementValidator create(ElementConfigurator configurator) {
    try {
      // getDeclaredConstructor needs an exact parameter type, so the validator must declare a
      // constructor taking the configurator's concrete runtime class. A constructor that takes
      // only a supertype of it is not found and ends in NoSuchMethodException.
      return validator
              .getDeclaredConstructor(configurator.getClass())
              .newInstance(configurator);
    } catch (InstantiationException | IllegalAccessException |
            IllegalArgumentException | InvocationTargetException |
            NoSuchMethodException | SecurityException ex) {
      // Every reflection failure, including an exception thrown inside the validator's
      // constructor, is rethrown as an unchecked RuntimeException that names the class.
      throw new RuntimeException("Failed to instantiate validator "+validator, ex);
    }
  }

}
