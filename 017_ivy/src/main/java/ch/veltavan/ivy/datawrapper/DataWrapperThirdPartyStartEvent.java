/*
 * Wraps a third-party program start event; its summary contains only the configured Java class
 * name under External Class, while updating, pasting and validation keep the inherited defaults.
 */
package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.process.model.element.event.start.ThirdPartyProgramStart;
import ch.veltavan.ivy.project.IIvyProject;

import java.util.Map;

public class DataWrapperThirdPartyStartEvent extends DataWrapperNode<ThirdPartyProgramStart> {

  public DataWrapperThirdPartyStartEvent(ThirdPartyProgramStart thirdPartyProgramStart,
          IIvyProject ivyProject) {
    super(thirdPartyProgramStart, ivyProject);
  }

  @Override
  public void getCompleteInfo(Map<String, String> infoMap) {
    infoMap.put("External Class", getElement().getJavaClass().getClassName());
  }
}
