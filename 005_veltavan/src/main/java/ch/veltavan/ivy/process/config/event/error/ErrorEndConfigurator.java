/*
 * Configures an error end element with two script models from one builder. The cause model is
 * registered under "throws". The script model is registered under "code" and also offers the error
 * variable as input. toErrorThrower passes the cause model on for validating the error cause.
 */
package ch.veltavan.ivy.process.config.event.error;

import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.config.element.ElementConfiguratorContext;
import ch.veltavan.ivy.process.model.element.event.end.ErrorEnd;
import ch.veltavan.ivy.scripting.help.IvyScriptProcessVariableHelp;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.scripting.util.Variable;

public class ErrorEndConfigurator
    extends AbstractProxyElementConfigurator<ErrorEnd>
{
  public final IvyScriptInscriptionModel scriptModel;
  public final IvyScriptInscriptionModel causeModel;

  public ErrorEndConfigurator(ErrorEnd processElement, ElementConfiguratorContext ctx)
  {
    super(processElement, ctx);
    // Order matters here. causeModel is built before the error variable supplier is added to the
    // builder, and scriptModel is built after it.
    var builder = scriptModelBuilder();
    causeModel = builder.toModel();
    scriptModel = builder
            .additionalInputVariableSupplier(this::getBpmErrorVar)
            .toModel();
    scriptingImpl.put("throws", causeModel);
    scriptingImpl.put("code", scriptModel);
  }

  private Variable getBpmErrorVar()
  {
    return IvyScriptProcessVariables.ERROR.getVariable(getIvyScriptClassRepository(), IvyScriptProcessVariableHelp.HelpContext.DEFAULT);
  }

  public ErrorThrowerConfigurator toErrorThrower()
  {
    return new ErrorThrowerConfigurator(this, causeModel);
  }
}
