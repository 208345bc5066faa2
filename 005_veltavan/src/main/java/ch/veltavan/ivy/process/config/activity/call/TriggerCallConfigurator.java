/*
 * Configures a trigger-call element by building two IvyScript inscription models and handing them
 * to the shared call and output configurators. The "call" model offers the parameter variable
 * derived from the called start's signature as output. The "output" model gets the default output
 * variables, plus the triggered-task variable as input when the call target has a signature. Both
 * models are built once in the constructor and registered in scriptingImpl. getParamVars and
 * supplyTaskVariable are passed in as suppliers rather than evaluated at construction.
 */
package ch.veltavan.ivy.process.config.activity.call;

import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.config.element.ElementConfiguratorContext;
import ch.veltavan.ivy.process.config.element.script.ScriptableOutputConfigurator;
import ch.veltavan.ivy.process.config.event.start.CallSignatureConverter;
import ch.veltavan.ivy.process.config.event.start.ParamVarProvider;
import ch.veltavan.ivy.process.model.element.activity.TriggerCall;
import ch.veltavan.ivy.process.model.element.activity.value.ProcessCallSignature;
import ch.veltavan.ivy.process.model.element.event.start.CallableStartEvent;
import ch.veltavan.ivy.process.model.element.event.start.RequestStart;
import ch.veltavan.ivy.scripting.help.IvyScriptProcessVariableHelp;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.scripting.util.Variable;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TriggerCallConfigurator
      extends AbstractProxyElementConfigurator<TriggerCall>
      implements ParamVarProvider, ProcessCallConfigurator.ConfigurableProcessCall, ScriptableOutputConfigurator.ConfigurableScriptOutput
{
  private final IvyScriptInscriptionModel callModel;
  private final IvyScriptInscriptionModel outputModel;
  /**
   * Caches one param variable per call target. Entries are only ever added, so an unresolved
   * target keeps its Object-typed fallback for as long as this configurator lives.
   */
  private final Map<ProcessCallSignature, Variable> paramCache = new HashMap<>();

  public TriggerCallConfigurator(TriggerCall processElement, ElementConfiguratorContext ctx)
  {
    super(processElement, ctx);

    callModel = scriptModelBuilder()
            .outputVariablesSupplier(this::getParamVars)
            .toModel();

    outputModel = scriptModelBuilder()
            .addDefaultOutputVariables()
            .additionalInputVariablesSuppliers(this::supplyTaskVariable)
            .toModel();

    scriptingImpl.put("call", callModel);
    scriptingImpl.put("output", outputModel);
  }

  @Override
  public Variable getParamVariable()
  {
    // Resolves the start event of the call target at most once per target.
    return paramCache.computeIfAbsent(processElement.getCallTarget(), target -> {
      var start = CallTargetResolver.resolveStartOf(project, target);
      if (start.isEmpty())
      {
        // A start that can't be found yields a plain "param" variable typed as Object instead of
        // an error.
        return new Variable("param", getIvyScriptClassRepository().getObjectClass());
      }
      // The converter turns the start's signature into the param variable, using the caller help
      // context.
      return new CallSignatureConverter(start.get().getSignature(), getIvyScriptClassRepository(),
              IvyScriptProcessVariableHelp.HelpContext.CALLER)
              .toParamVariable();
    });
  }

  public List<Variable> getParamVars()
  {
    return Collections.singletonList(getParamVariable());
  }

  /**
   * The task variable is offered to output scripts only when the call target has a signature. With
   * an empty signature the output model gets no extra input.
   */
  private List<Variable> supplyTaskVariable()
  {
    if (getElement().getCallTarget().getSignature().isEmpty())
    {
      return Collections.emptyList();
    }
    return Collections.singletonList(getTaskVariable());
  }

  public Variable getTaskVariable()
  {
    return IvyScriptProcessVariables.TRIGGERED_TASK.getVariable(getIvyScriptClassRepository(),
            IvyScriptProcessVariableHelp.HelpContext.CALLER);
  }

  /**
   * Only request starts that are marked triggerable pass, so the call configurator lists no other
   * start kinds for this element.
   */
  private boolean filterForStartMethod(CallableStartEvent event)
  {
    if (event instanceof RequestStart && ((RequestStart)event).isTriggerable())
    {
      return true;
    }
    return false;
  }

  /**
   * Output editing and validation both use the same outputModel instance that is registered under
   * "output".
   */
  @Override
  public ScriptableOutputConfigurator toScriptConfigurator()
  {
    return new ScriptableOutputConfigurator(this, outputModel);
  }

  @Override
  public TriggerProcessCallConfigurator toProcessCallConfigurator()
  {
    return new TriggerProcessCallConfigurator(this, callModel, this::filterForStartMethod);
  }
}
