/*
 * Turns a ProgramInterface model element into execution meta info. It copies the element's java
 * class and user config, and converts its timeout and program-exception settings. Name,
 * description and tags go into an element-info record. The resulting config is paired with
 * ProgramInterfaceExecutor as the executor type.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.program;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.BpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.exec.restricted.AbstractBpmnElementExecutionFactory;
import ch.veltavan.ivy.bpm.exec.restricted.acl.ErrorConfigConverter;
import ch.veltavan.ivy.bpm.exec.restricted.acl.TimeoutConfigConverter;
import ch.veltavan.ivy.process.model.element.activity.ProgramInterface;

public class ProgramInterfaceFactory extends AbstractBpmnElementExecutionFactory<ProgramInterface> {

  @Override
  public IBpmnElementMetaInfo<?, ?> createElementMetaInfo(ProgramInterface program) {
    // Tags are collected into a list here, so the config keeps a plain list for the element info
    // handed to programs.
    ProgramInterfaceExecutorConfig config = new ProgramInterfaceExecutorConfig(
      program.getJavaClass(),
      TimeoutConfigConverter.convert(program.getTimeout()),
      program.getUserConfig(),
      new ErrorConfigConverter().convert(program.getProgramException()),
      new ProgramInterfaceExecutorConfig.ElementInfoConfig(
          program.getName(), program.getDescription(), program.getTags().toList()
      )
    );
    // The executor is registered by class, not as an instance.
    return BpmnElementMetaInfo.create(config, ProgramInterfaceExecutor.class);
  }

  @Override
  protected Class<ProgramInterface> getElementType() {
    return ProgramInterface.class;
  }
}
