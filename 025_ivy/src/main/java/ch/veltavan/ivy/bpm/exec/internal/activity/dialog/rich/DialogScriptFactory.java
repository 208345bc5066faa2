/*
 * Builds the execution meta info for a rich-dialog script element by concatenating a single
 * script: an out variable declaration for the element, then its output mappings, its panel
 * mappings and finally its own code.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.dialog.rich;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.BpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.exec.restricted.AbstractBpmnElementExecutionFactory;
import ch.veltavan.ivy.bpm.exec.restricted.acl.scripting.IvyScriptCodeBuilder;
import ch.veltavan.ivy.process.model.element.activity.dialog.rich.RichDialogScript;

public class DialogScriptFactory extends AbstractBpmnElementExecutionFactory<RichDialogScript>
{
  @Override
  public IBpmnElementMetaInfo<?, ?> createElementMetaInfo(RichDialogScript scriptElement)
      {
    // Order matters: out is declared first so the mappings and code can assign to it, and the
    // element's code runs last, after all mapped values are in place.
    IvyScriptCodeBuilder ivyScriptBuilder =
        new IvyScriptCodeBuilder().appendOutVariableDeclarationFor(scriptElement)
        .append(scriptElement.getOutputMappings())
        .append(scriptElement.getPanelMappings())
        .append(scriptElement.getCode());
    DialogScriptConfig config = new DialogScriptConfig(ivyScriptBuilder.toScript());
    return BpmnElementMetaInfo.create(config, DialogScriptExecutor.class);
      }

  protected Class<RichDialogScript> getElementType()
  {
    return RichDialogScript.class;
  }
}
