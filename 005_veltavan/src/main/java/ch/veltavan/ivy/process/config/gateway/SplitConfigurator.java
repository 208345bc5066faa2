/*
 * Builds the script model for a Split gateway and registers it as the element's output scripting.
 * Besides the default outputs, the model gets one output variable per outgoing flow from
 * VariableResolver.
 */
package ch.veltavan.ivy.process.config.gateway;

import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.config.element.ElementConfiguratorContext;
import ch.veltavan.ivy.process.config.element.script.ScriptableOutputConfigurator;
import ch.veltavan.ivy.process.model.element.gateway.Split;

public class SplitConfigurator extends AbstractProxyElementConfigurator<Split> implements ScriptableOutputConfigurator.ConfigurableScriptOutput
{
  /**
   * Output variables are given as a supplier, so the outgoing flow names are read when it runs.
   */
  private final IvyScriptInscriptionModel scriptModel = scriptModelBuilder().
    addDefaultOutputVariables().
    outputVariablesSupplier(() -> new VariableResolver(this).getOutputVariables()).
    toModel();

  public SplitConfigurator(Split processElement, ElementConfiguratorContext ctx)
  {
    super(processElement, ctx);
    // Registers the model after super() has set up scriptingImpl.
    scriptingImpl.putOutput(scriptModel);
  }

  @Override
  public ScriptableOutputConfigurator toScriptConfigurator()
  {
    return new ScriptableOutputConfigurator(this, scriptModel);
  }
}
