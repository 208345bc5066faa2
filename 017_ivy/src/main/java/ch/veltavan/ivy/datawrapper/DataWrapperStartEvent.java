/*
 * Wraps a program start event; its summary map reports only the class name of the configured Java
 * class, and all other hooks keep the inherited defaults.
 */
package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.process.model.element.event.start.ProgramStart;
import ch.veltavan.ivy.project.IIvyProject;

import java.util.Map;

public class DataWrapperStartEvent extends DataWrapperNode<ProgramStart> {

  public DataWrapperStartEvent(ProgramStart programStart, IIvyProject ivyProject) {
    super(programStart, ivyProject);
  }

  @Override
  public void getCompleteInfo(Map<String, String> infoMap) {
    infoMap.put("External Class", getElement().getJavaClass().getClassName());
  }
}
