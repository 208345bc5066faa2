/*
 * Holds the UI model behind the error end's Code tab. It has one script editor model that reads
 * and writes the element's script code, gets script context from the configurator, and is checked
 * by ErrorEndValidator's script validator.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.error;

import ch.veltavan.ivy.designer.inscription.ui.model.UiModel;
import ch.veltavan.ivy.designer.inscription.ui.model.validator.UiModelValidation;
import ch.veltavan.ivy.process.config.event.error.ErrorEndConfigurator;
import ch.veltavan.ivy.process.config.event.error.ErrorEndValidator;
import ch.veltavan.ivy.process.model.element.event.end.ErrorEnd;
import ch.veltavan.ivy.ui.model.UiScriptEditorModel;
import ch.veltavan.ui.model.validation.ValidationState;

import java.util.function.Supplier;

public class ErrorEndCodeUiModel extends UiModel<ErrorEnd, ErrorEndConfigurator> {

  public final UiScriptEditorModel script;

  public ErrorEndCodeUiModel(ErrorEndConfigurator configurator) {
    super(configurator);
    UiModelValidation<ErrorEndValidator.ErrorScriptValidator> modelValidation
    = new UiModelValidation<>(result -> new ErrorEndValidator.ErrorScriptValidator(configurator, result));
    // The lambda defers validation, so each call builds a new ErrorScriptValidator for the current
    // result and runs only validateScriptCode.
    Supplier<ValidationState> validate = () -> modelValidation.validateWith(ErrorEndValidator.ErrorScriptValidator::validateScriptCode);
    // The getter and setter are method references on the element; configurator.scriptModel gives
    // the editor the script context used for editing.
    script = create().scriptEditor(model::getScriptCode, model::setScriptCode, configurator.scriptModel)
            .withValidator(validate);

    // The child is registered only after its validator is attached.
    tab.addChild(script);
  }

}
