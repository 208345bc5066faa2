/*
 * Connects a web service start's user-exception settings to three UI models: an on/off checkbox, a
 * condition script and a message script. Each model reads from the configurator's ExceptionAccess
 * through a supplier and writes back through a consumer. The script models also validate through a
 * shared UserExceptionValidator. The constructor registers all three with the given tab, and
 * bindTo later attaches them to a WsExceptionComposite's widgets.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.start.ws.widget;

import ch.veltavan.ivy.designer.inscription.ui.model.UiTabModel;
import ch.veltavan.ivy.designer.inscription.ui.model.validator.UiModelValidation;
import ch.veltavan.ivy.process.config.event.ws.ExceptionAccess;
import ch.veltavan.ivy.process.config.event.ws.UserExceptionConfigurator;
import ch.veltavan.ivy.process.config.event.ws.UserExceptionValidator;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.ui.model.IvyUiModelFactory;
import ch.veltavan.ivy.ui.model.UiScriptEditorModel;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;
import ch.veltavan.ui.model.UiCheckboxModel;
import ch.veltavan.ui.model.validation.ValidationState;

import java.util.function.Consumer;
import java.util.function.Supplier;

public class WsExceptionModel
{
  private final UiCheckboxModel isEnabled;
  private final UiScriptEditorModel condition;
  private final UiScriptEditorModel message;

  /**
   * Creates a new UserExceptionValidator from the configurator and a result object; each script
   * model passes it the check it needs.
   */
  private final UiModelValidation<UserExceptionValidator> validator;
  private final IvyUiModelFactory create = new IvyUiModelFactory();
  private final UserExceptionConfigurator configurator;
  private final ExceptionAccess exception;

  public WsExceptionModel(UserExceptionConfigurator configurator, UiTabModel tab)
  {
    this.configurator = configurator;
    this.exception = configurator.exception;
    // The create*Model calls below need configurator, exception and validator, so these must be
    // assigned first.
    this.validator = new UiModelValidation<UserExceptionValidator>(result -> new UserExceptionValidator(configurator, result));
    isEnabled = this.createEnablingModel();
    condition = this.createConditionModel();
    message = this.createMessageModel();

    tab
      .addChild(isEnabled)
      .addChild(condition)
      .addChild(message);
  }
  
  public void bindTo(WsExceptionComposite composite)
  {
    var binder = new IvySwtBinder();
    binder.bind(isEnabled).to(composite.use);
    binder.bind(condition).to(composite.condition);
    binder.bind(message).to(composite.message);
  }
  
  /**
   * Reports default whenever the checkbox is at its default of false; the condition and message
   * texts are not checked.
   */
  public boolean isDefault()
  {
    return this.isEnabled.isDefault();
  }
  
  private UiCheckboxModel createEnablingModel()
  {
    Supplier<Boolean> get = () -> exception.get().isActivated();
    // Each change goes through exception.modify instead of mutating the object returned by get.
    Consumer<Boolean> set = active -> exception.modify(ex -> ex.setActivated(active));
    // Off (false) is the default.
    return create.checkbox(get, set).withDefaultValue(false);
  }
  
  private UiScriptEditorModel createConditionModel()
  {
    Supplier<String> get = () -> exception.get().getCondition().getRawExpression();
    Consumer<String> set = script -> exception.modify(ex -> ex.setCondition(new IvyScriptExpression(script)));
    // Runs only the condition check of the validator.
    Supplier<ValidationState> validate = () -> validator.validateWith(UserExceptionValidator::validateCondition);

    // The condition editor is given the script model with a boolean return type required, so the
    // condition must evaluate to a boolean. The message editor below gets configurator.scriptModel
    // without that requirement.
    return create.scriptEditor(get, set, configurator.scriptModel.setRequiredReturnType(IIvyScriptClassRepository::getBooleanClass))
      .withDefaultValue("")
      .withValidator(validate);
  }
  
  private UiScriptEditorModel createMessageModel()
  {
    Supplier<String> get = () -> exception.get().getMessage().getRawExpression();
    Consumer<String> set = script -> exception.modify(ex -> ex.setMessage(new IvyScriptExpression(script)));
    Supplier<ValidationState> validate = () -> validator.validateWith(UserExceptionValidator::validateMessage);

    return create.scriptEditor(get, set, configurator.scriptModel)
      .withDefaultValue("")
      .withValidator(validate);
  }
}
