/*
 * Holds the single signal code model of the boundary tab and registers it as a child of the tab
 * model. Reads and writes go straight to the boundary event through the inherited model field.
 * Each validation check builds a fresh SignalCodeValidator from the configurator.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.signal;

import ch.veltavan.ivy.designer.inscription.ui.model.UiModel;
import ch.veltavan.ivy.designer.inscription.ui.model.validator.UiModelValidation;
import ch.veltavan.ivy.process.config.event.signal.SignalBoundaryEventConfigurator;
import ch.veltavan.ivy.process.config.event.signal.SignalBoundaryEventValidator;
import ch.veltavan.ivy.process.config.event.signal.SignalBoundaryEventValidator.SignalCodeValidator;
import ch.veltavan.ivy.process.model.element.event.boundary.SignalBoundaryEvent;
import ch.veltavan.ivy.process.model.value.SignalCode;
import ch.veltavan.ivy.ui.model.UiScriptEditorModel;
import ch.veltavan.ui.model.validation.ValidationState;

import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Holds the models of the signal boundary tab
 */
public class SignalBoundaryTabUiModel extends UiModel<SignalBoundaryEvent, SignalBoundaryEventConfigurator> {

  public final UiScriptEditorModel signalCode;

  public SignalBoundaryTabUiModel(SignalBoundaryEventConfigurator configurator) {
    super(configurator);
    signalCode = createSignalCode();
    tab.addChild(signalCode);
  }

  private UiScriptEditorModel createSignalCode() {
    // The getter shows the raw text of the signal code, and the setter wraps each edited string in
    // a new SignalCode before storing it on the element.
    Supplier<String> getter = () -> model.getSignalCode().getRawCode();
    Consumer<String> setter = newSignalCode -> model.setSignalCode(new SignalCode(newSignalCode));

    UiModelValidation<SignalCodeValidator> modelValidation =
        new UiModelValidation<SignalBoundaryEventValidator.SignalCodeValidator>(result -> new SignalCodeValidator(configurator, result));
    // Kept as a supplier, so each check runs against the element's state at the time it is called,
    // not at construction.
    Supplier<ValidationState> validator = () -> modelValidation.validateWith(SignalCodeValidator::validate);

    return create()
        .<String>macroEditor(getter, setter, configurator.signalModel)
        .withValidator(validator);
  }

}
