/*
 * Builds execution meta info for an HTML dialog method start element. It compiles the element's
 * parameter mappings and result mappings into two scripts, stores them in a
 * DialogMethodStartConfig and binds that config to DialogMethodStartExecutor.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.start.dialog.html;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.BpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.exec.restricted.AbstractBpmnElementExecutionFactory;
import ch.veltavan.ivy.bpm.exec.restricted.acl.scripting.IvyScriptCodeBuilder;
import ch.veltavan.ivy.process.model.element.event.start.dialog.html.HtmlDialogMethodStart;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

public class DialogMethodStartFactory extends AbstractBpmnElementExecutionFactory<HtmlDialogMethodStart>
{
  @Override
  public IBpmnElementMetaInfo<?, ?> createElementMetaInfo(HtmlDialogMethodStart processElement)
  {
    DialogMethodStartConfig config = new DialogMethodStartConfig(getOutputScript(processElement), getResultMappingScript(processElement));
    return BpmnElementMetaInfo.create(config, DialogMethodStartExecutor.class);
  }

  private IvyScriptCode getOutputScript(HtmlDialogMethodStart startElement)
  {
    // No variable declaration is prepended here, since DialogMethodStartExecutor supplies out and
    // param as bindings before it runs this script.
    return new IvyScriptCodeBuilder()
            .append(startElement.getParameterMappings())
            .toScript();
  }

  private IvyScriptCode getResultMappingScript(HtmlDialogMethodStart startElement)
  {
    // The result variable is declared from the method signature ahead of the result mappings, so
    // those mappings can assign to it.
    return new IvyScriptCodeBuilder()
            .appendResultVariableDeclarationFor(startElement.getSignature())
            .append(startElement.getResultMappings())
            .toScript();
  }

  protected Class<HtmlDialogMethodStart> getElementType()
  {
    return HtmlDialogMethodStart.class;
  }
}
