/*
 * Builds the UI models for a task's expiry settings: the timeout script, the error to raise, the
 * responsible on expiry and the priority on expiry. Each model reads from and writes to the task
 * through the TaskModifierConfigurator. The timeout model is created first, because the other
 * three depend on its value and are enabled only while the timeout is not at its default. One
 * shared UiModelValidation, wrapping TaskExpiryValidator, validates all four models. The
 * constructor registers the models with the tab, and bindTo later attaches them to the widgets of
 * an ExpiryComposite.
 */
package ch.veltavan.ivy.designer.inscription.ui.common.wf.task;

import ch.veltavan.ivy.designer.inscription.ui.common.wf.widget.ExpiryComposite;
import ch.veltavan.ivy.designer.inscription.ui.common.wf.widget.PriorityComposite;
import ch.veltavan.ivy.designer.inscription.ui.common.wf.widget.ResponsibilityComposite;
import ch.veltavan.ivy.designer.inscription.ui.model.UiTabModel;
import ch.veltavan.ivy.designer.inscription.ui.model.validator.UiModelValidation;
import ch.veltavan.ivy.process.config.event.taskmodifier.TaskExpiryValidator;
import ch.veltavan.ivy.process.config.event.taskmodifier.TaskModifierConfigurator;
import ch.veltavan.ivy.process.model.element.event.start.ErrorStartEvent;
import ch.veltavan.ivy.process.model.element.value.ExceptionConfig;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.process.model.element.value.task.Activator;
import ch.veltavan.ivy.process.model.element.value.task.ActivatorType;
import ch.veltavan.ivy.process.model.value.ErrorCode;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.ui.model.IvyUiModelFactory;
import ch.veltavan.ivy.ui.model.UiScriptEditorModel;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;
import ch.veltavan.ui.model.UiComboModel;
import ch.veltavan.ui.model.validation.ValidationState;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public class TaskExpiryModel
{

  public final UiScriptEditorModel timeout;
  public final UiComboModel<PID> errorCodes;
  public final ResponsibilityComposite.UiModel responsible;
  public final ch.veltavan.ivy.designer.inscription.ui.common.wf.widget.PriorityComposite.UiModel priority;
  private final IvyUiModelFactory create = new IvyUiModelFactory();
  /**
   * One validator serves all four models; each model passes its own TaskExpiryValidator method to
   * validateWith.
   */
  private final UiModelValidation<TaskExpiryValidator> validator;

  public void bindTo(ExpiryComposite swtExpiry)
  {
    IvySwtBinder binder = new IvySwtBinder();
    binder.bind(timeout).to(swtExpiry.timeoutEditor);
    binder.bind(errorCodes).to(swtExpiry.expiryErrorCode);
    // The responsible and priority widgets are composites with their own binders, so they are not
    // bound through IvySwtBinder.
    new ResponsibilityComposite.Binder(responsible).to(swtExpiry.expiryResponsible);
    new PriorityComposite.Binder(priority).to(swtExpiry.expiryPriority);
  }

  public TaskExpiryModel(TaskModifierConfigurator configurator, UiTabModel tab)
  {
    // These final fields are assigned before the create methods run, because those methods read
    // them, and createErrorCodeModel calls errorsSupplier right away.
    this.configurator = configurator;
    errorsSupplier = () -> configurator.getExpiry().getErrorStartEvents();
    validator = new UiModelValidation<>(result -> new TaskExpiryValidator(configurator, result));
    timeout = createTimeoutModel();
    errorCodes = createErrorCodeModel();
    responsible = createResponsibleModel();
    priority = createPriorityModel();
    // Every model is added to the tab, so the tab covers their state and validation.
    tab.addChild(timeout).addChild(errorCodes).addChild(responsible).addChild(priority);
  }

  public boolean isDefault()
  {
    // Only the timeout decides this: with an empty timeout the other three models are disabled, so
    // their values do not count.
    return timeout.isDefault();
  }

  private UiScriptEditorModel createTimeoutModel()
  {
    Supplier<String> get = () -> configurator.getTask().expiryDelay().getRawExpression();
    Consumer<String> set = script -> configurator.modifyTask(task -> task.setExpiryDelay(script));
    Supplier<ValidationState> validate = () -> validator.validateWith(TaskExpiryValidator::validateTimeout);
    // The script must return a Duration, and an empty script is the default, meaning no expiry.
    return (UiScriptEditorModel) create.scriptEditor(get, set, configurator.scriptModel
            .setRequiredReturnType(IIvyScriptClassRepository::getDurationClass)).
            withDefaultValue("")
            .withValidator(validate);
  }

  private UiComboModel<PID> createErrorCodeModel()
  {
    Supplier<PID> get = () -> configurator.getTask().expiryException().getTarget();
    // Whatever PID is chosen, it is always stored with the fixed error code IVY_EXPIRY_TASK.
    Consumer<PID> set = errorPID -> configurator.modifyTask(task -> task.expiryException(
            new ExceptionConfig(errorPID, ErrorCode.IVY_EXPIRY_TASK)));
    // The choices are captured once, at construction, from the error start events known at that
    // moment.
    List<PID> errors = errorsSupplier.get().stream().map(error -> error.getPid()).collect(Collectors.toList());
    // null at index 0 is the "no error" choice, and it matches the default value null.
    errors.add(0, null);
    BooleanSupplier enabler = ()-> !timeout.isDefault();
    Supplier<ValidationState> validate = () -> validator.validateWith(TaskExpiryValidator::validateErrorCode);
    return (UiComboModel<PID>) create.combo(get, set, errors).
            dependsOnValueOf(timeout).withEnabler(enabler)
              .withDefaultValue(null)
              .withDisplayTextProvider(pid -> getDisplayName(pid))
              .withValidator(validate);
  }

  private String getDisplayName(PID pid)
  {
    // The events are fetched again on each call. For the null choice, error.getPid().equals(null)
    // is false, so no event is found and "" is shown.
    Optional<ErrorStartEvent> optEvent = errorsSupplier.get().stream().filter(error -> error.getPid().equals(pid)).findFirst();
    if(!optEvent.isPresent())
    {
      return "";
    }
    ErrorStartEvent error = optEvent.get();
    // Produces text of the form "<root process name> -> <name and pid>".
    return error.getRootProcess().getName()+" -> "+error.format().optionalNameAndPid();
  }

  private ResponsibilityComposite.UiModel createResponsibleModel()
  {
    Supplier<Activator> get = () -> configurator.getTask().getExpiryActivator();
    Consumer<Activator> set = activator -> configurator.modifyTask(task -> task.setExpiryActivator(activator));
    List<Activator> types = getActivatorTypes();
    // The roles offered are those that the expiry configuration lists for the project.
    List<String> roles = configurator.getExpiry().getProjectRoles();
    BooleanSupplier enabler = ()-> !timeout.isDefault();
    Supplier<ValidationState> validate = () -> validator.validateWith(TaskExpiryValidator::validateResponsible);
    ResponsibilityComposite.UiModel uiModel = new ResponsibilityComposite.UiModel(get, set, types, roles, configurator.scriptModel);
    uiModel.dependsOnValueOf(timeout);
    uiModel.withEnabler(enabler);
    uiModel.withValidator(validate);
    return uiModel;
  }

  private PriorityComposite.UiModel createPriorityModel()
  {
    Supplier<IvyScriptExpression> get = () -> configurator.getTask().expiryPriority();
    // Only the raw expression text is stored in the task.
    Consumer<IvyScriptExpression> set = prio -> configurator.modifyTask(task -> task.setExpiryPriority(prio.getRawExpression()));
    PriorityComposite.UiModel model = new PriorityComposite.UiModel(get, set, configurator.scriptModel);
    Supplier<ValidationState> validate = () -> validator.validateWith(TaskExpiryValidator::validatePriority);
    model.withValidator(validate).dependsOnValueOf(timeout)
            .withEnabler(()-> !timeout.isDefault());
    return model;
  }

  private static List<Activator> getActivatorTypes()
  {
    // There is one template Activator for each allowed type, each built with an empty string.
    return Arrays.asList(ActivatorType.ROLE, ActivatorType.ROLE_FROM_ATTRIBUTE, ActivatorType.USER_FROM_ATTRIBUTE, ActivatorType.DELETE_TASK)
            .stream().map(type -> new Activator("", type)).collect(Collectors.toList());
  }

  /**
   * Reads the configurator's current expiry each time it is called, not a cached list.
   */
  private final Supplier<List<ErrorStartEvent>> errorsSupplier;

  private final TaskModifierConfigurator configurator;
}
