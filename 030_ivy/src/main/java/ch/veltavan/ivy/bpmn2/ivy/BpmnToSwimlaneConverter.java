/*
 * Reads the pools and lanes of a BPMN model and adds matching Ivy swimlanes to an Ivy process
 * diagram. copyToIvyProcess takes one of two paths: if any process has a collaboration
 * participant, each participant becomes an Ivy pool holding the lanes of its referenced process;
 * otherwise the lanes of the model's main process become root lanes. Before creation, pools and
 * lanes are sorted by the coordinate of their diagram shape (y for horizontal shapes, x otherwise)
 * through PositionComparator, so Ivy gets them in visual order. Each BPMN shape's horizontal flag
 * is rewritten in place before size reads it, so the source model is changed as a side effect.
 */
package ch.veltavan.ivy.bpmn2.ivy;

import ch.veltavan.ivy.bpmn2.GraphicalRepresentationFinder;
import ch.veltavan.ivy.bpmn2.IvyBpmnProcessModel;
import ch.veltavan.ivy.process.model.diagram.lane.DiagramPool;
import ch.veltavan.ivy.process.model.diagram.lane.EmbeddedDiagramLane;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.bpmn2.BaseElement;
import org.eclipse.bpmn2.Lane;
import org.eclipse.bpmn2.LaneSet;
import org.eclipse.bpmn2.Participant;
import org.eclipse.bpmn2.di.BPMNShape;

/**
 * Converts BPMN "pool" and "lanes" to Ivy "Pool" and "Lanes".
 * Here, the following structure is expected:
 * Process -> Collaboration -> Participant -> process
 * The process has lanesets -> lanes
 */
public class BpmnToSwimlaneConverter
{
  /**
   * Copies all Swimlane-definitions (pools and lanes) from the bpmModel 
   * to the ivyProcess
   * @param bpmModel source BPMN model
   * @param ivyProcess target ivy model
   */
  public void copyToIvyProcess(IvyBpmnProcessModel bpmModel, ch.veltavan.ivy.process.model.Process ivyProcess)
  {
    List<Participant> pools = findPools(bpmModel);
    if(!pools.isEmpty())
    {
      createPoolsWithEmbeddedLanes(bpmModel, ivyProcess, pools);
    }
    else
    {
      createRootLanes(bpmModel, ivyProcess);
    }
  }
  
  private void createRootLanes(IvyBpmnProcessModel bpmModel, ch.veltavan.ivy.process.model.Process ivyProcess)
  {
    List<Lane> lanes = findLanes(bpmModel.getProcess());
    Collections.sort(lanes, new PositionComparator(bpmModel));
    for (Lane rootLane : lanes)
    {
      BPMNShape laneShape = bpmModel.find().shapeFor(rootLane);
      // a lane wider than high is treated as horizontal even if the flag is not set
      laneShape.setIsHorizontal(laneShape.isIsHorizontal() || laneShape.getBounds().getWidth() > laneShape.getBounds().getHeight());
      ivyProcess.getDiagram().lanes().add().root()
        .at(position(laneShape))
        .withSize(size(laneShape))
        .withName(rootLane.getName())
        .create();
    }
  }
  
  private void createPoolsWithEmbeddedLanes(IvyBpmnProcessModel bpmModel,
          ch.veltavan.ivy.process.model.Process ivyProcess, List<Participant> pools)
  {
    Collections.sort(pools, new PositionComparator(bpmModel));
    for (Participant pool : pools)
    {
      BPMNShape poolShape = bpmModel.find().shapeFor(pool);
      if (poolShape == null || poolShape.getBounds() == null)
      {
        continue;
      }
      // a pool wider than high is treated as horizontal even if the flag is not set
      poolShape.setIsHorizontal(poolShape.isIsHorizontal() || poolShape.getBounds().getWidth() > poolShape.getBounds().getHeight());
      DiagramPool ivyPool = ivyProcess.getDiagram().lanes().add().pool()
              .at(position(poolShape))
              .withSize(size(poolShape))
              .withName(pool.getName())
              .create();
      // Lanes come from the participant's own referenced process, not from the model's main
      // process used for root lanes.
      List<Lane> embeddedLanes = findLanes(pool.getProcessRef());
      Collections.sort(embeddedLanes, new PositionComparator(bpmModel));
      for (Lane embeddedLane : embeddedLanes)
      {
        BPMNShape laneShape = bpmModel.find().shapeFor(embeddedLane);
        if (laneShape == null || laneShape.getBounds() == null)
        {
          continue;
        }
        // A lane takes its pool's orientation, so its position and size are measured along the
        // same axis as the pool; for a pool 800 wide and 300 high, every lane uses its y and
        // height.
        laneShape.setIsHorizontal(poolShape.isIsHorizontal());
        EmbeddedDiagramLane lane = ivyProcess.getDiagram().lanes().add().embeddedOf(ivyPool)
                .at(position(laneShape))
                .withSize(size(laneShape))
                .withName(embeddedLane.getName())
                .create();
        // addChild returns a pool, which replaces ivyPool, so the next lane is embedded into the
        // pool as it stands after this addition.
        ivyPool = ivyPool.addChild(lane);
      }
    }
  }

  /**
   * Returns -1 for a missing shape, so PositionComparator puts shapeless elements before any shape
   * at coordinate 0 or more. It applies the same width-greater-than-height fallback as the
   * callers, so sorting, which runs before the flag is rewritten, uses the same axis: bounds x 10,
   * y 120.4, width 600, height 200 give 120.
   */
  private static int position(BPMNShape shape)
  {
    if (shape == null)
    {
      return -1;
    }
    if (shape.isIsHorizontal() || shape.getBounds().getWidth() > shape.getBounds().getHeight())
    {
      return Math.round(shape.getBounds().getY());      
    }
    else
    {
      return Math.round(shape.getBounds().getX());      
    }

  }
  
  /**
   * Reads only the horizontal flag, with no fallback and no null check, so callers set the flag
   * first; a horizontal 600 by 200 shape gives 200, a vertical one gives 600.
   */
  private static int size(BPMNShape shape)
  {
    if (shape.isIsHorizontal())
    {
      return Math.round(shape.getBounds().getHeight());
    }
    else
    {
      return Math.round(shape.getBounds().getWidth());      
    }
  }

  /**
   * Each process contributes at most one participant, and processes without one contribute
   * nothing; an empty result selects the root-lane path.
   */
  private static List<Participant> findPools(IvyBpmnProcessModel bpmModel)
  {
    List<Participant> pools = new ArrayList<>();
    for (org.eclipse.bpmn2.Process process : bpmModel.getProcesses())
    {
      Participant pool = bpmModel.findCollaborationParticipant(process);
      if (pool != null)
      {
        pools.add(pool);  
      }
    }
    return pools;
  }

  /**
   * Concatenates the lanes of every non-null lane set directly on the process into a new mutable
   * list, which callers then sort in place.
   */
  private static List<Lane> findLanes(org.eclipse.bpmn2.Process process)
  {
    List<Lane> lanes = new ArrayList<>();
    for (LaneSet laneSet : process.getLaneSets())
    {
      if (laneSet != null)
      {
        lanes.addAll(laneSet.getLanes());
      }
    }
    return lanes;
  }
  
  /**
   * Compares elements by the position of their diagram shape, looking up both shapes on every
   * comparison.
   */
  private static class PositionComparator implements Comparator<BaseElement>
  {
    private final GraphicalRepresentationFinder diagram;

    private PositionComparator(IvyBpmnProcessModel process)
    {
      this.diagram = process.find();
    }
    
    @Override
    public int compare(BaseElement o1, BaseElement o2)
    {
      BPMNShape os1 = diagram.shapeFor(o1);
      BPMNShape os2 = diagram.shapeFor(o2);
      return Integer.compare(position(os1), position(os2));
    }
  }

}
