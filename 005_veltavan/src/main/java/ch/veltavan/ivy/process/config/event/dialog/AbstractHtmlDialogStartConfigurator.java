/*
 * Shared base for dialog start configurators. It builds an input parameter script model and a
 * result script model from the start's call signature and registers them as input and result.
 * Subclasses choose the help context; CALLEE is swapped for CALLEE_RESULT_MAPPING on the result
 * model's in variable only. Signature reads go through a SignatureAccess, which is also passed on
 * to the input and result configurators.
 */
package ch.veltavan.ivy.process.config.event.dialog;

import static java.util.Collections.singletonList;

import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.config.element.ElementConfiguratorContext;
import ch.veltavan.ivy.process.config.event.start.CallSignatureConverter;
import ch.veltavan.ivy.process.config.event.start.InputParamConfigurator;
import ch.veltavan.ivy.process.config.event.start.ResultConfigurator;
import ch.veltavan.ivy.process.config.event.start.SignatureAccess;
import ch.veltavan.ivy.process.model.element.event.start.dialog.DialogStart;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.scripting.help.IvyScriptProcessVariableHelp.HelpContext;
import ch.veltavan.ivy.scripting.util.Variable;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractHtmlDialogStartConfigurator<T extends DialogStart> extends AbstractProxyElementConfigurator<T>
        implements ResultConfigurator.ConfigurableResult,
        InputParamConfigurator.ConfigurableInputParams {

  public final IvyScriptInscriptionModel resultModel;
  public final IvyScriptInscriptionModel paramModel;
  public final SignatureAccess signature;
  
  /**
   * Caches param variables per signature, so repeated lookups with an unchanged signature reuse
   * the converted variable instead of building a new converter.
   */
  private final Map<CallSignature, Variable> paramCache = new HashMap<>();
  private final HelpContext helpContext;

  public AbstractHtmlDialogStartConfigurator(T start, ElementConfiguratorContext ctx, HelpContext helpContext) {
    super(start, ctx);
    this.helpContext = helpContext;
    var scriptBuilder = scriptModelBuilder()
            .additionalInputVariableSupplier(this::getParamVariable);
    paramModel = scriptBuilder.addDefaultOutputVariables().toModel();
    resultModel = scriptModelBuilder()
            .outputVariablesSupplier(() -> singletonList(getResultVariable()))
            .useDefaultInVariable(helpContext==HelpContext.CALLEE ? HelpContext.CALLEE_RESULT_MAPPING : helpContext)
            .toModel();
    this.signature = new SignatureAccess(start);

    scriptingImpl.put("input", paramModel);
    scriptingImpl.put("result", resultModel);
  }

  public Variable getResultVariable() {
    return getSignatureConverter().toResultVariable();
  }

  public Variable getParamVariable() {
    return paramCache.computeIfAbsent(signature.get(),
            sign -> new CallSignatureConverter(sign, getIvyScriptClassRepository(), helpContext).toParamVariable());
  }

  /**
   * A new converter is built on each call, so the result variable is not cached the way the param
   * variable is.
   */
  private CallSignatureConverter getSignatureConverter() {
    return new CallSignatureConverter(signature.get(),
            getIvyScriptClassRepository(), helpContext);
  }

  @Override
  public ResultConfigurator toResultConfigurator() {
    // Both configurators receive the signature access in addition to the element and the model.
    return new ResultConfigurator(this, resultModel, signature);
  }

  @Override
  public InputParamConfigurator toInputParamConfigurator() {
    return new InputParamConfigurator(this, paramModel, signature);
  }
}
