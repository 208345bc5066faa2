/*
 * Identified container that holds the top-level processes added to it.
 */
package ch.veltavan.ivy.bpm.engine.restricted.model;

import java.util.Collection;

public interface IExecutionModel {

  public long getId();

  public void addProcess(ITopLevelProcess process);

  public Collection<ITopLevelProcess> getProcesses();

}
