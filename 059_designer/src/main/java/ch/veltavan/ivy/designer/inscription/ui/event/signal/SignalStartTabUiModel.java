/*
 * Holds the two models of the signal start tab, the signal code text and the
 * attach-to-business-case checkbox, and registers both as children of the tab model in that order.
 * Each model reads and writes the signal start event through getter and setter lambdas on the
 * inherited model field.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.signal;

import ch.veltavan.ivy.designer.inscription.ui.model.UiModel;
import ch.veltavan.ivy.designer.inscription.ui.model.validator.UiModelValidation;
import ch.veltavan.ivy.process.config.event.signal.SignalStartEventConfigurator;
import ch.veltavan.ivy.process.config.event.signal.SignalStartEventValidator;
import ch.veltavan.ivy.process.config.event.signal.SignalStartEventValidator.SignalCodeValidator;
import ch.veltavan.ivy.process.model.element.event.start.SignalStartEvent;
import ch.veltavan.ivy.process.model.value.SignalCode;
import ch.veltavan.ui.model.UiCheckboxModel;
import ch.veltavan.ui.model.UiTextModel;
import ch.veltavan.ui.model.validation.ValidationState;

import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Holds the models of the signal start tab
 */
public class SignalStartTabUiModel extends UiModel<SignalStartEvent, SignalStartEventConfigurator> {

  public final UiTextModel signalCode;
  public final UiCheckboxModel attachToBusinessCase;

  public SignalStartTabUiModel(SignalStartEventConfigurator configurator) {
    super(configurator);
    signalCode = createSignalCode();
    tab.addChild(signalCode);
    attachToBusinessCase = createAttachToBusinessCase();
    tab.addChild(attachToBusinessCase);
  }

  private UiTextModel createSignalCode() {
    // The field shows the raw code string, and each edit is wrapped in a new SignalCode before it
    // is set on the element.
    Supplier<String> getter = () -> model.getSignalCode().getRawCode();
    Consumer<String> setter = newSignalCode -> model.setSignalCode(new SignalCode(newSignalCode));

    UiModelValidation<SignalCodeValidator> modelValidation =
        new UiModelValidation<SignalStartEventValidator.SignalCodeValidator>(result -> new SignalCodeValidator(configurator, result));
    // On each validation run, UiModelValidation supplies a result object, a SignalCodeValidator is
    // created from it and the configurator, and validateSignalCode is called.
    Supplier<ValidationState> validator = () -> modelValidation.validateWith(SignalCodeValidator::validateSignalCode);

    return create()
        .<String>text(getter, setter)
        .withValidator(validator);
  }

  /**
   * Bound straight to the element's attach flag, with TRUE declared as the model's default value.
   */
  private UiCheckboxModel createAttachToBusinessCase() {
    Supplier<Boolean> getter = model::shouldAttachToBusinessCase;
    Consumer<Boolean> setter = model::setAttachToBusinessCase;
    return create()
        .checkbox(getter, setter)
        .withDefaultValue(Boolean.TRUE);
  }

}
