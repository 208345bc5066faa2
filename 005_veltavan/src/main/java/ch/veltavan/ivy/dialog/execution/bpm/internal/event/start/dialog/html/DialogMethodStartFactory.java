/*
 * Builds two scripts for each HtmlDialogMethodStart element and bundles them in a
 * DialogMethodStartConfig for DialogMethodStartExecutor. The output script holds only the
 * element's parameter mappings, with no out declaration, because the executor binds out to the
 * dialog data itself. The result script first declares the result variable for the method
 * signature and then appends the result mappings; it is run at the dialog end.
 */
package ch.veltavan.ivy.dialog.execution.bpm.internal.event.start.dialog.html;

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
    DialogMethodStartConfig config = new DialogMethodStartConfig(
            getOutputScript(processElement),
            getResultMappingScript(processElement));
    return BpmnElementMetaInfo.create(config, DialogMethodStartExecutor.class);
  }

  private static IvyScriptCode getOutputScript(HtmlDialogMethodStart startElement)
  {
    return new IvyScriptCodeBuilder()
            .append(startElement.getParameterMappings())
            .toScript();
  }

  private static IvyScriptCode getResultMappingScript(HtmlDialogMethodStart startElement)
  {
    return new IvyScriptCodeBuilder()
            .appendResultVariableDeclarationFor(startElement.getSignature())
            .append(startElement.getResultMappings())
            .toScript();
  }

  @Override
  protected Class<HtmlDialogMethodStart> getElementType()
  {
    return HtmlDialogMethodStart.class;
  }
}
