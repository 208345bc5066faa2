/*
 * Builds a BPMN LaneSet and lane shapes from the ivy diagram's root lanes, stacked top to bottom.
 * Every lane shape starts at x 0 and is 100 px wider than the rightmost shape edge in the diagram.
 * Each lane's y position is the running end of the lanes before it plus its own spacing. Nothing
 * is added when the diagram has no root lanes.
 */
package ch.veltavan.ivy.bpmn2.ivy.util;

import ch.veltavan.ivy.bpmn2.IvyBpmnProcessModel;
import ch.veltavan.ivy.process.model.diagram.Diagram;
import ch.veltavan.ivy.process.model.diagram.lane.Lane;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;

import java.util.List;

import org.eclipse.bpmn2.LaneSet;
import org.eclipse.bpmn2.di.BPMNShape;
import org.eclipse.dd.dc.Bounds;

public class CurrentaLaneConverter
{
  public static void copyLanes(IvyBpmnProcessModel bpmModel, Diagram ivyDiagram)
  {
    List<? extends Lane> ivyLanes = ivyDiagram.lanes().root();
    if (ivyLanes.isEmpty())
    {
      return;
    }

    // The width comes from every diagram shape, not only from the shapes inside a lane. With no
    // shapes it is 0, so lanes end up 100 px wide.
    float minWidth = evaluateMinDiagramWidth(ivyDiagram);

    LaneSet laneSet = BpmFactory.BPMN2.createLaneSet();
    int lastLaneEnd = 0;
    for (Lane ivyLane : ivyLanes)
    {
      org.eclipse.bpmn2.Lane bpmLane = BpmFactory.BPMN2.createLane();
      bpmLane.setName(ivyLane.getName());
      laneSet.getLanes().add(bpmLane);

      BPMNShape laneShape = BpmFactory.DIAGRAM.createBPMNShape();
      laneShape.setBpmnElement(bpmLane);
      // Adding the shape to the diagram plane makes the lane visible, while the lane element
      // itself only joins the LaneSet.
      bpmModel.getDiagram().getPlane().getPlaneElement().add(laneShape);
      laneShape.setIsHorizontal(ivyLane.getOrientation() == Lane.Orientation.HORIZONTAL);

      Bounds laneBounds = BpmFactory.DRAW.createBounds();
      laneBounds.setHeight(ivyLane.getSizeInPx());
      laneBounds.setWidth(minWidth + 100f);
      laneBounds.setX(0);
      // For example, lane 1 (size 200, space 0) gets y 0 and ends at 200. Lane 2 (size 150, space
      // 20) then gets y 220 and ends at 370.
      laneBounds.setY(lastLaneEnd + ivyLane.getSpaceBefore());
      laneShape.setBounds(laneBounds);

      lastLaneEnd += ivyLane.getSizeInPx() + ivyLane.getSpaceBefore();
    }
    bpmModel.getProcess().getLaneSets().add(laneSet);
  }

  private static float evaluateMinDiagramWidth(Diagram ivyDiagram)
  {
    int minWidth = 0;
    for (DiagramShape shape : ivyDiagram.getShapes())
    {
      int rightX = shape.getBounds().getRightX();
      if (rightX > minWidth)
      {
        minWidth = rightX;
      }
    }
    return minWidth;
  }

}
