/*
 * Configures a task switch event by building scripting models that offer "in1", typed as the root
 * process's data class, in place of the default in variable. The task modifier, the output script,
 * the page modifier and the case modifier draw on these models, which are registered with
 * scriptingImpl under their keys. The to-methods give TaskSwitchEventValidator its configurators.
 * The task modifier is created once and shared, while the other configurators are created anew on
 * each call.
 */
package ch.veltavan.ivy.process.config.event.taskmodifier;

import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.config.element.ElementConfiguratorContext;
import ch.veltavan.ivy.process.config.element.casemodifier.CaseModifierConfigurator;
import ch.veltavan.ivy.process.config.element.casemodifier.CaseModifierConfigurator.ConfigurableCaseModifier;
import ch.veltavan.ivy.process.config.element.script.ScriptableOutputConfigurator;
import ch.veltavan.ivy.process.config.element.script.ScriptableOutputConfigurator.ConfigurableScriptOutput;
import ch.veltavan.ivy.process.config.event.end.PageModifierConfigurator;
import ch.veltavan.ivy.process.config.event.end.PageModifierConfigurator.PageConfigurer;
import ch.veltavan.ivy.process.config.event.taskmodifier.TaskModifierConfigurator.ConfigurableTaskModifier;
import ch.veltavan.ivy.process.model.element.event.intermediate.TaskSwitchEvent;
import ch.veltavan.ivy.scripting.util.Variable;

public class TaskSwitchEventConfigurator extends AbstractProxyElementConfigurator<TaskSwitchEvent>
  implements PageConfigurer, ConfigurableScriptOutput, ConfigurableCaseModifier, ConfigurableTaskModifier
{
  private final TaskModifierConfigurator taskModifier;
  public final IvyScriptInscriptionModel scriptModel;
  private final IvyScriptInscriptionModel caseModel;

  public TaskSwitchEventConfigurator(TaskSwitchEvent processElement, ElementConfiguratorContext ctx)
  {
    super(processElement, ctx);

    // This builder is kept apart from the one below, so the task modifier's model never gets the
    // default output variables.
    var taskScript = scriptModelBuilder()
      .useDefaultInVariable(false)
      .additionalInputVariableSupplier(this::getInVariable);
    this.taskModifier = TaskModifierConfigurator.createSingleTaskCreator(this, taskScript);

    var scriptBuilder = scriptModelBuilder()
      .useDefaultInVariable(false)
      .additionalInputVariableSupplier(this::getInVariable);
    // caseModel is built before addDefaultOutputVariables is called on the builder, so case
    // scripts see in1 but no output variables. scriptModel, from the same builder, gets them
    // afterwards.
    this.caseModel = scriptBuilder.toModel();

    this.scriptModel = scriptBuilder.addDefaultOutputVariables().toModel();
    // The output and page modifier configurators share this model.
    scriptingImpl.put("output", scriptModel);
    scriptingImpl.putTask(taskModifier);
    scriptingImpl.put("case", caseModel);
  }

  private Variable getInVariable()
  {
    // The data class is looked up through the IvyScript class repository from the raw type name on
    // each call rather than cached.
    var in1Type = getIvyScriptClassRepository().getIvyClassForName(this.processElement.getRootProcess().getDataType().getRawType());
    return new Variable("in1", in1Type);
  }

  @Override
  public CaseModifierConfigurator toCaseModifierConfigurator()
  {
    return new CaseModifierConfigurator(this, caseModel);
  }

  @Override
  public TaskModifierConfigurator toTaskModifierConfigurator()
  {
    return taskModifier;
  }

  @Override
  public ScriptableOutputConfigurator toScriptConfigurator()
  {
    return new ScriptableOutputConfigurator(this, scriptModel);
  }

  @Override
  public PageModifierConfigurator toPageModifierConfigurator()
  {
    return new PageModifierConfigurator(this, scriptModel);
  }

}
