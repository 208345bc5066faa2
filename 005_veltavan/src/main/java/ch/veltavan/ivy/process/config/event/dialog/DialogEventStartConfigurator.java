/*
 * Configures an HTML dialog event start whose script output is edited through one model. That
 * model has the default input variable and the default output variables. The same model serves
 * both the action aspects and the script-output configurator the validator uses.
 */
package ch.veltavan.ivy.process.config.event.dialog;

import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.config.element.script.ScriptableOutputConfigurator;
import ch.veltavan.ivy.process.model.element.event.start.dialog.html.HtmlDialogEventStart;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.scripting.util.Variable;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DialogEventStartConfigurator extends AbstractProxyElementConfigurator<HtmlDialogEventStart>
        implements ScriptableOutputConfigurator.ConfigurableScriptOutput
{
  /**
   * Built once as the instance is created, after the base constructor has stored project and
   * element, and shared by every configurator handed out.
   */
  private final IvyScriptInscriptionModel outputModel = scriptModelBuilder()
          .useDefaultInVariable(true).addDefaultOutputVariables().toModel();

  public DialogEventStartConfigurator(IIvyProject project, HtmlDialogEventStart element)
  {
    super(project, element);
  }

  @Override
  public List<Variable> findVariablesForAspect(String aspectName) {
    // Only the action table and action code aspects see variables; any other name gets an empty
    // list.
    if (Arrays.asList(Aspects.ACTION_TABLE, Aspects.ACTION_CODE).contains(aspectName)) {
      return outputModel.getVariables();
    }
    return Collections.emptyList();
  }

  @Override
  public ScriptableOutputConfigurator toScriptConfigurator()
  {
    // A new configurator on each call, but always wrapping the same outputModel.
    return new ScriptableOutputConfigurator(this, outputModel);
  }
}
