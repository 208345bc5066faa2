/*
 * Holds the two UI models of the task options tab: a checkbox for skipping the task list and a
 * script editor for the expiry delay. Both read and write the configurator's task. The constructor
 * builds them and registers them on the tab, and bindTo later connects them to an
 * OptionsComposite's checkbox and delay editor.
 */
package ch.veltavan.ivy.designer.inscription.ui.common.wf.widget;

import ch.veltavan.ivy.designer.inscription.ui.model.UiTabModel;
import ch.veltavan.ivy.designer.inscription.ui.model.validator.UiModelValidation;
import ch.veltavan.ivy.process.config.event.taskmodifier.TaskModifierConfigurator;
import ch.veltavan.ivy.process.config.event.taskmodifier.TaskOptionsValidator;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.ui.model.IvyUiModelFactory;
import ch.veltavan.ivy.ui.model.UiScriptEditorModel;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;
import ch.veltavan.ui.model.UiCheckboxModel;
import ch.veltavan.ui.model.validation.ValidationState;

import java.util.function.Consumer;
import java.util.function.Supplier;

public class TaskOptionsModel
{
  public final UiCheckboxModel skipTaskList;
  public final UiScriptEditorModel expiryDelay;

  private final IvyUiModelFactory create = new IvyUiModelFactory();
  private final UiModelValidation<TaskOptionsValidator> validator;
  private final TaskModifierConfigurator configurator;

  public void bindTo(OptionsComposite parent)
  {
    var binder = new IvySwtBinder();

    binder.bind(skipTaskList).to(parent.skipCheckbox);
    binder.bind(expiryDelay).to(parent.delayEditor);
  }

  public TaskOptionsModel(TaskModifierConfigurator configurator, UiTabModel tab)
  {
    // The configurator must be set before the models are built, because createDelayModel reads its
    // script model right away.
    this.configurator = configurator;
    // The validator builds a TaskOptionsValidator over the configurator, and the delay model's
    // validate supplier reads this field only when validation runs.
    this.validator = new UiModelValidation<>(v -> new TaskOptionsValidator(configurator, v));
    this.skipTaskList = createSkipTaskListModel();
    this.expiryDelay = createDelayModel();

    tab.addChild(skipTaskList)
            .addChild(expiryDelay);
  }

  private UiCheckboxModel createSkipTaskListModel()
  {
    Supplier<Boolean> get = () -> configurator.getTask().isTaskListSkipped();
    Consumer<Boolean> set = (b) -> configurator.modifyTask(t -> t.taskListSkipped(b));
    return create.checkbox(get, set);
  }

  private UiScriptEditorModel createDelayModel()
  {
    Supplier<String> get = () -> configurator.getTask().delay().getRawExpression();
    // Each edit stores the raw delay text on the task through modifyTask; the getter reads the raw
    // expression back.
    Consumer<String> set = (code) -> configurator.modifyTask(t -> t.setDelay(code));
    Supplier<ValidationState> validate = () -> validator.validateWith(TaskOptionsValidator::validateDelay);
    // Delay scripts must produce a Duration; empty text is the default, and validateDelay decides
    // the validation state.
    return create.scriptEditor(get, set, configurator.scriptModel.setRequiredReturnType(IIvyScriptClassRepository::getDurationClass))
            .withDefaultValue("")
            .withValidator(validate);
  }

  /**
   * True only when both the delay and the checkbox hold their defaults.
   */
  public boolean isDefault()
  {
    if (expiryDelay.isDefault() && skipTaskList.isDefault())
    {
      return true;
    }
    return false;
  }

}
