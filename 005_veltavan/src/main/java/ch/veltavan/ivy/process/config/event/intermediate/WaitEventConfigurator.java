/*
 * Configures a wait (intermediate) event. It builds the IvyScript models for its script fields and
 * registers each one under a field key in scriptingImpl. It then hands these models to smaller
 * configurators for the Java bean, event ID, expiry, task modifier and script output, and the
 * validators work on those. The event ID, timeout and user config fields share one plain model.
 * The output field gets a model that also offers the default output variables and, when the bean
 * class declares one, a result variable.
 */
package ch.veltavan.ivy.process.config.event.intermediate;

import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.process.config.activity.pi.bean.JavaBeanConfigurator;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.config.element.ElementConfiguratorContext;
import ch.veltavan.ivy.process.config.element.script.ScriptableOutputConfigurator;
import ch.veltavan.ivy.process.config.event.taskmodifier.TaskModifierConfigurator;
import ch.veltavan.ivy.process.model.element.event.intermediate.WaitEvent;
import ch.veltavan.ivy.scripting.help.IvyScriptProcessVariableHelp;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.scripting.util.Variable;

import java.util.Collections;
import java.util.List;

public class WaitEventConfigurator extends AbstractProxyElementConfigurator<WaitEvent>
        implements ScriptableOutputConfigurator.ConfigurableScriptOutput, TaskModifierConfigurator.ConfigurableTaskModifier,
        EventExpiryConfigurator.ConfigurableEventExpiry, EventIdConfigurator.ConfigurableEventId
{

  private final IvyScriptInscriptionModel scriptModel;
  private final IvyScriptInscriptionModel outputModel;
  private final TaskModifierConfigurator taskModifierConfigurator;

  public WaitEventConfigurator(WaitEvent processElement, ElementConfiguratorContext ctx)
  {
    super(processElement, ctx);
    // scriptModel is taken from the builder before the output variables and the result supplier
    // are added.
    var builder = scriptModelBuilder();
    this.scriptModel = builder.toModel();
    this.outputModel = builder
            .addDefaultOutputVariables()
            .additionalInputVariablesSuppliers(this::getResultVars)
            .toModel();
    this.taskModifierConfigurator = TaskModifierConfigurator.createIntermediateTaskCreator(this, builder);

    scriptingImpl.put("eventId", scriptModel);
    scriptingImpl.put("timeout", scriptModel);
    scriptingImpl.put("userConfig", scriptModel);
    // Task fields are registered through putTask with the task modifier configurator rather than a
    // single model.
    scriptingImpl.putTask(this.taskModifierConfigurator);
    scriptingImpl.put("output", outputModel);
  }

  /** The result variable of the event bean, if its class declares a result object. */
  private List<Variable> getResultVars()
  {
    // Converts the element's Java class, asks it for its result object class through the class
    // repository, and wraps that type in a one-element list holding the RESULT variable with
    // CALLER help. With no result class the list is empty.
    return new JavaClassConverter(processElement.getJavaClass())
            .getResultObjectClass(getIvyScriptClassRepository())
            .map(type -> Collections.singletonList(
                    IvyScriptProcessVariables.RESULT.getVariable(type, IvyScriptProcessVariableHelp.HelpContext.CALLER)))
            .orElse(Collections.emptyList());
  }

  @Override
  public ScriptableOutputConfigurator toScriptConfigurator()
  {
    return new ScriptableOutputConfigurator(this, this.outputModel);
  }

  public JavaBeanConfigurator toJavaBeanConfigurator()
  {
    // This is not an interface override; the Java bean configurator shares the plain script model
    // with the event ID and expiry fields.
    return new JavaBeanConfigurator(this, this.scriptModel);
  }

  @Override
  public EventIdConfigurator toEventConfigurator()
  {
    return new EventIdConfigurator(this, this.scriptModel);
  }

  @Override
  public EventExpiryConfigurator toExpiryConfigurator()
  {
    return new EventExpiryConfigurator(this, this.scriptModel);
  }

  @Override
  public TaskModifierConfigurator toTaskModifierConfigurator()
  {
    // Unlike the other to... methods, which build a new configurator on each call, this returns
    // the single instance created in the constructor.
    return this.taskModifierConfigurator;
  }

}
