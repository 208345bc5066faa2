/*
 * Builds the script editing model for a Script process element and shares that one model with the
 * inherited proxy configurator and with any script output configurator that is later requested.
 */
package ch.veltavan.ivy.process.config.activity.script;

import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.config.element.ElementConfiguratorContext;
import ch.veltavan.ivy.process.config.element.script.ScriptableOutputConfigurator;
import ch.veltavan.ivy.process.model.element.activity.Script;

public class ScriptConfigurator
        extends AbstractProxyElementConfigurator<Script>
        implements ScriptableOutputConfigurator.ConfigurableScriptOutput
{
  public final IvyScriptInscriptionModel scriptModel;

  public ScriptConfigurator(Script processElement, ElementConfiguratorContext ctx)
  {
    super(processElement, ctx);
    // The model is built once, with the default output variables added, so every later user of
    // scriptModel sees the same instance.
    this.scriptModel = IvyScriptInscriptionModel.create(ctx.ivyScriptEngine(), processElement)
            .addDefaultOutputVariables()
            .toModel();
    scriptingImpl.putOutput(scriptModel);
  }

  @Override
  public ScriptableOutputConfigurator toScriptConfigurator()
  {
    // Each call makes a new wrapper, but every wrapper shares the model built in the constructor.
    return new ScriptableOutputConfigurator(this, scriptModel);
  }
}
