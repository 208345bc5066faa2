/*
 * Holds the widget models behind the Call tab and connects them to a CallConfigurator and its
 * DialogCaller element. The models form a chain: the dialog-id text model, then a start-method
 * combo that depends on it, then a mapping-code model that depends on the combo. All three are
 * children of one tab model. Writes go straight to the element's target dialog or parameters.
 * Validation is shared through one UiModelValidation that builds a CallValidator for each check.
 * selectDialog is the single entry point that replaces the target and refreshes the id and start
 * widgets. It is used by the selection handler, and by the creation listener through the UI
 * thread.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.dialog.call;

import ch.veltavan.awt.swt.SwtRunnable;
import ch.veltavan.ivy.designer.inscription.ui.model.UiTabModel;
import ch.veltavan.ivy.designer.inscription.ui.model.validator.UiModelValidation;
import ch.veltavan.ivy.dialog.configuration.DialogCreationParameters;
import ch.veltavan.ivy.process.config.activity.call.ProcessCallParameterMapper;
import ch.veltavan.ivy.process.config.activity.call.StartMethod;
import ch.veltavan.ivy.process.config.activity.call.dialog.CallConfigurator;
import ch.veltavan.ivy.process.config.activity.call.dialog.CallValidator;
import ch.veltavan.ivy.process.model.element.activity.DialogCaller;
import ch.veltavan.ivy.process.model.element.activity.ProcessCaller;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.ScriptedUserDialogId;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.UserDialogId;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.UserDialogStart;
import ch.veltavan.ivy.scripting.util.Variable;
import ch.veltavan.ivy.ui.model.IvyUiModelFactory;
import ch.veltavan.ivy.ui.model.UiMappingCodeModel;
import ch.veltavan.ui.model.UiComboModel;
import ch.veltavan.ui.model.UiWidgetModel;
import ch.veltavan.ui.model.validation.ValidationState;

import java.util.Collection;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

public class CallTabUiModel
{
  public final UiTabModel tab = new UiTabModel();
  public final UserDialogStartComposite.TargetDialogComposite.UiModel id;
  public final UiComboModel<StartMethod> startMethod;
  public final UiMappingCodeModel mappingCode;

  public final CallConfigurator configurator;
  /**
   * The factory passes the configurator and the validation result holder into each new
   * CallValidator, so every check sees the current element state.
   */
  private final UiModelValidation<CallValidator> modelValidation;

  public CallTabUiModel(CallConfigurator configurator)
  {
    this.configurator = configurator;
    modelValidation = new UiModelValidation<>(result -> new CallValidator(configurator, result));
    
    // The order matters: startMethod declares a dependency on id, and mappingCode declares one on
    // startMethod, so each model must exist before the one that depends on it.
    id = createDialogId();
    tab.addChild(id);
    startMethod = createStartMethod();
    tab.addChild(startMethod);

    mappingCode = createMappingCode();
    // mappingCode is passed to addChild as a UiWidgetModel.
    tab.addChild((UiWidgetModel) mappingCode);
  }

  /**
   * The getter reads the current id from the element's target dialog. The setter replaces only the
   * id through modifyDialog and leaves the start method alone. The input variables come from the
   * call model for the attribute browser. SelectHd routes both browsing and creation back into
   * this model.
   */
  private UserDialogStartComposite.TargetDialogComposite.UiModel createDialogId()
  {
    var caller = configurator.getElement();
    // get
    Supplier<UserDialogId> get = () -> caller.getTargetDialog().getId();
    // set
    Consumer<UserDialogId> set = newId -> modifyDialog(dialog -> dialog.setId(newId));
    // vars
    Supplier<Collection<Variable>> vars = configurator.callModel::getInputVariables;
    // select handler
    var selectHd = new SelectHd(configurator, this::selectDialog, this::selectCreatedDialog);

    var model = new UserDialogStartComposite.TargetDialogComposite.UiModel(get, set, selectHd, vars);
    model.withValidator(modelValidation.createValidatorWith(CallValidator::validateDialogId));
    
    return model;
  }
  
  /**
   * The getter asks the configurator for the current start method. The setter stores only the
   * chosen method's signature in the target dialog. The list of choices comes from the
   * configurator. The default value is null.
   */
  private UiComboModel<StartMethod> createStartMethod()
  {
    var caller = configurator.getElement();
    // get
    Supplier<StartMethod> get = () -> configurator.getStartMethod();
    // set
    Consumer<StartMethod> set = startEvent -> modifyDialog(dialog -> dialog.setStartMethod(startEvent.getSignature()));
    // start methods
    UiComboModel.ListSupplier<StartMethod> methods = configurator::getStartMethods;
    // enabler
    BooleanSupplier enabler = () -> canSelectNonDefaultStart(caller);
    
    // Start-method validation runs through the same shared UiModelValidation as the other checks.
    Supplier<ValidationState> validate = () -> modelValidation.validateWith(CallValidator::validateStartMethod);
    
    return new IvyUiModelFactory().combo(get, set, methods)
            .dependsOnValueOf(id)
            .withEnabler(enabler)
            .withDefaultValue(null)
            .withValidator(validate);
  }

  /**
   * Whatever the operator returns is written back with setTargetDialog, so the element ends up
   * holding the result of the modification and not the value read before it.
   */
  private void modifyDialog(UnaryOperator<UserDialogStart> modification)
  {
    var caller = configurator.getElement();
    caller.setTargetDialog(modification.apply(caller.getTargetDialog()));
  }

  /**
   * A start other than the default can be chosen only for a concrete dialog id. For an auto dialog
   * id, or a ScriptedUserDialogId such as one chosen from the attribute browser, the combo is
   * disabled.
   */
  private static boolean canSelectNonDefaultStart(DialogCaller caller)
  {
    var dialogId = caller.getTargetDialog().getId();
    return !dialogId.isAutoDialog() && !(dialogId instanceof ScriptedUserDialogId);
  }  
  
  /**
   * The target is replaced first, then both widgets re-read the element, and validation runs last
   * so it checks the refreshed id.
   */
  public void selectDialog(UserDialogStart newTarget)
  {
    configurator.getElement().setTargetDialog(newTarget);
    id.updateFromModel();
    startMethod.updateFromModel();
    id.runValidation();
  }

  /**
   * Parameters are read and written directly on the element, and the call model supplies the
   * scripting context. The model depends on startMethod, so it is told when the start method
   * changes.
   */
  private UiMappingCodeModel createMappingCode()
  {
    return new IvyUiModelFactory()
            .mappingCode(configurator.getElement()::getParameters,
                    configurator.getElement()::setParameters, configurator.callModel)
            .withValidator(modelValidation.createValidatorWith(CallValidator::validateParamScripts))
            .dependsOnValueOf(startMethod);
  }

  /**
   * Called with the parameters of a newly created dialog. The process mappings are applied to the
   * element at once. Replacing the target and refreshing the widgets is posted to the SWT UI
   * thread through executeAsyncOnUiThread.
   */
  private void selectCreatedDialog(DialogCreationParameters params)
  {
    UserDialogStart newTarget = new UserDialogStart(UserDialogId.create(params.getDialogId()), params.getStartMethodSignature().toReference());
    // The cast requires the configured element to be a ProcessCaller.
    ProcessCallParameterMapper mapper = new ProcessCallParameterMapper((ProcessCaller) configurator.getElement());
    mapper.mapParams(params.getProcessCreationMappings());
    SwtRunnable.executeAsyncOnUiThread(() -> selectDialog(newTarget));
  }
}
