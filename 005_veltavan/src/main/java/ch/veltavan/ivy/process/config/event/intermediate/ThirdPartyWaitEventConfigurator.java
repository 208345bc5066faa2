/*
 * Configures a third-party wait event. The constructor derives two script models from one builder:
 * a plain one for the event id, timeout and user config, and an output model that adds default
 * output variables and a result variable. It then registers these models with the scripting map
 * under their keys. The script, Java bean, event id and expiry methods each build a new wrapper
 * around this element and one of those models, while the task modifier configurator is created
 * once and shared.
 */
package ch.veltavan.ivy.process.config.event.intermediate;

import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.process.config.activity.pi.bean.JavaBeanConfigurator;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.config.element.script.ScriptableOutputConfigurator;
import ch.veltavan.ivy.process.config.event.taskmodifier.TaskModifierConfigurator;
import ch.veltavan.ivy.process.model.element.event.intermediate.ThirdPartyWaitEvent;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.scripting.help.IvyScriptProcessVariableHelp;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.scripting.util.Variable;

public class ThirdPartyWaitEventConfigurator extends AbstractProxyElementConfigurator<ThirdPartyWaitEvent> implements
        ScriptableOutputConfigurator.ConfigurableScriptOutput, TaskModifierConfigurator.ConfigurableTaskModifier,
        EventExpiryConfigurator.ConfigurableEventExpiry, EventIdConfigurator.ConfigurableEventId
{
  private final IvyScriptInscriptionModel scriptModel;
  private final IvyScriptInscriptionModel outputModel;
  private final TaskModifierConfigurator taskModifierConfigurator;

  public ThirdPartyWaitEventConfigurator(Project project, ThirdPartyWaitEvent processElement)
  {
    super(project, processElement);
    var builder = scriptModelBuilder();
    // scriptModel is taken from the builder before the output additions are chained on, and the
    // same builder is passed afterwards to the task modifier factory.
    this.scriptModel = builder.toModel();
    // The result variable is passed as a supplier rather than a value, so its type is resolved
    // from the element's Java class when the model calls it.
    this.outputModel = builder.addDefaultOutputVariables().additionalInputVariableSupplier(this::getResultVar).toModel();
    this.taskModifierConfigurator = TaskModifierConfigurator.createIntermediateTaskCreator(this, builder);

    scriptingImpl.put("eventId", scriptModel);
    scriptingImpl.put("timeout", scriptModel);
    scriptingImpl.put("userConfig", scriptModel);
    scriptingImpl.putTask(taskModifierConfigurator);
    scriptingImpl.put("output", outputModel);
  }

  private Variable getResultVar()
  {
    var repo = getIvyScriptClassRepository();
    // If the bean class is empty, unknown or yields no result class, the result variable falls
    // back to the repository's Object type.
    var resultType = new JavaClassConverter(processElement.getJavaClass())
            .getResultObjectClass(repo).orElse(repo.getObjectClass());
    return IvyScriptProcessVariables.RESULT.getVariable(resultType, IvyScriptProcessVariableHelp.HelpContext.CALLER);
  }

  @Override
  public ScriptableOutputConfigurator toScriptConfigurator()
  {
    return new ScriptableOutputConfigurator(this, outputModel);
  }

  public JavaBeanConfigurator toJavaBeanConfigurator()
  {
    return new JavaBeanConfigurator(this, scriptModel);
  }

  @Override
  public EventIdConfigurator toEventConfigurator()
  {
    return new EventIdConfigurator(this, scriptModel);
  }

  @Override
  public EventExpiryConfigurator toExpiryConfigurator()
  {
    return new EventExpiryConfigurator(this, scriptModel);
  }

  @Override
  public TaskModifierConfigurator toTaskModifierConfigurator()
  {
    return this.taskModifierConfigurator;
  }

}
