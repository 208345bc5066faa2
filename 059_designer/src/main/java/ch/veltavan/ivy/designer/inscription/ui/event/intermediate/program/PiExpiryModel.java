/*
 * Connects the expiry part of a wait element to three UI models: a script editor for the timeout
 * time, a combo of exception configs for the error handler, and radios for the timeout action.
 * Time and action are read from the element's timeout and written back through modify. The error
 * combo uses the supplier and consumer of the configurator's exception config. Duration and error
 * handler are validated through EventExpiryValidator, and all three models are registered as tab
 * children.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.intermediate.program;

import ch.veltavan.ivy.designer.inscription.ui.model.UiTabModel;
import ch.veltavan.ivy.designer.inscription.ui.model.validator.UiModelValidation;
import ch.veltavan.ivy.process.config.event.intermediate.EventExpiryConfigurator;
import ch.veltavan.ivy.process.config.event.intermediate.EventExpiryValidator;
import ch.veltavan.ivy.process.model.element.event.intermediate.IntermediateTimeout;
import ch.veltavan.ivy.process.model.element.event.intermediate.value.IntermediateEventTimeout;
import ch.veltavan.ivy.process.model.element.value.ExceptionConfig;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.ui.model.IvyUiModelFactory;
import ch.veltavan.ivy.ui.model.UiScriptEditorModel;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;
import ch.veltavan.ivy.process.model.element.event.intermediate.value.IntermediateEventTimeoutAction;
import ch.veltavan.ui.model.UiComboModel;
import ch.veltavan.ui.model.UiRadioModel;
import ch.veltavan.ui.model.validation.ValidationState;

import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

public class PiExpiryModel
{
  private final EventExpiryConfigurator configurator;
  private final IvyUiModelFactory create = new IvyUiModelFactory();
  private final UiModelValidation<EventExpiryValidator> validator;
  private final UiScriptEditorModel duration;
  private final UiComboModel<ExceptionConfig> errors;
  private final UiRadioModel<IntermediateEventTimeoutAction> action;

  public PiExpiryModel(EventExpiryConfigurator eventExpiryConfigurator, UiTabModel tab)
  {
    // The configurator and validator are assigned before the create methods run, because those
    // methods read both fields.
    this.configurator = eventExpiryConfigurator;
    this.validator = new UiModelValidation<>(r -> new EventExpiryValidator(configurator, r));
    this.duration = createDurationModel();
    this.errors = createErrorsModel();
    this.action = createActionModel();
    tab.addChild(duration).addChild(errors).addChild(action);
  }

  public void bindTo(PiExpiryComposite composite)
  {
    IvySwtBinder binder = new IvySwtBinder();
    binder.bind(duration).to(composite.duration);
    binder.bind(errors).to(composite.error);
    binder.bind(action).to(composite.action);
  }

  public boolean isDefault()
  {
    // Only the duration decides, so a changed error handler or action alone still counts as
    // default.
    return duration.isDefault();
  }

  private UiScriptEditorModel createDurationModel()
  {
    var wait = configurator.getElement();
    // The timeout is read again on each call, so the getter sees whatever timeout modify has
    // stored since.
    Supplier<IvyScriptExpression> get = () -> wait.getTimeout().getTime();
    Consumer<IvyScriptExpression> set = time -> modify(t -> t.setTime(time));
    Supplier<ValidationState> validate = () -> validator.validateWith(EventExpiryValidator::validateDuration);

    return create.scriptExpressionEditor(get, set, configurator.scriptModel)
            .withDefaultValue("")
            .withValidator(validate);
  }

  private UiComboModel<ExceptionConfig> createErrorsModel()
  {
    var exConfig = configurator.exception;
    Supplier<ValidationState> validate = () -> validator.validateWith(EventExpiryValidator::validateErrorHandler);
    var exceptions = exConfig.getExceptions();
    var config = exConfig.getConfig();

    // The choices come from the exception list, and each is shown with the display name the
    // exception config gives it.
    return new UiComboModel<>(config.supplier, config.consumer, exceptions)
            .withDisplayTextProvider(exConfig::getDisplayName)
            .withValidator(validate);
  }

  private UiRadioModel<IntermediateEventTimeoutAction> createActionModel()
  {
    var wait = configurator.getElement();
    // Every enum value becomes a radio choice, with NOTHING as the default.
    return create
            .radio(() -> wait.getTimeout().getAction(), act -> modify(t -> t.setAction(act)), IntermediateEventTimeoutAction.values())
            .withDefaultValue(IntermediateEventTimeoutAction.NOTHING);
  }

  /**
   * Reads, modifies and writes back the element's timeout. The operator receives the current
   * timeout and its result is stored, so whatever setTime or setAction returns is what the element
   * keeps.
   */
  private void modify(UnaryOperator<IntermediateEventTimeout> modify)
  {
    var wait = configurator.getElement();
    wait.setTimeout(modify.apply(wait.getTimeout()));
  }
}
