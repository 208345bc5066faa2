/*
 * Rewires the sequence flows that cross the border of a selection of shapes being moved into an
 * embedded process element. prepare must run first: it splits the crossing edges into incoming and
 * outgoing, reconnects each incoming flow onto the wrapper and creates a new flow from the wrapper
 * for each outgoing one, and records the inner start and end events this produces. While the
 * selection is copied, copyConnectorConfig links each inner start event to its original target,
 * and routeInOutConnections picks where each copied connector points. removeUnusedOutEvents then
 * drops end events that nothing inside reaches, and the fields carry this state between the calls.
 */
package ch.veltavan.ivy.process.model.simpl.diagram.ops.bulk;

import ch.veltavan.ivy.process.model.BaseProcess;
import ch.veltavan.ivy.process.model.EmbeddedProcess;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.connector.SequenceFlow;
import ch.veltavan.ivy.process.model.diagram.DiagramArtefact;
import ch.veltavan.ivy.process.model.diagram.GridUtil;
import ch.veltavan.ivy.process.model.diagram.edge.DiagramEdge;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.diagram.value.Line;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.diagram.value.Waypoints;
import ch.veltavan.ivy.process.model.element.EmbeddedProcessElement;
import ch.veltavan.ivy.process.model.element.event.EmbeddedEvent;
import ch.veltavan.ivy.process.model.service.ConnectionCreatorService;
import ch.veltavan.ivy.process.model.simpl.NodeS;
import ch.veltavan.ivy.process.model.simpl.connect.ConnectorS;
import ch.veltavan.ivy.process.model.simpl.service.ConnectionCreatorS;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.process.schema.connect.ConnectorSchema;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

class WrapConnections {

  private final BaseProcess process;
  /**
   * Schemas of the incoming flows that prepareIn reconnected; routeInOutConnections tests copied
   * connectors against them with contains, so by equals.
   */
  private final List<ConnectorSchema> clonedInFlows = new ArrayList<>();
  /**
   * Null until prepare runs, so copyConnectorConfig, routeInOutConnections and
   * removeUnusedOutEvents throw NullPointerException if called before it.
   */
  private List<ReplaceIn> ins;
  private List<ReplaceOut> outs;

  WrapConnections(BaseProcess process) {
    this.process = process;
  }

  void prepare(Collection<DiagramShape> shapes, EmbeddedProcessElement wrapShape) {
    var edges = findOuterEdges(shapes);
    this.ins = prepareIns(wrapShape, edges.incoming);
    this.outs = prepareOuts(wrapShape, edges.outgoing);
  }

  /**
   * An edge is outer when its far end is not selected: for selection {A,B} with flows X->A, A->B
   * and B->Y, incoming is [X->A], outgoing is [B->Y], and A->B is in neither list.
   */
  private static OuterEdges findOuterEdges(Collection<DiagramShape> shapes) {
    var wrapIn = shapes.stream().map(DiagramArtefact::getPid).toList();
    List<DiagramEdge> incoming = new ArrayList<>();
    List<DiagramEdge> outgoing = new ArrayList<>();
    for (var shape : shapes) {
      incoming.addAll(shape.edges().getIncoming().stream()
        .filter(in -> !wrapIn.contains(in.getSource().getPid()))
        .toList());
      outgoing.addAll(shape.edges().getOutgoing().stream()
        .filter(out -> !wrapIn.contains(out.getTarget().getPid()))
        .toList());
    }
    return new OuterEdges(incoming, outgoing);
  }

  private List<ReplaceOut> prepareOuts(EmbeddedProcessElement wrapper, List<DiagramEdge> outgoings) {
    return outgoings.stream().map(out -> prepareOut(wrapper, out)).toList();
  }

  /**
   * Keeps the old flow for copying into the wrapper and adds a new outer flow from the wrapper to
   * the original target, whose embedded source is an end event inside the wrapper.
   */
  private ReplaceOut prepareOut(EmbeddedProcessElement wrapper, DiagramEdge out) {
    var oldSource = out.getSource().getPid();
    var target = process.search()
      .type(NodeElement.class)
      .pid(out.getTarget().getPid())
      .findOne();
    var waypoints = out.getConnector().getWaypoints();
    var bends = waypoints.getBendPositions();
    var conn = process.connections().add().from(wrapper);
    ((ConnectionCreatorS)conn).avoidEmbeddedConnect();
    var connector = (SequenceFlow)out.getConnector();

    // The new outer flow takes over the old target variable name and bend points, so its outer
    // route matches the old one.
    var toTarget = ((SequenceFlow)conn.to(target).avoidUpdate().create());
    toTarget.setTargetVariableName(connector.getTargetVariableName());
    toTarget.setWaypoints(toTarget.getWaypoints().addAll(bends));

    // get() assumes creating a flow from the wrapper produced an embedded end event.
    var endX = (EmbeddedEvent)toTarget.getEmbeddedSource().get();
    var endLine = waypoints.segmentLine(0);
    // The end event sits at the grid-rounded end of the old flow's first segment, just outside the
    // original source.
    endX.getShape().moveTo(GridUtil.roundToGrid(endLine.getB()));

    var wp = connector.getWaypoints();
    // The old connector keeps only its source and target positions, because its bends now belong
    // to the new outer flow.
    connector.setWaypoints(new Waypoints(wp.getSourcePosition(), wp.getTargetPosition()));

    return new ReplaceOut(oldSource, endX, connector.getTargetVariableName());
  }

  private List<ReplaceIn> prepareIns(EmbeddedProcessElement wrapper, List<DiagramEdge> ins) {
    return ins.stream().map(in -> prepareIn(wrapper, in)).toList();
  }

  private ReplaceIn prepareIn(EmbeddedProcessElement wrapper, DiagramEdge in) {
    var oldTarget = in.getTarget().getPid();
    var flow = (SequenceFlow)in.getConnector();
    // The schema is read before the reconnect and stays in clonedInFlows to identify this flow
    // when it is copied.
    var flowSchema = ((ConnectorS)flow).getSchema();
    this.process.connections()
      .reconnect(flow).to(wrapper);
    // After the reconnect the flow's embedded target is the start event inside the wrapper.
    var startX = (EmbeddedEvent)flow.getEmbeddedTarget().get();
    var lines = flow.getWaypoints().segmentLines();
    var endLine = lines.get(lines.size()-1);
    // The start event goes to the start of the last segment, close to the old target; unlike end
    // events, this position is not rounded to the grid.
    startX.getShape().moveTo(endLine.getA());

    clonedInFlows.add(flowSchema);
    return new ReplaceIn(startX, oldTarget, flowSchema);
  }

  void copyConnectorConfig(SchemaNodeCloner cloner) {
    this.ins.forEach(replace -> connectInnerStart(cloner, replace));
  }

  /**
   * The copied connector runs from the inner start event to the old target's field ids with its
   * via list emptied, so no outer bend points are carried inside.
   */
  private static void connectInnerStart(SchemaNodeCloner cloner, ReplaceIn rin) {
    var copy = cloner.copyConnector(rin.rep);
    copy.to = rin.oldTarget.getFieldIds();
    copy.via.clear();
    ((NodeS)rin.source).getSchema().connect.add(copy);
  }

  /**
   * An end event with no incoming flow after the copy is removed from the embedded process.
   */
  void removeUnusedOutEvents(EmbeddedProcessElement wrapShape) {
    var wrapProcess = wrapShape.getEmbeddedProcess();
    outs.stream().map(ReplaceOut::target)
      .forEach(outEvt -> {
        if (outEvt.getIncoming().isEmpty()) {
          wrapProcess.remove().element(outEvt);
        }
      });
  }

  /**
   * Cases in order: a copy of a reconnected incoming flow maps its cloned target through
   * oldToNewId; a set replacedTarget wins next; otherwise an out whose outer element and target
   * variable match is used. For example, a copy of B->Y with variable "x" routes to the end event
   * recorded for Y with "x". Empty if nothing matches.
   */
  Optional<String> routeInOutConnections(SchemaNodeCloner.ConnectionRouter.Connect newToOld) {
    if (clonedInFlows.contains(newToOld.old())) {
      var innerStartId = newToOld.oldToNewId().get(newToOld.cloned().to);
      return Optional.of(innerStartId);
    }
    if (newToOld.replacedTarget() != null) {
      return Optional.of(newToOld.replacedTarget());
    }
    var oldTarget = newToOld.old().to;
    var targetVar = newToOld.old().var;
    for(var out : outs) {
      var outer = out.target().getConnectedOuterProcessElement();
      // End events not connected to an outer element cannot match and are skipped.
      if (outer == null) {
        continue;
      }
      if (Objects.equals(oldTarget, outer.getPid().getFieldIds())
          && Objects.equals(targetVar, out.targetVar)) {
        return Optional.of(out.target().getPid().getFieldIds());
      }
    }
    return Optional.empty();
  }

  /**
   * Edges of the selection whose other end lies outside it.
   */
  private record OuterEdges(List<DiagramEdge> incoming, List<DiagramEdge> outgoing) {}
  /**
   * An inner start event, the target its flow had before the reconnect, and that flow's schema.
   */
  private record ReplaceIn(EmbeddedEvent source, PID oldTarget, ConnectorSchema rep) {}
  /**
   * The source of the old outgoing flow, the inner end event that replaces it, and the target
   * variable name.
   */
  private record ReplaceOut(PID oldSource, EmbeddedEvent target, String targetVar) {}
}
