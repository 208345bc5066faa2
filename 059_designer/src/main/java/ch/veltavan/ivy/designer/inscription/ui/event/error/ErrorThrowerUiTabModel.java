/*
 * Holds the UI model behind the thrower's Error tab. It has two child models, the raw error code
 * and the error cause expression, and both edit parts of the element's single error definition.
 * One UiModelValidation instance serves both, each field running its own ErrorThrowerValidator
 * check. The constructor fixes the order: the validation first, then the code, then the cause and
 * the dependency between them.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.error;

import ch.veltavan.ivy.designer.inscription.ui.model.UiModel;
import ch.veltavan.ivy.designer.inscription.ui.model.validator.UiModelValidation;
import ch.veltavan.ivy.process.config.event.error.ErrorThrowerConfigurator;
import ch.veltavan.ivy.process.config.event.error.ErrorThrowerValidator;
import ch.veltavan.ivy.process.model.element.event.end.ErrorEnd;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.process.model.value.ErrorCode;
import ch.veltavan.ivy.ui.model.UiScriptEditorModel;
import ch.veltavan.ui.model.UiTextModel;
import ch.veltavan.ui.model.validation.ValidationState;

import java.util.function.Consumer;
import java.util.function.Supplier;

public class ErrorThrowerUiTabModel extends UiModel<ErrorEnd, ErrorThrowerConfigurator> {

  public final UiTextModel errorCode;
  public final UiScriptEditorModel errorCause;

  /**
   * This is shared by both field validators; each run builds a new ErrorThrowerValidator around
   * its result.
   */
  private final UiModelValidation<ErrorThrowerValidator> modelValidation;

  protected ErrorThrowerUiTabModel(ErrorThrowerConfigurator errorThrowerConfigurator) {
    super(errorThrowerConfigurator);
    // It is assigned before either field is created, so the validator lambdas built next all refer
    // to this one instance.
    this.modelValidation = new UiModelValidation<>(result -> new ErrorThrowerValidator(errorThrowerConfigurator, result));
    errorCode = createErrorCode();
    tab.addChild(errorCode);
    errorCause = createErrorCause();
    // The code model is marked as depending on the cause model's value; errorCause has to exist
    // before this call, which is why it is created first.
    errorCode.dependsOnValueOf(errorCause);
    tab.addChild(errorCause);
  }

  private UiTextModel createErrorCode() {
    Supplier<String> getter = () -> model.getErrorDefinition().getErrorCode().getRawCode();
    // Because setErrorCode's returned definition is what gets stored, writing the code leaves the
    // expression from the same definition in place, and the cause setter mirrors this the other
    // way round.
    Consumer<String> setter = newErrorCode -> model.setErrorDefinition(model.getErrorDefinition().setErrorCode(new ErrorCode(newErrorCode)));
    Supplier<ValidationState> validator = () -> modelValidation.validateWith(ErrorThrowerValidator::validateErrorCode);
    return create().text(getter, setter).withValidator(validator);
  }

  private UiScriptEditorModel createErrorCause() {
    Supplier<IvyScriptExpression> getter = () -> model.getErrorDefinition().getErrorExpression();
    Consumer<IvyScriptExpression> setter = newScript -> model.setErrorDefinition(model.getErrorDefinition().setErrorExpression(newScript));
    Supplier<ValidationState> validator = () -> modelValidation.validateWith(ErrorThrowerValidator::validateErrorCause);
    // The configurator's scriptModel supplies the script context for the cause expression editor.
    return create()
            .scriptExpressionEditor(getter, setter, configurator.scriptModel)
            .withValidator(validator);
  }
}
