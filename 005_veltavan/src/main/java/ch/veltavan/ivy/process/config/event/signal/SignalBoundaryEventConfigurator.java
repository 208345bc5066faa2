/*
 * Configures a signal boundary event. It builds an output script model that offers the default
 * output variables plus the signal event variable, and a plain model for the signal code. It
 * registers the two under the "output" and "signalCode" keys. The signal model is public because
 * the nested signal code validator checks macro scripts against it.
 */
package ch.veltavan.ivy.process.config.event.signal;

import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.config.element.ElementConfiguratorContext;
import ch.veltavan.ivy.process.config.element.script.ScriptableOutputConfigurator;
import ch.veltavan.ivy.process.model.element.event.boundary.SignalBoundaryEvent;
import ch.veltavan.ivy.scripting.help.IvyScriptProcessVariableHelp;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.scripting.util.Variable;

public class SignalBoundaryEventConfigurator extends AbstractProxyElementConfigurator<SignalBoundaryEvent>
        implements ScriptableOutputConfigurator.ConfigurableScriptOutput
{

  private final IvyScriptInscriptionModel outputModel;
  public final IvyScriptInscriptionModel signalModel;

  public SignalBoundaryEventConfigurator(SignalBoundaryEvent processElement, ElementConfiguratorContext ctx)
  {
    super(processElement, ctx);
    // The signal variable is supplied through getSignalVar; the signal code model below is built
    // without it.
    this.outputModel = scriptModelBuilder().addDefaultOutputVariables().additionalInputVariableSupplier(this::getSignalVar).toModel();
    this.signalModel = scriptModelBuilder().toModel();

    scriptingImpl.put("output", outputModel);
    scriptingImpl.put("signalCode", this.signalModel);
  }

  @SuppressWarnings("deprecation")
  private Variable getSignalVar()
  {
    // The deprecation warning raised by this call is suppressed on the method.
    return IvyScriptProcessVariables.SIGNAL_EVENT.getVariable(getIvyScriptClassRepository(), IvyScriptProcessVariableHelp.HelpContext.DEFAULT);
  }

  @Override
  public ScriptableOutputConfigurator toScriptConfigurator()
  {
    return new ScriptableOutputConfigurator(this, this.outputModel);
  }

}
