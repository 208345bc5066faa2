/*
 * Wraps a program interface activity so that its summary map reports the configured Java class
 * name and the raw expression for the wait time; updating, pasting, cleanup and validation keep
 * the inherited do-nothing behaviour.
 */
package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.process.model.element.activity.ProgramInterface;
import ch.veltavan.ivy.project.IIvyProject;

import java.util.Map;

public class DataWrapperPi extends DataWrapperNode<ProgramInterface> {

  public DataWrapperPi(ProgramInterface programInterface, IIvyProject ivyProject) {
    super(programInterface, ivyProject);
  }

  @Override
  public void getCompleteInfo(Map<String, String> infoMap) {
    infoMap.put("External Class", getElement().getJavaClass().getClassName());
    infoMap.put("Time to wait", getElement().getTimeout().getSeconds().getRawExpression());
  }
}
