/*
 * Configures an error boundary event element. It builds one script model with the default output
 * variables plus the error variable as an extra input, and registers it as the element's output
 * script. The field initializer runs after the superclass constructor and before the constructor
 * body, so the model exists when putOutput registers it. Each call to toScriptConfigurator or
 * toErrorCatchConfigurator creates a new helper for the validators.
 */
package ch.veltavan.ivy.process.config.event.error;

import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.config.element.ElementConfiguratorContext;
import ch.veltavan.ivy.process.config.element.script.ScriptableOutputConfigurator;
import ch.veltavan.ivy.process.model.element.event.boundary.ErrorBoundaryEvent;
import ch.veltavan.ivy.scripting.help.IvyScriptProcessVariableHelp;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.scripting.util.Variable;

public class ErrorBoundaryEventConfigurator
    extends AbstractProxyElementConfigurator<ErrorBoundaryEvent>
    implements ScriptableOutputConfigurator.ConfigurableScriptOutput
{
  private final IvyScriptInscriptionModel outputModel =
      scriptModelBuilder()
        .addDefaultOutputVariables()
        .additionalInputVariableSupplier(this::getBpmErrorVar)
        .toModel();
  
  public ErrorBoundaryEventConfigurator(ErrorBoundaryEvent processElement, ElementConfiguratorContext ctx)
  {
    super(processElement, ctx);
    scriptingImpl.putOutput(outputModel);
  }

  /**
   * Supplier passed to the model builder. It resolves the error process variable from this
   * element's script class repository with the default help context.
   */
  private Variable getBpmErrorVar()
  {
    return IvyScriptProcessVariables.ERROR.getVariable(getIvyScriptClassRepository(), IvyScriptProcessVariableHelp.HelpContext.DEFAULT);
  }

  @Override
  public ScriptableOutputConfigurator toScriptConfigurator()
  {
    return new ScriptableOutputConfigurator(this, outputModel);
  }
  
  /**
   * Wraps the same element and project so that ErrorCatchValidator can check the caught error
   * code.
   */
  public ErrorCatchConfigurator toErrorCatchConfigurator()
  {
    return new ErrorCatchConfigurator(project, processElement);
  }
}
