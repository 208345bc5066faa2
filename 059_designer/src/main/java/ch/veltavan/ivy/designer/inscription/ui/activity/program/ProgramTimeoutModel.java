/*
 * Backs the timeout section with two models registered on the tab: a script editor model for the
 * seconds expression and a combo model for the timeout exception. The seconds model reads and
 * writes the element's timeout through a TimeoutAccess built from its getter and setter. The error
 * model goes through the configurator's exception part. Both models validate through one technical
 * timeout validator. bindTo attaches them to the composite's editor and combo, and isDefault
 * reports whether the seconds expression is still at its empty default.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.program;

import ch.veltavan.ivy.designer.inscription.ui.model.UiTabModel;
import ch.veltavan.ivy.designer.inscription.ui.model.validator.UiModelValidation;
import ch.veltavan.ivy.process.config.activity.pi.TechnicalTimeoutConfigurator;
import ch.veltavan.ivy.process.config.activity.pi.TechnicalTimeoutValidator;
import ch.veltavan.ivy.process.config.activity.pi.TimeoutAccess;
import ch.veltavan.ivy.process.model.element.activity.pi.PiTimeout;
import ch.veltavan.ivy.process.model.element.value.IgnoreableExceptionConfig;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.ui.model.IvyUiModelFactory;
import ch.veltavan.ivy.ui.model.UiScriptEditorModel;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;
import ch.veltavan.ui.model.UiComboModel;
import ch.veltavan.ui.model.validation.ValidationState;

import java.util.function.Consumer;
import java.util.function.Supplier;

public class ProgramTimeoutModel
{
  private final UiScriptEditorModel seconds;
  private final UiComboModel<IgnoreableExceptionConfig> error;
  private final UiModelValidation<TechnicalTimeoutValidator> validator;
  private final IvyUiModelFactory create = new IvyUiModelFactory();
  private final TechnicalTimeoutConfigurator configurator;
  private final TimeoutAccess timeoutAccess;

  public ProgramTimeoutModel(TechnicalTimeoutConfigurator configurator,
          UiTabModel tab)
  {
    this.configurator = configurator;
    validator =
            new UiModelValidation<>(result -> new TechnicalTimeoutValidator(configurator, result));

    var pi = configurator.getElement();
    // Wraps the element's timeout getter and setter so the seconds model can read the current
    // timeout and store a modified one.
    timeoutAccess =
            new TimeoutAccess(pi::getTimeout, pi::setTimeout);
    // These models must be created after the validator and timeoutAccess are assigned, because
    // their lambdas use them.
    seconds = createExpressionModel();
    error = createErrorsModel();
    tab.addChild(seconds)
            .addChild(error);
  }

  public void bindTo(ProgramTimeoutComposite composite)
  {
    var binder = new IvySwtBinder();
    binder.bind(seconds)
            .to(composite.timeout);
    binder.bind(error)
            .to(composite.timeoutError);
  }

  public boolean isDefault()
  {
    return seconds.isDefault();
  }

  private UiScriptEditorModel createExpressionModel()
  {
    Supplier<String> get = () -> timeoutAccess.get().getSeconds().getRawExpression();
    // Each edit wraps the typed text in a new IvyScriptExpression; typing "30" sets the seconds to
    // an expression whose raw text is "30".
    Consumer<String> set = script -> timeoutAccess.modify(t -> t.setSeconds(new IvyScriptExpression(script)));
    Supplier<ValidationState> validate = () -> validator
            .validateWith(TechnicalTimeoutValidator::validateTime);

    // The editor requires the script to return a number. The empty string is the default value,
    // which isDefault and the tab's expand state rely on.
    return create.scriptEditor(get, set, configurator.scriptModel.setRequiredReturnType(IIvyScriptClassRepository::getNumberClass))
            .withDefaultValue("")
            .withValidator(validate);
  }

  private UiComboModel<IgnoreableExceptionConfig> createErrorsModel()
  {
    Supplier<ValidationState> validate = () -> validator
            .validateWith(TechnicalTimeoutValidator::validateException);

    return StaticExceptionModelFactory.create(configurator.exception)
            .withValidator(validate);
  }

}
