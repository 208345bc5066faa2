/*
 * Configures a signal start event with a single output script model, which offers the default
 * output variables plus the signal event variable. It registers that model as the element's output
 * through putOutput, and toScriptConfigurator wraps the same model for output validation.
 */
package ch.veltavan.ivy.process.config.event.signal;

import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.config.element.ElementConfiguratorContext;
import ch.veltavan.ivy.process.config.element.script.ScriptableOutputConfigurator;
import ch.veltavan.ivy.process.model.element.event.start.SignalStartEvent;
import ch.veltavan.ivy.scripting.help.IvyScriptProcessVariableHelp;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.scripting.util.Variable;

public class SignalStartEventConfigurator extends AbstractProxyElementConfigurator<SignalStartEvent>
        implements ScriptableOutputConfigurator.ConfigurableScriptOutput
{

  private final IvyScriptInscriptionModel outputModel;

  public SignalStartEventConfigurator(SignalStartEvent processElement, ElementConfiguratorContext ctx)
  {
    super(processElement, ctx);
    this.outputModel = scriptModelBuilder().addDefaultOutputVariables().additionalInputVariableSupplier(this::getSignalVar).toModel();
    scriptingImpl.putOutput(outputModel);
  }

  @SuppressWarnings("deprecation")
  private Variable getSignalVar()
  {
    // Returns the signal event variable with the default help context, resolved through the
    // process's class repository. The deprecation warning from this call is suppressed on the
    // method.
    return IvyScriptProcessVariables.SIGNAL_EVENT.getVariable(getIvyScriptClassRepository(), IvyScriptProcessVariableHelp.HelpContext.DEFAULT);
  }

  @Override
  public ScriptableOutputConfigurator toScriptConfigurator()
  {
    return new ScriptableOutputConfigurator(this, this.outputModel);
  }

}
