/*
 * Builds execution meta info for a ProgramInterface element. It converts the element's timeout and
 * program exception settings into engine config types and copies its class, user config, name,
 * description and tags into a ProgramInterfaceExecutorConfig. That config is then paired with
 * ProgramInterfaceExecutor.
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
  public IBpmnElementMetaInfo<?, ?> createElementMetaInfo(ProgramInterface processElement) {
    // Unlike the third-party factory, this one does not check the class; an empty class is
    // accepted and later yields an empty operation.
    ProgramInterfaceExecutorConfig config =
      new ProgramInterfaceExecutorConfig(
              processElement.getJavaClass(),
              TimeoutConfigConverter.convert(processElement.getTimeout()),
              processElement.getUserConfig(),
              new ErrorConfigConverter().convert(processElement.getProgramException()),
              new ProgramInterfaceExecutorConfig.ElementInfoConfig(
                      processElement.getName(), processElement.getDescription(), processElement.getTags().toList()));
    return BpmnElementMetaInfo.create(config, ProgramInterfaceExecutor.class);
  }

  @Override
  protected Class<ProgramInterface> getElementType() {
    return ProgramInterface.class;
  }

}
