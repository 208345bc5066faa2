/*
 * Same mapping as ProgramInterfaceFactory, but for ThirdPartyProgramInterface elements. The Java
 * class and user config are copied, the timeout and the program exception setting are converted,
 * and the config is bound to the same ProgramInterfaceExecutor. Both element types are therefore
 * executed by the same code at run time.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.programinterface;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.BpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.exec.restricted.AbstractBpmnElementExecutionFactory;
import ch.veltavan.ivy.bpm.exec.restricted.acl.ErrorConfigConverter;
import ch.veltavan.ivy.bpm.exec.restricted.acl.TimeoutConfigConverter;
import ch.veltavan.ivy.process.model.element.activity.ThirdPartyProgramInterface;

public class ThirdPartyProgramInterfaceFactory extends AbstractBpmnElementExecutionFactory<ThirdPartyProgramInterface>
{

  @Override
  public IBpmnElementMetaInfo<?, ?> createElementMetaInfo(ThirdPartyProgramInterface processElement)
  {
    ProgramInterfaceExecutorConfig config = new ProgramInterfaceExecutorConfig(
            processElement.getJavaClass(),
            TimeoutConfigConverter.convert(processElement.getTimeout()),
            processElement.getUserConfig(),
            new ErrorConfigConverter().convert(processElement.getProgramException())
    );
    return BpmnElementMetaInfo.create(config, ProgramInterfaceExecutor.class);

  }

  /**
   * Tells the base class that this factory handles ThirdPartyProgramInterface elements.
   */
  @Override
  protected Class<ThirdPartyProgramInterface> getElementType()
  {
    return ThirdPartyProgramInterface.class;
  }

}
