/*
 * Turns an HTML dialog event start element into execution meta info. It compiles the element's
 * output mapping into one script and pairs the resulting config with DialogEventStartExecutor,
 * which runs it.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.start.dialog.html;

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

  protected Class<HtmlDialogEventStart> getElementType()
  {
    return HtmlDialogEventStart.class;
  }

  private IvyScriptCode getOutputScript(HtmlDialogEventStart startElement)
  {
    // The out variable declaration comes first so the output statements appended after it can
    // assign to out, which DialogEventStartExecutor reads once the script has run.
    return new IvyScriptCodeBuilder()
            .appendOutVariableDeclarationFor(startElement)
            .append(startElement.getOutput())
            .toScript();
  }
}
