/*
 * Wraps a script activity; its summary holds only the script code under the Code key, and all
 * other hooks keep the inherited defaults.
 */
package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.process.model.element.activity.Script;
import ch.veltavan.ivy.project.IIvyProject;

import java.util.Map;

public class DataWrapperScript extends DataWrapperNode<Script> {

  public DataWrapperScript(Script element, IIvyProject ivyProject) {
    super(element, ivyProject);
  }

  @Override
  public void getCompleteInfo(Map<String, String> infoMap) {
    infoMap.put("Code", getElement().getCode());
  }
}
