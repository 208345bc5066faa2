/*
 * Gives a lane of a process's legacy object the model Lane interface. The lane is identified by a
 * PID and by its position in the process's swimlane label array. It keeps no name of its own:
 * reading and writing the name go to that array at laneIndex. Parent, root and diagram lane are
 * looked up from the process anew on each call.
 */
package ch.veltavan.ivy.process.acl.lane;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.process.acl.BaseElementZ;
import ch.veltavan.ivy.process.acl.ProcessZ;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.diagram.lane.DiagramLane;
import ch.veltavan.ivy.process.model.lane.Lane;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.process.model.zimpl.ProcessElementFactory;
import ch.veltavan.ivy.process.store.ElementAttrs;

public class LaneZ extends BaseElementZ implements Lane {

  /**
   * Must lie within the swimlane label array; otherwise getName and setName throw
   * ArrayIndexOutOfBoundsException.
   */
  private final int laneIndex;
  private final PID pid;

  public LaneZ(PID pid, ZObject processZo, int laneIndex, ElementAttrs attributes) {
    super(processZo, attributes);
    this.pid = pid;
    this.laneIndex = laneIndex;
  }

  @Override
  public BaseElement getParent() {
    return getParentProcess();
  }
  
  @Override
  public ch.veltavan.ivy.process.model.Process getParentProcess() {
    return ProcessElementFactory.createProcess(legacyZObject);
  }

  @Override
  public ProcessZ getRootProcess() {
    // Assumes the root is a ProcessZ; any other root type throws ClassCastException.
    return (ProcessZ)getParentProcess().getRootProcess();
  }
  
  @Override
  public PID getPid() {
    return pid;
  }

  @Override
  public String getName() {
    return getLegacyXmlPort().getSwimlaneLabels()[laneIndex];
  }

  @Override
  public void setName(String name) {
    // Only the entry at laneIndex changes; the whole array is handed back to setSwimlaneLabels
    // together with the current facade.
    String[] names = getLegacyXmlPort().getSwimlaneLabels();
    names[laneIndex] = name;
    getLegacyXmlPort().setSwimlaneLabels(names, getCurrentZFacade());
  }

  @Override
  public DiagramLane getDiagramLane() {
    // Matches the diagram lane by PID and returns null when the diagram has no lane with this PID.
    return getParentProcess()
      .getDiagram().lanes().all().stream()
      .filter(lane -> lane.getPid().equals(getPid()))
      .findFirst()
      .orElse(null);
  }
}
