/*
 * Configures a dialog-call element by building the IvyScript models for its parameter call and its
 * output. Variables for both come from TargetDialogScripting for the target dialog. Both models
 * are registered under "call" and "output" and reused by the call and output configurators this
 * class hands out.
 */
package ch.veltavan.ivy.process.config.activity.call.dialog;

import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.config.element.ElementConfiguratorContext;
import ch.veltavan.ivy.process.config.element.script.ScriptableOutputConfigurator;
import ch.veltavan.ivy.process.model.element.activity.DialogCall;

import java.util.Collections;

public class DialogCallConfigurator extends AbstractProxyElementConfigurator<DialogCall>
      implements CallConfigurator.ConfigurableCall, ScriptableOutputConfigurator.ConfigurableScriptOutput
{
  private final IvyScriptInscriptionModel callModel;
  private final IvyScriptInscriptionModel outputModel;

  public DialogCallConfigurator(DialogCall processElement, ElementConfiguratorContext ctx)
  {
    super(processElement, ctx);

    var dialogScripting = new TargetDialogScripting(this);
    IvyScriptInscriptionModel.Builder callScript = scriptModelBuilder();
    // The call model exposes the target dialog's parameters as output variables that the mappings
    // assign.
    callScript.outputVariablesSupplier(dialogScripting.getParamSupplier());
    callModel = callScript.toModel();

    IvyScriptInscriptionModel.Builder scriptBuilder = scriptModelBuilder().addDefaultOutputVariables();
    // Output scripts get the default output variables plus the dialog's result variables as extra
    // input.
    scriptBuilder.additionalInputVariablesSuppliers(dialogScripting.getResultSupplier());
    outputModel = scriptBuilder.toModel();

    scriptingImpl.put("call", callModel);
    scriptingImpl.put("output", outputModel);
  }

  @Override
  public ScriptableOutputConfigurator toScriptConfigurator()
  {
    return new ScriptableOutputConfigurator(this, outputModel);
  }

  @Override
  public CallConfigurator toCallConfigurator()
  {
    // Each call creates a new CallConfigurator that allows JSF as the only view technology.
    return new CallConfigurator(this, callModel, Collections.singletonList("JSF"));
  }
}
