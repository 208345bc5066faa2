/*
 * Wraps a third-party program interface activity; its summary contains only the configured Java
 * class name under External Class, while updating, pasting and validation keep the inherited
 * defaults.
 */
package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.process.model.element.activity.ThirdPartyProgramInterface;
import ch.veltavan.ivy.project.IIvyProject;

import java.util.Map;

public class DataWrapperThirdPartyPi extends DataWrapperNode<ThirdPartyProgramInterface> {

  public DataWrapperThirdPartyPi(ThirdPartyProgramInterface thirdPartyProgramInterface,
          IIvyProject ivyProject) {
    super(thirdPartyProgramInterface, ivyProject);
  }

  @Override
  public void getCompleteInfo(Map<String, String> infoMap) {
    infoMap.put("External Class", getElement().getJavaClass().getClassName());
  }
}
