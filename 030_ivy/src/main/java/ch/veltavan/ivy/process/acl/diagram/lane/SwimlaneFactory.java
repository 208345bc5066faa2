/*
 * Builds the diagram's lane model from the process's Lane elements, pairing the i-th element with
 * the i-th entry of the field's swimlane info. Each entry becomes a pool, an embedded lane or a
 * root lane according to its type. State carried through the loop links each embedded lane to the
 * latest pool, so the order of entries decides which pool owns which lane.
 */
package ch.veltavan.ivy.process.acl.diagram.lane;

import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.components.wrap.ElementInfoAccess;
import ch.veltavan.ivy.process.acl.lane.LaneZ;
import ch.veltavan.ivy.process.model.diagram.Diagram;
import ch.veltavan.ivy.process.model.diagram.DiagramArtefactData;
import ch.veltavan.ivy.process.model.diagram.lane.DiagramLane;
import ch.veltavan.ivy.process.model.diagram.lane.DiagramPool;
import ch.veltavan.ivy.process.model.diagram.lane.EmbeddedDiagramLane;
import ch.veltavan.ivy.process.model.diagram.lane.LaneData;
import ch.veltavan.ivy.process.model.diagram.lane.RootDiagramLane;
import ch.veltavan.ivy.process.model.diagram.value.LabelData;
import ch.veltavan.ivy.process.model.diagram.value.PositionDelta;
import ch.veltavan.ivy.process.model.lane.Lane;
import ch.veltavan.ivy.process.model.zimpl.LegacyAPI;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SwimlaneFactory {

  /**
   * Set by createPool. Only lastPool is reset by createRootLane.
   */
  private DiagramPool lastPool = null;
  private List<EmbeddedDiagramLane> lastPoolChildren = null;
  private List<DiagramLane> lanes = new LinkedList<>();
  private Diagram diagram;

  private SwimlaneFactory(Diagram diagram) {
    this.diagram = diagram;
  }

  /**
   * A new factory is made for each call, because its fields hold the state of a single pass.
   */
  public static List<DiagramLane> create(Diagram diagram) {
    var xml = LegacyAPI.of(diagram.getProcess()).getZObject().getField().getXMLAccessObject();
    return new SwimlaneFactory(diagram).create(xml);
  }

  private List<DiagramLane> create(ElementInfoAccess elementInfo) {
    var laneElements = diagram.getProcess().search().type(Lane.class).find();
    for (var i = 0;i<laneElements.size();i++) {
      var infoWrapper = new ElementInfoLaneEntryWrapper(elementInfo, i);
      var laneElement = laneElements.get(i);
      // The lane's colour comes from its COLOR aspect and is empty if unset. Its label is empty
      // with no offset.
      var laneAttrs = ((LaneZ)laneElement).attributes();
      var artefactData = new DiagramArtefactData(diagram, laneElement.getPid(), Lane.class, new LabelData("", PositionDelta.NO_DELTA),
              laneAttrs.get(Aspects.COLOR).orElse(""));
      lanes.add(create(infoWrapper, artefactData));
    }
    return lanes;
  }

  private DiagramLane create(ElementInfoLaneEntryWrapper infoWrapper, DiagramArtefactData artefactData) {
    var type = infoWrapper.getType();
    var laneData = toData(infoWrapper, artefactData);
    switch(type) {
      case POOL: return createPool(laneData);
      case LANE_IN_POOL: return createEmbeddedLane(laneData);
      default: return createRootLane(laneData);
    }
  }

  private DiagramLane createPool(LaneData data) {
    // The pool shares this children list, so embedded lanes added later show up in it.
    lastPoolChildren = new ArrayList<>();
    lastPool = new DiagramPool(data, lastPoolChildren);
    return lastPool;
  }

  private DiagramLane createEmbeddedLane(LaneData data) {
    var childLane = new EmbeddedDiagramLane(data, lastPool);
    lastPoolChildren.add(childLane);
    return childLane;
  }

  private DiagramLane createRootLane(LaneData data) {
    lastPool = null;
    return new RootDiagramLane(data);
  }

  /**
   * Index, name, size and gap come from the info wrapper. The index is the lane's position in the
   * search result.
   */
  private LaneData toData(ElementInfoLaneEntryWrapper infoWrapper, DiagramArtefactData artefactData) {
    return new LaneData(infoWrapper.getIndex(), infoWrapper.getName(), infoWrapper.getSizeInPx(), infoWrapper.getSpaceBeforeInPx(), artefactData);
  }

}
