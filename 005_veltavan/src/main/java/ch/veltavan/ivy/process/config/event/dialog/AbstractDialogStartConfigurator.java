/*
 * Shared base for dialog start elements, which builds two script models from the element's call
 * signature. The parameter model adds the signature's input parameter as an extra input variable.
 * The result model's only output variable is the signature's result variable. The help context
 * passed in by subclasses chooses the variable help, and findVariablesForAspect returns the
 * matching model's variables by aspect name. The result and parameter configurators share these
 * models and the signature access.
 */
package ch.veltavan.ivy.process.config.event.dialog;

import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.config.event.start.CallSignatureConverter;
import ch.veltavan.ivy.process.config.event.start.InputParamConfigurator;
import ch.veltavan.ivy.process.config.event.start.ResultConfigurator;
import ch.veltavan.ivy.process.config.event.start.SignatureAccess;
import ch.veltavan.ivy.process.model.element.event.start.dialog.DialogStart;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.scripting.help.IvyScriptProcessVariableHelp.HelpContext;
import ch.veltavan.ivy.scripting.util.Variable;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractDialogStartConfigurator<T extends DialogStart> extends AbstractProxyElementConfigurator<T>
        implements ResultConfigurator.ConfigurableResult, InputParamConfigurator.ConfigurableInputParams
{
  public final IvyScriptInscriptionModel resultModel;
  public final IvyScriptInscriptionModel paramModel;
  public final SignatureAccess signature;

  /**
   * Keyed by signature value, so a changed signature gets a new entry while entries for old
   * signatures stay in the map.
   */
  private final Map<CallSignature, Variable> paramCache = new HashMap<>();
  private final HelpContext helpContext;

  public AbstractDialogStartConfigurator(IIvyProject project, T start, HelpContext helpContext)
  {
    super(project, start);
    this.helpContext = helpContext;
    // The supplier is a method reference, so the parameter variable is worked out when the builder
    // calls it, not here.
    var scriptBuilder = scriptModelBuilder()
            .additionalInputVariableSupplier(this::getParamVariable);
    this.paramModel = scriptBuilder.addDefaultOutputVariables().toModel();

    this.resultModel = scriptModelBuilder()
            .outputVariablesSupplier(() -> Collections.singletonList(getResultVariable()))
            .useDefaultInVariable(helpContext == HelpContext.CALLEE ? HelpContext.CALLEE_RESULT_MAPPING : helpContext)
            .toModel();
    // Both getParamVariable and getResultVariable dereference signature, so they fail if called
    // before this assignment.
    this.signature = new SignatureAccess(start);
  }

  @Override
  public List<Variable> findVariablesForAspect(String aspectName)
  {
    // Input-side aspects get the parameter model's variables, output-side aspects get the result
    // model's, and any other name, null included, gets an empty list.
    if (Arrays.asList(Aspects.USER_DIALOG_METHOD_IN_PARAMETER_DECL,
            Aspects.USER_DIALOG_METHOD_IN_PARAMETER_MAP_ACTION, Aspects.USER_DIALOG_IN_ACTION_CODE).contains(aspectName))
    {
      return paramModel.getVariables();
    }
    else if (Arrays.asList(Aspects.USER_DIALOG_METHOD_OUT_PARAMETER_DECL,
            Aspects.USER_DIALOG_METHOD_OUT_PARAMETER_MAP_ACTION, Aspects.USER_DIALOG_OUT_ACTION_CODE).contains(aspectName))
    {
      return resultModel.getVariables();
    }
    return Collections.emptyList();
  }

  public Variable getResultVariable()
  {
    return getSignatureConverter().toResultVariable();
  }

  public Variable getParamVariable()
  {
    // The converter runs only the first time a given signature is seen; later calls with an equal
    // signature reuse the cached variable.
    return paramCache.computeIfAbsent(signature.get(), sign ->
            new CallSignatureConverter(sign, getIvyScriptClassRepository(), helpContext).toParamVariable());
  }

  private CallSignatureConverter getSignatureConverter()
  {
    // Unlike the parameter variable, the result variable is not cached; a converter is built anew
    // on every call.
    return new CallSignatureConverter(signature.get(), getIvyScriptClassRepository(), helpContext);
  }

  @Override
  public ResultConfigurator toResultConfigurator()
  {
    return new ResultConfigurator(this, resultModel, signature);
  }

  @Override
  public InputParamConfigurator toInputParamConfigurator()
  {
    return new InputParamConfigurator(this, paramModel, signature);
  }

}
