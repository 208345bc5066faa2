/*
 * Adapts a RequestStart to the four UI models the Trigger tab binds. The triggerable flag and the
 * attach-to-business-case setting are read from and written to the element, while responsibility
 * and delay go through a TaskModifierConfigurator taken from the element configurator. Validation
 * of responsibility and delay runs through one shared UiModelValidation, which builds a
 * TaskOptionsValidator for each check. All four models are added as children of the tab.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.start.request.trigger;

import ch.veltavan.ivy.designer.inscription.ui.common.wf.widget.ResponsibilityComposite;
import ch.veltavan.ivy.designer.inscription.ui.model.UiModel;
import ch.veltavan.ivy.designer.inscription.ui.model.validator.UiModelValidation;
import ch.veltavan.ivy.process.config.event.start.request.RequestStartConfigurator;
import ch.veltavan.ivy.process.config.event.taskmodifier.TaskModifierConfigurator;
import ch.veltavan.ivy.process.config.event.taskmodifier.TaskOptionsValidator;
import ch.veltavan.ivy.process.model.element.event.start.RequestStart;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.process.model.element.value.task.Activator;
import ch.veltavan.ivy.ui.model.UiScriptEditorModel;
import ch.veltavan.ui.model.UiCheckboxModel;
import ch.veltavan.ui.model.validation.ValidationState;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

public class TriggerTabUiModel extends UiModel<RequestStart, RequestStartConfigurator>
{
  public final UiCheckboxModel enabled;
  public final ResponsibilityComposite.UiModel responsible;
  public final UiCheckboxModel attachBusinessCase;
  public final UiScriptEditorModel delay;

  private UiModelValidation<TaskOptionsValidator> modelValidation;
  private final TaskModifierConfigurator taskConfigurator;

  TriggerTabUiModel(RequestStartConfigurator elementConfigurator)
  {
    super(elementConfigurator);
    // This must run before the validation factory and the create methods, because their lambdas
    // and the roles lookup use taskConfigurator.
    taskConfigurator = elementConfigurator.toTaskModifierConfigurator();
    modelValidation = new UiModelValidation<>(result -> new TaskOptionsValidator(taskConfigurator, result));

    // enabled has to be created before createResponsible runs, because that method declares a
    // dependency on the enabled field.
    enabled = createIsTriggerable();
    attachBusinessCase = createAttachBusinessCase();
    responsible = createResponsible();
    delay = createDelay();

    tab.addChild(enabled)
        .addChild(responsible)
        .addChild(attachBusinessCase)
        .addChild(delay);
  }

  private UiCheckboxModel createIsTriggerable()
  {
    // The getter and setter read model each time they run, so the checkbox always shows the
    // element's current value.
    Supplier<Boolean> get = () -> model.isTriggerable();
    Consumer<Boolean> set = triggerable -> model.setTriggerable(triggerable);
    return create()
        .checkbox(get, set)
        .withDefaultValue(Boolean.FALSE);
  }

  private ResponsibilityComposite.UiModel createResponsible()
  {
    Supplier<Activator> get = () -> taskConfigurator.getTask().getActivator();
    Consumer<Activator> set = activator -> taskConfigurator.modifyTask(task -> task.setActivator(activator));
    // The project roles are fetched once, when this model is built.
    List<String> roles = taskConfigurator.getExpiry().getProjectRoles();
    Supplier<ValidationState> validate = () -> modelValidation.validateWith(TaskOptionsValidator::validateResponsible);

    ResponsibilityComposite.UiModel uiModel = new ResponsibilityComposite.UiModel(get, set, roles, taskConfigurator.scriptModel);
    // Responsibility is declared dependent on the enabled checkbox, is validated by the
    // responsible check, and is visible only while the element is triggerable.
    uiModel.dependsOnValueOf(enabled)
        .withValidator(validate)
        .withVisibility(() -> model.isTriggerable());
    return uiModel;
  }

  private UiCheckboxModel createAttachBusinessCase()
  {
    Supplier<Boolean> get = () -> model.getCaseConfig().shouldAttachToBusinessCase();
    // The flag is changed by deriving a new case config from the current one and storing the
    // result back with setCaseConfig.
    Consumer<Boolean> set = attach -> model.setCaseConfig(model.getCaseConfig().setAttachToBusinessCase(attach));
    return create()
        .checkbox(get, set)
        .withDefaultValue(Boolean.TRUE);
  }

  private UiScriptEditorModel createDelay()
  {
    // The delay is kept as raw IvyScript text. Writes go through modifyTask, like the activator.
    Supplier<String> get = () -> taskConfigurator.getTask().delay().getRawExpression();
    Consumer<String> set = script -> taskConfigurator.modifyTask(task -> task.setDelay(script));
    Supplier<ValidationState> validate = () -> modelValidation.validateWith(TaskOptionsValidator::validateDelay);

    return create()
        .scriptEditor(get, set, taskConfigurator.scriptModel)
        .withDefaultValue(IvyScriptExpression.EMPTY.getRawExpression())
        .withValidator(validate);
  }
}
