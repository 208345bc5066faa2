/*
 * Builds the execution meta info for a rich dialog start element and hands it to
 * DialogStartExecutor. It compiles the element's parameter, result, data-to-panel and
 * panel-to-data mappings into scripts and converts its embedded dialog init configs. These are
 * bundled with the root process data type and the UI-event flag into a DialogStartConfig. Each
 * call builds fresh scripts and a fresh config.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.start.dialog.rich;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.BpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.exec.restricted.AbstractBpmnElementExecutionFactory;
import ch.veltavan.ivy.bpm.exec.restricted.acl.scripting.IvyScriptCodeBuilder;
import ch.veltavan.ivy.process.model.element.event.start.dialog.rich.RichDialogStart;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

import java.util.List;

/**
 * Rich Dialog Start Element Factory.
 */
public class DialogStartFactory extends AbstractBpmnElementExecutionFactory<RichDialogStart>
{
  @Override
  public IBpmnElementMetaInfo<?, ?> createElementMetaInfo(RichDialogStart startElement)
  {
    // Argument order matters: the data type comes first here, and the panel-to-data binding
    // precedes the data-to-panel binding, matching the constructor's parameters.
    DialogStartConfig config = new DialogStartConfig(startElement.getRootProcess().getDataType().getRawType(),
            getParameterMappingCode(startElement), getResultMappingCode(startElement),
            startElement.areUiEventsDisabled(), getPanelToDataBindingCode(startElement),
            getDataToPanelBindingCode(startElement), getEmbeddedDialogInitConfigs(startElement) );

    return BpmnElementMetaInfo.create(config, DialogStartExecutor.class);
  }

  @Override
  protected Class<RichDialogStart> getElementType()
  {
    return RichDialogStart.class;
  }

  private IvyScriptCode getParameterMappingCode(RichDialogStart startElement)
  {
    return new IvyScriptCodeBuilder().append(startElement.getParameterMappings()).toScript();
  }

  private IvyScriptCode getResultMappingCode(RichDialogStart startElement)
  {
    // Prepending the declaration for the start signature's result variable makes it available to
    // the result mappings that follow.
    return new IvyScriptCodeBuilder().appendResultVariableDeclarationFor(startElement.getSignature())
            .append(startElement.getResultMappings()).toScript();
  }

  private IvyScriptCode getDataToPanelBindingCode(RichDialogStart startElement)
  {
    return new IvyScriptCodeBuilder().append(startElement.getDataToPanelMappings()).toScript();
  }

  private IvyScriptCode getPanelToDataBindingCode(RichDialogStart startElement)
  {
    return new IvyScriptCodeBuilder().append(startElement.getPanelToDataMappings()).toScript();
  }

  private List<EmbeddedDialogInitConfig> getEmbeddedDialogInitConfigs(RichDialogStart startElement) {
    // An empty list of element configs yields an empty list here, which leaves every embedded
    // panel to unconfigured initialization in the executor.
    return new EmbeddedDialogInitConfigConverter().convert(startElement.getEmbeddedRichDialogInitConfigs());
  }

}
