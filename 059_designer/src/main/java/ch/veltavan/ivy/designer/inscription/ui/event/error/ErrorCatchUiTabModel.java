/*
 * Holds the UI model behind the catcher's Error tab. It exposes one text model that reads and
 * writes the element's error code as a raw string, and the model is validated through
 * ErrorCatchValidator.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.error;

import ch.veltavan.ivy.designer.inscription.ui.model.UiModel;
import ch.veltavan.ivy.designer.inscription.ui.model.validator.UiModelValidation;
import ch.veltavan.ivy.process.config.event.error.ErrorCatchConfigurator;
import ch.veltavan.ivy.process.config.event.error.ErrorCatchValidator;
import ch.veltavan.ivy.process.model.element.event.ErrorCatcherEvent;
import ch.veltavan.ivy.process.model.value.ErrorCode;
import ch.veltavan.ui.model.UiTextModel;
import ch.veltavan.ui.model.validation.ValidationState;

import java.util.function.Consumer;
import java.util.function.Supplier;

public class ErrorCatchUiTabModel extends UiModel<ErrorCatcherEvent, ErrorCatchConfigurator> {

  /**
   * This initializer runs after super(configurator) returns and before the constructor body, so
   * the model exists when the body registers it with the tab.
   */
  public final UiTextModel errorCode = createErrorCode();

  protected ErrorCatchUiTabModel(ErrorCatchConfigurator configurator) {
    super(configurator);
    tab.addChild(errorCode);
  }

  private UiTextModel createErrorCode() {
    Supplier<String> getter = () -> model.getErrorCode().getRawCode();
    // The raw string is wrapped in a new ErrorCode on every write; the getter reads back the raw
    // code, so the text field shows exactly what was typed.
    Consumer<String> setter = newErrorCode -> model.setErrorCode(new ErrorCode(newErrorCode));
    UiModelValidation<ErrorCatchValidator> modelValidation
            = new UiModelValidation<>(result -> new ErrorCatchValidator(configurator, result));
    Supplier<ValidationState> validate = () -> modelValidation.validateWith(ErrorCatchValidator::validateErrorCode);
    return create().text(getter, setter).withValidator(validate);
  }
}
