/*
 * Builds the execution metadata for an HTML dialog start element by compiling its mappings into
 * two scripts. The parameter mappings become one script; the result mappings become another. The
 * two scripts go into a DialogStartConfig, which is paired with DialogStartExecutor, so that
 * executor class runs them and this factory only prepares them.
 */
package ch.veltavan.ivy.dialog.execution.bpm.internal.event.start.dialog.html;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.BpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.exec.restricted.AbstractBpmnElementExecutionFactory;
import ch.veltavan.ivy.bpm.exec.restricted.acl.scripting.IvyScriptCodeBuilder;
import ch.veltavan.ivy.process.model.element.event.start.dialog.html.HtmlDialogStart;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

public class DialogStartFactory extends AbstractBpmnElementExecutionFactory<HtmlDialogStart>
{
  @Override
  public IBpmnElementMetaInfo<?,?> createElementMetaInfo(HtmlDialogStart startElement)
  {
    IvyScriptCode parameterMappingScript = getParameterMappingScript(startElement);
    IvyScriptCode resultMappingScript = getResultMappingScript(startElement);

    // Argument order matters: the parameter script is passed first and the result script second.
    var config = new DialogStartConfig(parameterMappingScript, resultMappingScript);
    return BpmnElementMetaInfo.create(config, DialogStartExecutor.class);
  }

  private IvyScriptCode getParameterMappingScript(HtmlDialogStart startElement)
  {
    return new IvyScriptCodeBuilder()
        .append(startElement.getParameterMappings())
        .toScript();
  }

  private IvyScriptCode getResultMappingScript(HtmlDialogStart startElement)
  {
    // The result variable is declared from the signature before the mappings are appended, so in
    // the built script the declaration comes ahead of every result mapping statement.
    return new IvyScriptCodeBuilder()
        .appendResultVariableDeclarationFor(startElement.getSignature())
        .append(startElement.getResultMappings())
        .toScript();
  }

  @Override
  protected Class<HtmlDialogStart> getElementType()
  {
    return HtmlDialogStart.class;
  }
}
