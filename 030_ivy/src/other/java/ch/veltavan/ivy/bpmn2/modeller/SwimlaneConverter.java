/*
 * Converts the BPMN model's pools and lanes into swimlanes on the converted process. convertLanes
 * first collects a pool entry for each process that a collaboration participant refers to, plus
 * the lanes of each process's first lane set. It then sorts them all by start coordinate, records
 * the empty gap in front of each one, and inserts them in that order. Size, start and orientation
 * of every entry come from the bounds of its BPMN diagram shape. The shared env supplies the
 * model, the target field and the facade used by every insert.
 */
package ch.veltavan.ivy.bpmn2.modeller;

import ch.veltavan.ivy.components.wrap.ElementInfoAccess.SwimlaneType;
import ch.veltavan.ivy.components.wrap.SwimlaneInsertCommand;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.bpmn2.Lane;
import org.eclipse.bpmn2.LaneSet;
import org.eclipse.bpmn2.Participant;
import org.eclipse.bpmn2.Process;
import org.eclipse.bpmn2.di.BPMNShape;

class SwimlaneConverter
{
  private ConverterEnvironment env;

  SwimlaneConverter(ConverterEnvironment environment) {
    env = environment;
  }

  public void convertLanes() {
    // The steps must run in this order, because addLane passes the gap that setSpaceBeforeOnLanes
    // stores on each lane.
    List<DrawableLane> allLanes = findDrawableLanes(env.getBpmnModel().getProcesses());
    List<DrawableLane> lanesWithSpaceBefore = setSpaceBeforeOnLanes(allLanes);
    drawOnProcess(lanesWithSpaceBefore);
  }

  private List<DrawableLane> findDrawableLanes(List<Process> processes) {
    List<DrawableLane> allLanes = new ArrayList<>();
    for (Process process : processes) {
      Participant participant = env.getBpmnModel().findCollaborationParticipant(process);
      // A process is drawn as a pool only when a collaboration participant refers to it; its lanes
      // are then typed LANE_IN_POOL instead of LANE.
      boolean isPool = participant != null;
      if (isPool) {
        BPMNShape processShape = env.getBpmnModel().find().shapeFor(participant);
        allLanes.add(new DrawableLane(process.getName(), processShape, SwimlaneType.POOL));
      }

      SwimlaneType type = isPool ? SwimlaneType.LANE_IN_POOL : SwimlaneType.LANE;
      List<DrawableLane> processLanes = convertLaneSet(process.getLaneSets(), type);
      allLanes.addAll(processLanes);
    }
    return allLanes;
  }

  private List<DrawableLane> convertLaneSet(List<LaneSet> laneSets, SwimlaneType type) {
    if (laneSets == null || laneSets.isEmpty()) {
      return Collections.emptyList();
    }
    // Only the first lane set is read, so lanes in later lane sets are not converted.
    LaneSet firstLaneSet = laneSets.get(0);
    if (firstLaneSet == null || firstLaneSet.getLanes().isEmpty()) {
      return Collections.emptyList();
    }
    List<DrawableLane> lanes = new ArrayList<>();
    for (Lane lane : firstLaneSet.getLanes()) {
      BPMNShape graphicalLane = env.getBpmnModel().find().shapeFor(lane);
      lanes.add(new DrawableLane(lane.getName(), graphicalLane, type));
    }
    return lanes;
  }

  private List<DrawableLane> setSpaceBeforeOnLanes(List<DrawableLane> lanes) {
    List<DrawableLane> lanesWithBuffers = new ArrayList<>();
    // Sorts the caller's list in place, so lanes from different processes are interleaved by their
    // coordinate.
    Collections.sort(lanes, DrawableLane.START_COMPARATOR);
    for (int i = 0; i < lanes.size(); ++i) {
      DrawableLane lane = lanes.get(i);
      if (i == 0) {
        // Example: a first lane starting at 30 gets a gap of 30, and one starting at 0 keeps the
        // default of 0.
        if (lane.getStartPosition() > 0) {
          lane.setSpaceBefore(lane.getStartPosition());
        }
      }
      else {
        DrawableLane previousLane = lanes.get(i - 1);
        int previousLaneEnd = previousLane.getStartPosition() + previousLane.getSizeInPx();
        // Overlapping entries give a negative value and keep 0. Example: a pool at y=0 with height
        // 300 followed by its first lane at y=0 gives 0-300=-300; a second lane at 150 after one
        // ending at 150 gives 0.
        int spaceBetweenPrevious = lane.getStartPosition() - previousLaneEnd;
        if (spaceBetweenPrevious > 0) {
          lane.setSpaceBefore(spaceBetweenPrevious);
        }
      }
      lanesWithBuffers.add(lane);
    }
    Collections.sort(lanes, DrawableLane.START_COMPARATOR);

    return lanesWithBuffers;
  }

  private void drawOnProcess(List<DrawableLane> lanes) {
    // The index in the sorted list becomes the insert position, so the entry with the lowest
    // coordinate goes to position 0.
    for (int i = 0; i < lanes.size(); i++) {
      addLane(i, lanes.get(i));
    }
  }

  private void addLane(int position, DrawableLane lane) {
    // Builds an insert command for the process's field from the lane's pixel size, fixed color,
    // name, type, orientation and gap, then executes it at once.
    SwimlaneInsertCommand addLaneCommand = new SwimlaneInsertCommand(//
            env.getProcessZObject().getField(), position, lane.getSizeInPx(), //
            lane.getColor(), false, lane.name, //
            lane.getType(), lane.isVertical(), lane.getSpaceBefore(), env.getZFacade());
    addLaneCommand.execute();
  }

  /**
   * Wraps a name, a diagram shape and a swimlane type, and derives all geometry from the shape's
   * bounds on each call.
   */
  static class DrawableLane
  {
    private static final Color VERY_LIGHT_MINT_GREEN = new Color(204, 255, 204);
    /**
     * Compares x for vertical lanes and y for horizontal ones, so entries of mixed orientation are
     * compared on different axes.
     */
    private static final Comparator<DrawableLane> START_COMPARATOR = //
            new Comparator<SwimlaneConverter.DrawableLane>() {
              @Override
              public int compare(DrawableLane lane1, DrawableLane lane2) {
                Integer startPos1 = lane1.getStartPosition();
                Integer startPos2 = lane2.getStartPosition();
                return startPos1.compareTo(startPos2);
              };
            };
    private String name;
    private BPMNShape shape;
    private SwimlaneType laneType;
    /**
     * Stays 0 unless a positive gap is found before this lane.
     */
    private int spaceBefore = 0;

    DrawableLane(String name, BPMNShape shape, SwimlaneType type) {
      this.name = name;
      this.shape = shape;
      laneType = type;
    }

    /**
     * The shape must not be null, since orientation and every geometry getter read it.
     */
    boolean isVertical() {
      return !shape.isIsHorizontal();
    }

    /**
     * Uses the extent across the lane direction, rounded to whole pixels; for example, a height of
     * 99.6 gives 100.
     */
    int getSizeInPx() {
      if (isVertical()) {
        return Math.round(shape.getBounds().getWidth());
      }
      return Math.round(shape.getBounds().getHeight());
    }

    int getStartPosition() {
      if (isVertical()) {
        return Math.round(shape.getBounds().getX());
      }
      return Math.round(shape.getBounds().getY());
    }

    Color getColor() {
      return VERY_LIGHT_MINT_GREEN;
    }

    SwimlaneType getType() {
      return laneType;
    }

    int getSpaceBefore() {
      return spaceBefore;
    }

    void setSpaceBefore(int spaceBefore) {
      this.spaceBefore = spaceBefore;
    }

    @Override
    public String toString() {
      return name + " /startingAt=" + getStartPosition() + " /size=" + getSizeInPx();
    }
  }
}
