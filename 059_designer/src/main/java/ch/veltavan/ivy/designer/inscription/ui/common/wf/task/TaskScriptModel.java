/*
 * Exposes a task's script as one script editor model. The model reads and writes the script
 * through the configurator and validates it with TaskScriptValidator. It is registered with the
 * tab in the constructor, so bindTo can later attach it to an IvyScriptEditor.
 */
package ch.veltavan.ivy.designer.inscription.ui.common.wf.task;

import ch.veltavan.ivy.designer.inscription.ui.model.UiTabModel;
import ch.veltavan.ivy.designer.inscription.ui.model.validator.UiModelValidation;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.IvyScriptEditor;
import ch.veltavan.ivy.process.config.event.taskmodifier.TaskModifierConfigurator;
import ch.veltavan.ivy.process.config.event.taskmodifier.TaskScriptValidator;
import ch.veltavan.ivy.ui.model.IvyUiModelFactory;
import ch.veltavan.ivy.ui.model.UiScriptEditorModel;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;
import ch.veltavan.ui.model.validation.ValidationState;

import java.util.function.Consumer;
import java.util.function.Supplier;

public class TaskScriptModel
{
  private final IvyUiModelFactory create = new IvyUiModelFactory();
  private final TaskModifierConfigurator configurator;
  private final UiScriptEditorModel taskScript;
  private final UiModelValidation<TaskScriptValidator> validator;

  public TaskScriptModel(TaskModifierConfigurator configurator, UiTabModel tab)
  {
    this.configurator = configurator;
    this.validator = new UiModelValidation<>(result -> new TaskScriptValidator(configurator, result));

    taskScript = createTaskScriptModel();

    tab.addChild(taskScript);
  }

  public void bindTo(IvyScriptEditor editor)
  {
    var binder = new IvySwtBinder();
    binder.bind(taskScript).to(editor);
  }

  /**
   * Delegates to the editor model; the default value registered for it is the empty string.
   */
  public boolean isDefault()
  {
    return taskScript.isDefault();
  }

  private UiScriptEditorModel createTaskScriptModel()
  {
    Supplier<String> get = () -> configurator.getTask().getScript();
    // Writes go through modifyTask rather than changing the task object directly.
    Consumer<String> set = s -> configurator.modifyTask(t -> t.setScript(s));
    Supplier<ValidationState> validate = () -> validator.validateWith(TaskScriptValidator::validateScript);
    // Uses the configurator's postConstructModel as the script context, unlike the header editors,
    // which use scriptModel.
    return create.scriptEditor(get, set, configurator.postConstructModel)
      .withDefaultValue("")
      .withValidator(validate);
  }
}
