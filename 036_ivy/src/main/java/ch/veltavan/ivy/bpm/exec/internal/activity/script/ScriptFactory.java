/*
 * Turns a script element from the process model into execution settings tied to ScriptExecutor.
 * The script is built once here, when the metadata is created, rather than on every execution. The
 * element's sudo flag is carried along unchanged.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.script;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.BpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.exec.restricted.AbstractBpmnElementExecutionFactory;
import ch.veltavan.ivy.bpm.exec.restricted.acl.scripting.IvyScriptCodeBuilder;
import ch.veltavan.ivy.process.model.element.activity.Script;

/**
 * Defines how the script element should be executed.
 */
public class ScriptFactory extends AbstractBpmnElementExecutionFactory<Script> {
  @Override
  public IBpmnElementMetaInfo<?, ?> createElementMetaInfo(Script scriptElement) {
    // The out variable declaration for the element comes first, so the element's own output code,
    // appended after it, can use that variable.
    var ivyScriptBuilder = new IvyScriptCodeBuilder()
            .appendOutVariableDeclarationFor(scriptElement)
            .append(scriptElement.getOutput());

    // toScript freezes the built code into the config record that the executor later reads.
    var config = new ScriptConfig(ivyScriptBuilder.toScript(), scriptElement.isSudo());
    return BpmnElementMetaInfo.create(config, ScriptExecutor.class);
  }

  @Override
  protected Class<Script> getElementType() {
    return Script.class;
  }
}
