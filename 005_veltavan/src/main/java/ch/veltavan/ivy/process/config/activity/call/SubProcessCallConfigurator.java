/*
 * Configures a sub process call element. It exposes two script models, one for mapping call
 * parameters and one for mapping results back. Their variables are derived from the callable start
 * that the call target resolves to. The parameter and result variables are cached per call target,
 * and the called start's description is appended to them. The configurator also hands out a
 * process call configurator restricted to CallSubStart events, and a scriptable output
 * configurator over the output model.
 */
package ch.veltavan.ivy.process.config.activity.call;

import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.config.element.ElementConfiguratorContext;
import ch.veltavan.ivy.process.config.element.script.ScriptableOutputConfigurator;
import ch.veltavan.ivy.process.config.event.start.CallSignatureConverter;
import ch.veltavan.ivy.process.config.event.start.ParamVarProvider;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.model.element.activity.SubProcessCall;
import ch.veltavan.ivy.process.model.element.activity.value.ProcessCallSignature;
import ch.veltavan.ivy.process.model.element.event.start.CallSubStart;
import ch.veltavan.ivy.process.model.element.event.start.CallableStartEvent;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.scripting.help.IvyScriptProcessVariableHelp;
import ch.veltavan.ivy.scripting.util.Variable;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

public class SubProcessCallConfigurator extends AbstractProxyElementConfigurator<SubProcessCall> implements
        ParamVarProvider, ProcessCallConfigurator.ConfigurableProcessCall, ScriptableOutputConfigurator.ConfigurableScriptOutput
{
  private final IvyScriptInscriptionModel callModel;
  private final IvyScriptInscriptionModel outputModel;

  /**
   * Caches keyed by call target. Entries are never removed, so changing the target adds a key
   * rather than replacing one.
   */
  private final Map<ProcessCallSignature, Variable> varCache = new HashMap<>();
  private final Map<ProcessCallSignature, Variable> paramCache = new HashMap<>();

  public SubProcessCallConfigurator(SubProcessCall processElement, ElementConfiguratorContext ctx)
  {
    super(processElement, ctx);

    // The call model supplies the parameter variable as an output variable. The output model gets
    // the default outputs plus the result variable as an input.
    this.callModel = scriptModelBuilder()
            .outputVariablesSupplier(this::getParamVars)
            .toModel();
    this.outputModel = scriptModelBuilder()
            .addDefaultOutputVariables()
            .additionalInputVariablesSuppliers(this::getResultVars)
            .toModel();

    this.scriptingImpl.put("call", callModel);
    this.scriptingImpl.put("output", outputModel);
  }

  @Override
  public Variable getParamVariable()
  {
    return paramCache.computeIfAbsent(processElement.getCallTarget(), this::evaluateParamVar);
  }

  private Variable evaluateParamVar(ProcessCallSignature signature)
  {
    Optional<CallableStartEvent> subStart = CallTargetResolver.resolveStartOf(project, signature);
    // An unresolved target falls back to CallSignature.EMPTY, so a parameter variable is still
    // built.
    CallSignature callSignature = subStart.map(CallableStartEvent::getSignature).orElse(CallSignature.EMPTY);
    Variable param = createSignatureConverter(callSignature).toParamVariable();
    return addSubProcessDescription(subStart, param);
  }

  public List<Variable> getResultVars()
  {
    // HashMap.computeIfAbsent stores nothing for a null result, so an unresolved target is
    // evaluated again on each call and gives an empty list.
    Variable result = varCache.computeIfAbsent(processElement.getCallTarget(), this::evaluateResultVar);
    if (result == null)
    {
      return Collections.emptyList();
    }
    return Collections.singletonList(result);
  }

  public List<Variable> getParamVars()
  {
    return Collections.singletonList(getParamVariable());
  }

  private Variable evaluateResultVar(ProcessCallSignature signature)
  {
    // No start means no result variable, unlike the parameter side, which falls back to an empty
    // signature.
    Optional<CallableStartEvent> start = CallTargetResolver.resolveStartOf(project, signature);
    if (!start.isPresent())
    {
      return null;
    }
    
    CallSignature signatureWithReturn = start.get().getSignature();
    Variable result = createSignatureConverter(signatureWithReturn).toResultVariable();
    return addSubProcessDescription(start, result);
  }

  private CallSignatureConverter createSignatureConverter(CallSignature signatureWithReturn)
  {
    return new CallSignatureConverter(
            signatureWithReturn,
            getIvyScriptClassRepository(),
            IvyScriptProcessVariableHelp.HelpContext.CALLER);
  }

  private static Variable addSubProcessDescription(Optional<CallableStartEvent> start, Variable variable)
  {
    String description = start.map(BaseElement::getDescription).orElse(null);
    // A null or blank description leaves the variable unchanged.
    if (StringUtils.isBlank(description))
    {
      return variable;
    }
    // Otherwise the description is appended as an HTML block after a bold heading, giving a
    // variable built from the given one.
    description = "<br><br><b>Called sub process description:</b><br>" + description;
    return Variable.create(variable).withAdditionalDescription(description).toVariable();
  }

  private static boolean filterForStartMethod(CallableStartEvent event)
  {
    // Only CallSubStart events are offered as call targets for this element.
    return event instanceof CallSubStart;
  }
  
  @Override
  public ScriptableOutputConfigurator toScriptConfigurator()
  {
    return new ScriptableOutputConfigurator(this, outputModel);
  }
  
  @Override
  public ProcessCallConfigurator toProcessCallConfigurator()
  {
    // A new configurator is created on each call; it shares this element and the call model.
    return new ProcessCallConfigurator(this, callModel, SubProcessCallConfigurator::filterForStartMethod, ProcessKind.CALLABLE_SUB);
  }
}
