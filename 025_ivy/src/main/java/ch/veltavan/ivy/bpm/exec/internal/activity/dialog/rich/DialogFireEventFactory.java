/*
 * Turns a rich-dialog fire-event element into execution meta info: a config holding a generated
 * script, paired with DialogFireEventExecutor as the class that runs it. With no target event the
 * script is empty. Otherwise the script first declares the event's parameter variable if the event
 * has one, then applies the element's parameter mappings, and ends with a panel.fire call for the
 * event.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.dialog.rich;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.BpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.exec.restricted.AbstractBpmnElementExecutionFactory;
import ch.veltavan.ivy.bpm.exec.restricted.acl.scripting.IvyScriptCodeBuilder;
import ch.veltavan.ivy.process.model.element.activity.dialog.rich.RichDialogFireEvent;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.rich.EventSignature;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

import org.apache.commons.lang3.StringUtils;

public class DialogFireEventFactory extends AbstractBpmnElementExecutionFactory<RichDialogFireEvent>
{

  @Override
  public IBpmnElementMetaInfo<?, ?> createElementMetaInfo(RichDialogFireEvent fireEventElement)
  {
    DialogFireEventConfig config = null;
    // An empty target event yields IvyScriptCode.EMPTY, which the executor checks in order to skip
    // script execution.
    if(fireEventElement.getTargetEvent().isEmpty())
    {
      config = new DialogFireEventConfig(IvyScriptCode.EMPTY);
    }
    else
    {
      IvyScriptCode fireEventCode = buildFireEventCode(fireEventElement);
      config = new DialogFireEventConfig(fireEventCode);
    }
    
    return BpmnElementMetaInfo.create(config, DialogFireEventExecutor.class);
  }

  private IvyScriptCode buildFireEventCode(RichDialogFireEvent fireEventElement)
  {
    IvyScriptCodeBuilder ivyScriptBuilder = new IvyScriptCodeBuilder();
    EventSignature targetEvent = fireEventElement.getTargetEvent();

    // The parameter is declared before the mappings so they can assign to it by name before it is
    // passed to the fire call.
    if (targetEvent.hasParameter()) {
      VariableDesc eventParamVariable = targetEvent.getParameter();
      ivyScriptBuilder =
          ivyScriptBuilder.appendVariableDeclaration(eventParamVariable.getType().getName(), eventParamVariable.getName());
    }
    // The mappings go between the declaration and the fire statement, so they run after the
    // variable exists and before the event fires.
    ivyScriptBuilder.append(fireEventElement.getParameterMappings());
    ivyScriptBuilder.append(getPanelFireEventStatement(fireEventElement.getTargetEvent()));
    
    return ivyScriptBuilder.toScript();
  }

  protected Class<RichDialogFireEvent> getElementType()
  {
    return RichDialogFireEvent.class;
  }

  /**
   * Builds the call text from the event name with its first letter capitalized. For example, an
   * event named changed with a parameter value gives panel.fireChanged(value); and the same event
   * without a parameter gives panel.fireChanged();.
   */
  private String getPanelFireEventStatement(EventSignature targetEvent)
  {
    StringBuilder builder = new StringBuilder();
    builder.append("panel.fire");
    builder.append(StringUtils.capitalize(targetEvent.getName()));
    builder.append("(");
    if(targetEvent.hasParameter())
    {
      builder.append(targetEvent.getParameter().getName());
    }
    builder.append(");");

    return builder.toString();
  }

}
