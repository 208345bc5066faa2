/*
 * Builds execution meta info for a program start element: the raw data type of its root process
 * and its required permissions go into a ProgramStartConfig, which ProgramStartExecutor runs.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.start.program;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.BpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.exec.restricted.AbstractBpmnElementExecutionFactory;
import ch.veltavan.ivy.process.model.element.event.start.ProgramStart;

public class ProgramStartFactory extends AbstractBpmnElementExecutionFactory<ProgramStart>
{

  @Override
  public IBpmnElementMetaInfo<?, ?> createElementMetaInfo(ProgramStart startElement)
  {
    // The data type comes from the element's root process, not from the element itself.
    var config = new ProgramStartConfig(
            startElement.getRootProcess().getDataType().getRawType(),
            startElement.getRequiredPermissions());
    return BpmnElementMetaInfo.create(config, ProgramStartExecutor.class);
  }

  @Override
  protected Class<ProgramStart> getElementType()
  {
    return ProgramStart.class;
  }

}
