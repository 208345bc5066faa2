package ch.veltavan.ivy.designer.inscription.ui.model.validator;

import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;
import ch.veltavan.ui.model.validation.ValidationState;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Runs validator methods against a fresh IvyValidationResult and turns its messages into a
 * ValidationState.
 */
public final class UiModelValidation<V>
{
  private final Function<IvyValidationResult, V> validatorFactory;
  
  public UiModelValidation(Function<IvyValidationResult, V> validatorFactory)
  {
    this.validatorFactory = validatorFactory;
  }
  
  public ValidationState validateWith(Consumer<V> validationMethod)
  {
    // A new result per call, so messages from earlier runs never carry over.
    IvyValidationResult result = IvyValidationResult.create(null, "inscription");
    V validator = validatorFactory.apply(result);
    validationMethod.accept(validator);
    return new ValidationState(result.getValidationMessages()); 
  }

  public Supplier<ValidationState> createValidatorWith(Consumer<V> validator)
  {
    // Deferred: the validation runs again on every get().
    return () -> validateWith(validator);
  }
}
