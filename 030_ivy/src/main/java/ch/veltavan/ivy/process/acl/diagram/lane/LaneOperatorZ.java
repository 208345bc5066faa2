/*
 * Renames, resizes, respaces, moves, deletes and inserts swimlanes by running swimlane commands on
 * the process's ZField through its ZFacade. Each change is followed by copyXmlToPrototype, which
 * copies the field's swimlane XML into the ZClass prototype. Pixel positions are found by adding
 * up the gap and size of each lane ahead of the target. Embedded lanes are measured from the start
 * of their parent pool.
 */
package ch.veltavan.ivy.process.acl.diagram.lane;

import ch.veltavan.api.API;
import ch.veltavan.ivy.components.ZFTextCommand;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.components.wrap.ElementInfoAccess;
import ch.veltavan.ivy.components.wrap.SwimlaneChangeSpaceBeforeCommand;
import ch.veltavan.ivy.components.wrap.SwimlaneInsertCommand;
import ch.veltavan.ivy.components.wrap.SwimlaneLabelCommand;
import ch.veltavan.ivy.components.wrap.SwimlaneRemoveCommand;
import ch.veltavan.ivy.components.wrap.SwimlaneResizeCommand;
import ch.veltavan.ivy.process.acl.ProcessZ;
import ch.veltavan.ivy.process.model.diagram.Diagram;
import ch.veltavan.ivy.process.model.diagram.lane.DiagramLane;
import ch.veltavan.ivy.process.model.diagram.lane.DiagramPool;
import ch.veltavan.ivy.process.model.diagram.lane.EmbeddedDiagramLane;
import ch.veltavan.ivy.process.model.diagram.lane.LaneOperator;
import ch.veltavan.ivy.process.model.diagram.lane.SwimlaneType;
import ch.veltavan.ivy.process.model.diagram.value.Color;
import ch.veltavan.ivy.process.model.zimpl.LegacyAPI;

import java.util.ArrayList;
import java.util.Collections;

public class LaneOperatorZ implements LaneOperator {

  private final DiagramLane lane;
  private final ZField zField;
  private final ZFacade zFacade;
  private final Diagram diagram;

  public LaneOperatorZ(DiagramLane lane, ProcessZ process) {
    this.lane = lane;

    API.checkParameterNotNull(process, "process");
    zField = LegacyAPI.of(process).getZObject().getField();
    zFacade = process.internal().getZFacade();
    this.diagram = process.getDiagram();
  }

  @Override
  public void rename(String newName) {
    new SwimlaneLabelCommand(zField, lane.getIndex(), newName, zFacade).execute();
    copyXmlToPrototype();
  }

  @Override
  public void resize(int newSizeInPx) {
    new SwimlaneResizeCommand(zField, lane.getIndex(), newSizeInPx, zFacade).execute();
    copyXmlToPrototype();
  }

  @Override
  public void resizeSpaceBefore(int newSpaceBeforeInPx) {
    new SwimlaneChangeSpaceBeforeCommand(zField, lane.getIndex(), newSpaceBeforeInPx, zFacade).execute();
    copyXmlToPrototype();
  }

  /**
   * Turns an absolute pixel target into a new gap. For example, start 100, gap 20 and target 70
   * give an offset of -30 and a gap of max(-10, 0) = 0. The gap is clamped at zero and never goes
   * negative.
   */
  @Override
  public void move(int newAbsolutePositionInPx) {
    var absoluteStart = getAbsoluteStart();
    var newOffset = newAbsolutePositionInPx - absoluteStart;
    var newSpaceBefore = Math.max(lane.getSpaceBefore() + newOffset, 0);
    lane.resizeSpaceBefore(newSpaceBefore);
  }

  @Override
  public int getAbsoluteStart() {
    if (lane instanceof EmbeddedDiagramLane) {
      return getEmbeddedAbsoluteStart(diagram, (EmbeddedDiagramLane) lane);
    }
    return getAbsoluteStart(diagram, lane.getIndex());
  }

  /**
   * Starts at the parent pool's absolute start and walks its children in order, adding each
   * child's gap and size until it reaches this lane. A lane not yet in the child list is placed
   * after all the children.
   */
  private static int getEmbeddedAbsoluteStart(Diagram diagram, EmbeddedDiagramLane lane) {
    var start = getAbsoluteStart(diagram, lane.getParent().getIndex());
    for (var child : lane.getParent().getChildLanes()) {
      if (child.getIndex() == lane.getIndex()) {
        return start + child.getSpaceBefore();
      }
      start += child.getSpaceBefore() + child.getSizeInPx();
    }
    return start + lane.getSpaceBefore(); // new lane
  }

  /**
   * Adds the gap and size of each top-level lane before the given index. Embedded lanes are
   * skipped because their pool's size already covers them. Returns -1 when no top-level lane has
   * that index.
   */
  private static int getAbsoluteStart(Diagram diagram, int index) {
    var start = 0;
    for (var lane : diagram.lanes().all()) {
      if (lane instanceof EmbeddedDiagramLane) {
        continue; // handled in own method
      }
      if (lane.getIndex() == index) {
        return start + lane.getSpaceBefore();
      }
      start += lane.getSpaceBefore() + lane.getSizeInPx();
    }
    return -1;
  }

  
  @Override
  public void delete() {
    var lanes = lane;
    // A pool's children are removed first, then the pool itself.
    if (lanes instanceof DiagramPool) {
      removeChildrenOfPool((DiagramPool) lanes);
    }
    removeLane(lanes);  
    copyXmlToPrototype();
  }

  private void removeLane(DiagramLane laneToRemove) {
    new SwimlaneRemoveCommand(zField, laneToRemove.getIndex(), zFacade).execute();
  }

  private void removeChildrenOfPool(DiagramPool pool) {
    // Removing from back to front keeps the stored indices of the children still to be removed
    // valid.
    var childLanes = new ArrayList<>(pool.getChildLanes());
    Collections.reverse(childLanes);
    for (var childLane : childLanes) {
      removeLane(childLane);
    }
  }

  /**
   * Inserts a lane with a fully transparent colour and no gradient. It reads no lane field.
   */
  public void insertNewLane(int insertIndex, int sizeInPx, String name, SwimlaneType type, int spaceBefore) {
    var showGradient = false;
    var alphaColor = new Color(0, 0, 0, 0);
    new SwimlaneInsertCommand(zField, insertIndex, sizeInPx, alphaColor, showGradient, name, type, spaceBefore, zFacade)
            .execute();
    copyXmlToPrototype();
  }

  /**
   * Runs only for process ZClasses that have an XML access object. It copies the prototype's
   * description into the field's info first, so that description is kept, then stores the
   * serialized info as the prototype's XML aspect.
   */
  private void copyXmlToPrototype() {
    if (zField.getZClass().isProcessZClass()) {
      ElementInfoAccess info = zField.getXMLAccessObject();
      if (info != null) {
        var prototype = zField.getZClass().getPrototype();
        var xmlObj = prototype.getXMLAccessObject();
        info.setDescription(xmlObj.getDescription(), zFacade);
        var xml = info.asXmlDocument();
        new ZFTextCommand(prototype, Aspects.XML, xml, zFacade).execute();
      }
    }
  }
  
}
