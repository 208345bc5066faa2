/*
 * Builds execution meta info for a third-party program start, using the same ProgramStartConfig
 * and ProgramStartExecutor as a plain program start.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.start.program;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.BpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.exec.internal.activity.program.ThirdPartyCheck;
import ch.veltavan.ivy.bpm.exec.restricted.AbstractBpmnElementExecutionFactory;
import ch.veltavan.ivy.process.model.element.event.start.ThirdPartyProgramStart;

public class ThirdPartyProgramStartFactory extends AbstractBpmnElementExecutionFactory<ThirdPartyProgramStart>
{

  @Override
  public IBpmnElementMetaInfo<?, ?> createElementMetaInfo(ThirdPartyProgramStart start)
  {
    // The element is passed to ThirdPartyCheck.isKnown before any config is built.
    ThirdPartyCheck.isKnown(start);
    // From here on the handling matches ProgramStartFactory: root process data type and required
    // permissions.
    var config = new ProgramStartConfig(
            start.getRootProcess().getDataType().getRawType(),
            start.getRequiredPermissions());
    return BpmnElementMetaInfo.create(config, ProgramStartExecutor.class);
  }

  @Override
  protected Class<ThirdPartyProgramStart> getElementType()
  {
    return ThirdPartyProgramStart.class;
  }

}
