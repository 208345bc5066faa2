/*
 * Turns a join element into a script built by IvyScriptCodeBuilder from the whole element and
 * wraps it in a JoinConfig. It pairs that config with JoinExecutor, which runs the script once
 * every input of the join has arrived.
 */
package ch.veltavan.ivy.bpm.exec.internal.gateway.join;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.BpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.exec.restricted.AbstractBpmnElementExecutionFactory;
import ch.veltavan.ivy.bpm.exec.restricted.acl.scripting.IvyScriptCodeBuilder;
import ch.veltavan.ivy.process.model.element.gateway.Join;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

public class JoinFactory extends AbstractBpmnElementExecutionFactory<Join> {

  @Override
  public IBpmnElementMetaInfo<?, ?> createElementMetaInfo(Join joinElement) {
    IvyScriptCode ivyScript = new IvyScriptCodeBuilder()
        .append(joinElement)
        .toScript();
    JoinConfig joinConfig = new JoinConfig(ivyScript);
    return BpmnElementMetaInfo.create(joinConfig, JoinExecutor.class);
  }

  @Override
  protected Class<Join> getElementType() {
    return Join.class;
  }
}
