/*
 * Configures a RequestStart element. Its script models are registered in scriptingImpl under
 * "input", "case" and "request", together with the task modifier, and are handed to the section
 * configurators. All models except initModel get the call signature's parameter variable as extra
 * input. That variable is supplied lazily through getParamVariable and cached per signature. The
 * task modifier is built once, while the input, case and request configurators are created anew on
 * each call.
 */
package ch.veltavan.ivy.process.config.event.start.request;

import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.config.element.ElementConfiguratorContext;
import ch.veltavan.ivy.process.config.element.casemodifier.CaseModifierConfigurator;
import ch.veltavan.ivy.process.config.event.start.CallSignatureConverter;
import ch.veltavan.ivy.process.config.event.start.InputParamConfigurator;
import ch.veltavan.ivy.process.config.event.taskmodifier.TaskModifierConfigurator;
import ch.veltavan.ivy.process.model.element.event.start.RequestStart;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.scripting.help.IvyScriptProcessVariableHelp;
import ch.veltavan.ivy.scripting.util.Variable;

import java.util.HashMap;
import java.util.Map;

public class RequestStartConfigurator extends AbstractProxyElementConfigurator<RequestStart>
 implements InputParamConfigurator.ConfigurableInputParams,
    TaskModifierConfigurator.ConfigurableTaskModifier,
    CaseModifierConfigurator.ConfigurableCaseModifier
{

  private final TaskModifierConfigurator taskModifier;
  public final IvyScriptInscriptionModel initModel;
  private final IvyScriptInscriptionModel scriptModel;
  private final IvyScriptInscriptionModel paramModel;

  /**
   * Keyed by the element's signature at the time of lookup. A changed signature creates a new
   * entry, and earlier entries stay in the map.
   */
  private final Map<CallSignature, Variable> paramCache = new HashMap<>();

  public RequestStartConfigurator(RequestStart processElement, ElementConfiguratorContext ctx)
  {
    super(processElement, ctx);

    // The task modifier gets its own builder that also supplies the parameter variable, and it is
    // created as a single task creator.
    this.taskModifier = TaskModifierConfigurator.createSingleTaskCreator(this,
            scriptModelBuilder().additionalInputVariableSupplier(this::getParamVariable));

    // Order matters. initModel is taken before the parameter supplier is added. scriptModel is
    // taken after it. paramModel is taken after default output variables are added as well.
    var scriptBuilder = scriptModelBuilder();
    this.initModel = scriptBuilder.toModel();

    scriptBuilder = scriptBuilder.additionalInputVariableSupplier(this::getParamVariable);
    this.scriptModel = scriptBuilder.toModel();
    this.paramModel = scriptBuilder.addDefaultOutputVariables().toModel();
    // "input" maps to paramModel, the same model toInputParamConfigurator passes on.
    scriptingImpl.put("input", paramModel);

    scriptingImpl.putTask(taskModifier);
    scriptingImpl.put("case", scriptModel);
    scriptingImpl.put("request", initModel);
  }

  /**
   * Example: the first call with signature S converts S through CallSignatureConverter with the
   * CALLEE help context. Later calls while the signature still equals S return the cached
   * Variable.
   */
  public Variable getParamVariable()
  {
    return paramCache.computeIfAbsent(
            processElement.getSignature(),
            signature ->
              new CallSignatureConverter(signature, getIvyScriptClassRepository(), IvyScriptProcessVariableHelp.HelpContext.CALLEE).toParamVariable());
  }

  @Override
  public InputParamConfigurator toInputParamConfigurator()
  {
    // New configurator per call, always over paramModel.
    return new InputParamConfigurator(this, paramModel);
  }

  @Override
  public CaseModifierConfigurator toCaseModifierConfigurator()
  {
    // New configurator per call, over scriptModel, which includes the parameter variable but no
    // default output variables.
    return new CaseModifierConfigurator(this, scriptModel);
  }

  @Override
  public TaskModifierConfigurator toTaskModifierConfigurator()
  {
    // Returns the instance created in the constructor, the one registered with putTask.
    return taskModifier;
  }

  public RequestModifierConfigurator toRequestModifierConfigurator()
  {
    // Uses initModel, so request scripts are checked without the parameter variable.
    return new RequestModifierConfigurator(this, initModel);
  }
}
