/*
 * Writes Ivy swimlanes into a BPMN model: one lane set in the process, one lane with a horizontal
 * diagram shape per Ivy lane, and a shape for the first collaboration participant enclosing them.
 * laneWidth is computed once in the constructor from the rightmost Ivy shape, so it reflects the
 * diagram at construction time. convertSwimlanes exports root lanes if any exist; only when there
 * are none does it export the first pool and its child lanes, logging every other pool as ignored.
 * Lanes stack downward at x 30 and the participant starts at x 0, 30 pixels wider, leaving a strip
 * left of the lanes. The collaboration must already hold at least one participant.
 */
package ch.veltavan.ivy.bpmn2.ivy;

import ch.veltavan.ivy.bpmn2.IvyBpmnProcessModel;
import ch.veltavan.ivy.bpmn2.ivy.util.BoundsConverter;
import ch.veltavan.ivy.bpmn2.ivy.util.BpmFactory;
import ch.veltavan.ivy.process.model.diagram.lane.DiagramLane;
import ch.veltavan.ivy.process.model.diagram.value.Bounds;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.diagram.value.Size;
import ch.veltavan.log.Logger;

import java.util.List;

import org.eclipse.bpmn2.Lane;
import org.eclipse.bpmn2.LaneSet;
import org.eclipse.bpmn2.Participant;
import org.eclipse.bpmn2.di.BPMNShape;

public class SwimlaneToBpmnConverter
{
  private static final Logger LOGGER = Logger.getLogger(SwimlaneToBpmnConverter.class);
  private final ch.veltavan.ivy.process.model.Process ivyProcess;
  private final IvyBpmnProcessModel bpmModel;
  private final int laneWidth;
  
  public SwimlaneToBpmnConverter(ch.veltavan.ivy.process.model.Process ivyProcess, IvyBpmnProcessModel bpmModel)
  {
    this.ivyProcess = ivyProcess;
    this.bpmModel = bpmModel;
    laneWidth = calculateProcessWidth();
  }
  
  public void convertSwimlanes()
  {
    if (!ivyProcess.getDiagram().lanes().root().isEmpty())
    {
      convertRootSwimlanes();
      // With root lanes exported no pool is written, so warnings start at index 0; the pool branch
      // exported index 0 and starts at 1.
      logIgnoredPoolLanes(0);
    }
    else if (!ivyProcess.getDiagram().lanes().pool().isEmpty())
    {
      convertPoolSwimlanes();
      logIgnoredPoolLanes(1);
    }    
  }

  private void logIgnoredPoolLanes(int poolIndex)
  {
    var pool = ivyProcess.getDiagram().lanes().pool();
    for (int i = poolIndex; i < pool.size(); i++)
    {
      LOGGER.warn("Only one pool can be exported -> '"+ pool.get(i).getName() +"' is ignored.");      
    }
  }

  private void convertPoolSwimlanes()
  {
    var laneSet = createLaneSet();
    var pool = ivyProcess.getDiagram().lanes().pool().get(0);
    // Child lanes start at the pool's spaceBefore, while the participant height is the pool's own
    // size rather than the sum of its lanes.
    createLanes(pool.getChildLanes(), laneSet, pool.getSpaceBefore());                
    createPraticipantShape(pool.getSizeInPx(), pool.getSpaceBefore());
    Participant p = bpmModel.getCollaboration().getParticipants().get(0);
    p.setName(pool.getName()); // only one participant, see ProcessRootContainerConverter
  }

  private void convertRootSwimlanes()
  {
    LaneSet laneSet = createLaneSet();
    var root = ivyProcess.getDiagram().lanes().root();
    // The participant height is the summed lane height; with spaceBefore 20 and lanes of 100 and
    // 150, lanes sit at y 20 and 120, createLanes returns 250, and the participant spans y 20 to
    // 270.
    int height = createLanes(root, laneSet, root.get(0).getSpaceBefore());
    createPraticipantShape(height, root.get(0).getSpaceBefore());
  }

  private int createLanes(List<? extends DiagramLane> swimlanes, LaneSet laneSet, final int startYPos)
  {
    int height = startYPos;
    for (var swimlane : swimlanes)
    {
      Lane lane = BpmFactory.BPMN2.createLane();
      // Lane ids derive from the Ivy lane index, and the shape id appends "_di" to the lane id.
      lane.setId("lane-" + swimlane.getIndex());
      lane.setName(swimlane.getName());
      laneSet.getLanes().add(lane);
      
      Bounds bounds = new Bounds(new Position(30, height), new Size(laneWidth, swimlane.getSizeInPx()));
      
      BPMNShape lineShape = BpmFactory.DIAGRAM.createBPMNShape();
      lineShape.setBpmnElement(lane);
      lineShape.setIsHorizontal(true);
      lineShape.setId(lane.getId() + "_di");
      lineShape.setBounds(BoundsConverter.toBpmBounds(bounds));
      bpmModel.getDiagram().getPlane().getPlaneElement().add(lineShape);
      
      height += swimlane.getSizeInPx();
    }
    // Subtracting the start turns the running y into the total stacked height.
    return height - startYPos;
  }

  private LaneSet createLaneSet()
  {
    LaneSet laneSet = BpmFactory.BPMN2.createLaneSet();
    // The lane set id is derived from the Ivy process GUID.
    laneSet.setId("laneSet-" + ivyProcess.getPid().getProcessGuid());
    bpmModel.getProcess().getLaneSets().add(laneSet);
    return laneSet;
  }
  
  private int calculateProcessWidth()
  {
    // Uses the right edge of the rightmost Ivy shape, or 500 when the diagram has no shapes.
    var maxXPos = ivyProcess.getDiagram().getShapes().stream().mapToInt(s -> s.getBounds().getRightX()).max();
    return maxXPos.orElse(500); // default width if there are no shapes
  }

  private void createPraticipantShape(int height, int posY)
  { // there exist only one participant, see ProcessRootContainerConverter
    Participant participant = bpmModel.getCollaboration().getParticipants().get(0);
    BPMNShape participantShape = BpmFactory.DIAGRAM.createBPMNShape();
    participantShape.setBpmnElement(participant);
    participantShape.setIsHorizontal(true);
    participantShape.setId(participant.getId() + "_di");
    // Width laneWidth + 30 from x 0 reaches the right edge of the lanes, which start at x 30 and
    // are laneWidth wide.
    Bounds bounds = new Bounds(new Position(0, posY), new Size(laneWidth + 30, height));
    participantShape.setBounds(BoundsConverter.toBpmBounds(bounds));
    bpmModel.getDiagram().getPlane().getPlaneElement().add(participantShape);
  }
}
