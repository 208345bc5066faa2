/*
 * Turns a ProgramInterface model element into execution meta info. The Java class and user config
 * are copied as they are. The timeout and the program exception setting are converted into their
 * execution forms. The resulting config is paired with ProgramInterfaceExecutor as the class that
 * runs the element.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.programinterface;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.BpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.exec.restricted.AbstractBpmnElementExecutionFactory;
import ch.veltavan.ivy.bpm.exec.restricted.acl.ErrorConfigConverter;
import ch.veltavan.ivy.bpm.exec.restricted.acl.TimeoutConfigConverter;
import ch.veltavan.ivy.process.model.element.activity.ProgramInterface;

public class ProgramInterfaceFactory extends AbstractBpmnElementExecutionFactory<ProgramInterface>
{

  @Override
  public IBpmnElementMetaInfo<?, ?> createElementMetaInfo(ProgramInterface processElement)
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
   * Tells the base class which model element type this factory handles.
   */
  @Override
  protected Class<ProgramInterface> getElementType()
  {
    return ProgramInterface.class;
  }

}
