/*
 * Builds execution meta info for an HTML dialog start element. It compiles the element's parameter
 * mappings and result mappings into two scripts, wraps them in a DialogStartConfig and pairs that
 * config with DialogStartExecutor.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.start.dialog.html;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.BpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.exec.restricted.AbstractBpmnElementExecutionFactory;
import ch.veltavan.ivy.bpm.exec.restricted.acl.scripting.IvyScriptCodeBuilder;
import ch.veltavan.ivy.process.model.element.event.start.dialog.html.HtmlDialogStart;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

public class DialogStartFactory extends AbstractBpmnElementExecutionFactory<HtmlDialogStart>
{
  @Override
  public IBpmnElementMetaInfo<?, ?> createElementMetaInfo(HtmlDialogStart startElement)
  {
    IvyScriptCode parameterMappingScript = getParameterMappingScript(startElement);
    IvyScriptCode resultMappingScript = getResultMappingScript(startElement);
    
    DialogStartConfig config = new DialogStartConfig(parameterMappingScript, resultMappingScript);
    return BpmnElementMetaInfo.create(config, DialogStartExecutor.class);
  }

  private IvyScriptCode getParameterMappingScript(HtmlDialogStart startElement)
  {
    // Parameter mappings get no declaration prepended, since DialogStartExecutor binds out and
    // param before running them.
    return new IvyScriptCodeBuilder()
            .append(startElement.getParameterMappings())
            .toScript();
  }

  private IvyScriptCode getResultMappingScript(HtmlDialogStart startElement)
  {
    // Declares the result variable from the start signature before appending the result mappings,
    // so those mappings have a variable to fill; DialogStartExecutor does not run this script.
    return new IvyScriptCodeBuilder()
            .appendResultVariableDeclarationFor(startElement.getSignature())
            .append(startElement.getResultMappings())
            .toScript();
  }

  protected Class<HtmlDialogStart> getElementType()
  {
    return HtmlDialogStart.class;
  }
}
