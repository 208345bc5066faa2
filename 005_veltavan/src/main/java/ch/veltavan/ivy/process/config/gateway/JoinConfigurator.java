/*
 * Builds the script model for a Join gateway and registers it as the element's output scripting.
 * The model has no default in variable. Its inputs come from VariableResolver, one per incoming
 * flow, all of the root process data type. toScriptConfigurator wraps the same model for
 * validation.
 */
package ch.veltavan.ivy.process.config.gateway;

import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.config.element.ElementConfiguratorContext;
import ch.veltavan.ivy.process.config.element.script.ScriptableOutputConfigurator;
import ch.veltavan.ivy.process.model.element.gateway.Join;

public class JoinConfigurator extends AbstractProxyElementConfigurator<Join> implements ScriptableOutputConfigurator.ConfigurableScriptOutput
{
  /**
   * Input variables are given as a supplier, so the incoming flow names are read when the supplier
   * runs, not when the field is set.
   */
  private final IvyScriptInscriptionModel scriptModel = scriptModelBuilder().
    useDefaultInVariable(false).
    addDefaultOutputVariables().
    additionalInputVariablesSuppliers(() -> new VariableResolver(this).getInputVariables()).
    toModel();

  public JoinConfigurator(Join processElement, ElementConfiguratorContext ctx)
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
