/*
 * Turns each HtmlDialogEventStart element into meta info that holds a DialogEventStartConfig and
 * names DialogEventStartExecutor. The output script is built whenever meta info is created, and
 * the executor runs it each time the event starts a process.
 */
package ch.veltavan.ivy.dialog.execution.bpm.internal.event.start.dialog.html;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.BpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.exec.restricted.AbstractBpmnElementExecutionFactory;
import ch.veltavan.ivy.bpm.exec.restricted.acl.scripting.IvyScriptCodeBuilder;
import ch.veltavan.ivy.process.model.element.event.start.dialog.html.HtmlDialogEventStart;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

public class DialogEventStartFactory extends AbstractBpmnElementExecutionFactory<HtmlDialogEventStart>
{
  @Override
  public IBpmnElementMetaInfo<?, ?> createElementMetaInfo(HtmlDialogEventStart startElement)
  {
    DialogEventStartConfig config = new DialogEventStartConfig(getOutputScript(startElement));
    return BpmnElementMetaInfo.create(config, DialogEventStartExecutor.class);
  }

  @Override
  protected Class<HtmlDialogEventStart> getElementType()
  {
    return HtmlDialogEventStart.class;
  }

  private IvyScriptCode getOutputScript(HtmlDialogEventStart startElement)
  {
    // The out declaration comes first, so the element's output code appended after it can assign
    // to out.
    return new IvyScriptCodeBuilder()
            .appendOutVariableDeclarationFor(startElement)
            .append(startElement.getOutput())
            .toScript();
  }
}
