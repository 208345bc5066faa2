/*
 * Builds execution meta info for a third-party program element the same way
 * ProgramInterfaceFactory does, producing a ProgramInterfaceExecutorConfig that
 * ProgramInterfaceExecutor runs. First, though, it checks that the element names a Java class.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.program;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.BpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.exec.restricted.AbstractBpmnElementExecutionFactory;
import ch.veltavan.ivy.bpm.exec.restricted.acl.ErrorConfigConverter;
import ch.veltavan.ivy.bpm.exec.restricted.acl.TimeoutConfigConverter;
import ch.veltavan.ivy.process.model.element.activity.ThirdPartyProgramInterface;

public class ThirdPartyProgramInterfaceFactory extends AbstractBpmnElementExecutionFactory<ThirdPartyProgramInterface> {

  @Override
  public IBpmnElementMetaInfo<?, ?> createElementMetaInfo(ThirdPartyProgramInterface processElement) {
    // Runs before any conversion, so an element with a blank class name fails while its meta info
    // is created instead of reaching the executor.
    ThirdPartyCheck.isKnown(processElement);

    ProgramInterfaceExecutorConfig config =
      new ProgramInterfaceExecutorConfig(
              processElement.getJavaClass(),
              TimeoutConfigConverter.convert(processElement.getTimeout()),
              processElement.getUserConfig(),
              new ErrorConfigConverter().convert(processElement.getProgramException()),
              new ProgramInterfaceExecutorConfig.ElementInfoConfig(
                      processElement.getName(), processElement.getDescription(), processElement.getTags().toList()));
    // The same executor that runs ordinary program interfaces handles this element.
    return BpmnElementMetaInfo.create(config, ProgramInterfaceExecutor.class);
  }

  @Override
  protected Class<ThirdPartyProgramInterface> getElementType() {
    return ThirdPartyProgramInterface.class;
  }

}
