/*
 * Carries the validation state a model has just changed to, so a listener can read it from the
 * event without asking the model again.
 */
package ch.veltavan.ui.model.event;

import ch.veltavan.ui.model.UiWidgetModel;
import ch.veltavan.ui.model.validation.ValidationState;

/**
 * The validation state of a model changed.
 */
public class ValidationChangeEvent extends UiModelEvent {

  /**
   * Only the new state is kept; the state before the change is not.
   */
  private final ValidationState validationState;

  public ValidationChangeEvent(UiWidgetModel<?> source, ValidationState validationState) {
    super(source);
    this.validationState = validationState;
  }

  public ValidationState getValidationState() {
    return validationState;
  }

}
