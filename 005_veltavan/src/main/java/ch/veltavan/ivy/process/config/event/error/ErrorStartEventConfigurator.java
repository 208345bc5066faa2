/*
 * Configures an error start event. Its output script model uses the default input variable, the
 * default output variables, and two extra input variables, the exception and the error, given as a
 * list. The model is built in a field initializer that runs after the superclass constructor and
 * before the constructor body registers it as output. Validators reach the model and the element
 * through the two to…Configurator methods.
 */
package ch.veltavan.ivy.process.config.event.error;

import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.config.element.ElementConfiguratorContext;
import ch.veltavan.ivy.process.config.element.script.ScriptableOutputConfigurator;
import ch.veltavan.ivy.process.model.element.event.start.ErrorStartEvent;
import ch.veltavan.ivy.scripting.help.IvyScriptProcessVariableHelp;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.scripting.util.Variable;

import java.util.Arrays;
import java.util.List;

public class ErrorStartEventConfigurator
    extends AbstractProxyElementConfigurator<ErrorStartEvent>
    implements ScriptableOutputConfigurator.ConfigurableScriptOutput
{
  private final IvyScriptInscriptionModel outputModel =
      scriptModelBuilder()
        .useDefaultInVariable(true)
        .addDefaultOutputVariables()
        .additionalInputVariablesSuppliers(this::getErrorVars)
        .toModel();
  
  public ErrorStartEventConfigurator(ErrorStartEvent processElement, ElementConfiguratorContext ctx)
  {
    super(processElement, ctx);
    scriptingImpl.putOutput(outputModel);
  }

  /**
   * Both variables come from the same repository with the default help context. Arrays.asList
   * gives a fixed-size list in the order exception, then error.
   */
  private List<Variable> getErrorVars()
  {
    IIvyScriptClassRepository repo = getIvyScriptClassRepository();
    Variable legacyException = IvyScriptProcessVariables.EXCEPTION.getVariable(repo, IvyScriptProcessVariableHelp.HelpContext.DEFAULT);
    Variable bpmError = IvyScriptProcessVariables.ERROR.getVariable(repo, IvyScriptProcessVariableHelp.HelpContext.DEFAULT);
    return Arrays.asList(legacyException, bpmError);
  }
  
  @Override
  public ScriptableOutputConfigurator toScriptConfigurator()
  {
    return new ScriptableOutputConfigurator(this, outputModel);
  }
  
  /**
   * Uses the same wrapper type as the boundary event, so both catching elements go through
   * ErrorCatchValidator.
   */
  public ErrorCatchConfigurator toErrorCatchConfigurator()
  {
    return new ErrorCatchConfigurator(project, processElement);
  }  
}
