/*
 * Copies a selection of diagram shapes into the process behind a target diagram by cloning their
 * node schemas. It then maps each source node PID to the element found under the matching new id
 * in the target. The cloning runs inside an ElementUpdateService update. The preserve, router and
 * participant setters only take effect if called before copy.
 */
package ch.veltavan.ivy.process.model.simpl.diagram.ops.bulk;

import ch.veltavan.ivy.process.model.BaseProcess;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.diagram.Diagram;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.element.event.boundary.BoundaryEvent;
import ch.veltavan.ivy.process.model.service.common.BulkEditCollector;
import ch.veltavan.ivy.process.model.service.common.ElementUpdateContextImpl;
import ch.veltavan.ivy.process.model.service.update.ElementUpdateService;
import ch.veltavan.ivy.process.model.simpl.NodeS;
import ch.veltavan.ivy.process.model.simpl.SchemaProcessInternal;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.process.schema.element.NodeSchema;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;

public class CopyOperator {

  final List<NodeElement> nodes;
  final BaseProcess target;

  /**
   * oldToNew is keyed by source PID and holds the element found in the target; newNodes is
   * whatever the update service returned, and shapes() maps those nodes to their diagram shapes in
   * the same order.
   */
  public record Result(Map<PID, NodeElement> oldToNew, Collection<NodeElement> newNodes) {
    public Collection<DiagramShape> shapes() {
      return newNodes.stream().map(NodeElement::getShape).toList();
    }
  }

  /**
   * Holds the process-level PIDs of source and target so that process-relative ids from the cloner
   * can be turned into full PIDs; the source process is read from the first node only, so every
   * node is expected to belong to that same process.
   */
  private record PidCopy(PID before, PID after) {
    private static PidCopy of(List<NodeElement> nodes, BaseProcess target) {
      PID currentPid = nodes.iterator().next().getPid();
      PID oldHolder = PID.of(currentPid.getProcessGuid());
      PID newHolder = PID.of(target.getPid().getProcessGuid());
      return new PidCopy(oldHolder, newHolder);
    }
  }

  /**
   * Handed to ElementUpdateContextImpl together with the mapping; defaults to false.
   */
  boolean preserve = false;
  /**
   * The default router keeps a connection's replaced target when there is one, and otherwise
   * yields an empty Optional.
   */
  SchemaNodeCloner.ConnectionRouter router = c -> Optional.ofNullable(c.replacedTarget());
  SchemaNodeCloner.CloneParticipant participant = cloner -> {};

  public CopyOperator(Collection<DiagramShape> shapes, Diagram toDiagram) {
    this.nodes = BulkEditCollector.getNodesOf(shapes);
    this.target = toDiagram.getProcess();
  }

  public CopyOperator preserve(boolean doPreserve) {
    this.preserve = doPreserve;
    return this;
  }

  public CopyOperator router(SchemaNodeCloner.ConnectionRouter routerImpl) {
    this.router = routerImpl;
    return this;
  }

  public CopyOperator participant(SchemaNodeCloner.CloneParticipant participantImpl) {
    this.participant = participantImpl;
    return this;
  }

  public Result copy() {
    // The early return keeps PidCopy.of from calling next() on an empty list, which would throw
    // NoSuchElementException.
    if (nodes.isEmpty()) {
      return new Result(Map.of(), List.of());
    }

    var updateService = new ElementUpdateService(nodes);
    // The map is filled inside the update callback and read after it returns, so the Result holds
    // the same map the update context was built from, in clone order.
    var updatable = new LinkedHashMap <PID, NodeElement>();
    var newElements = updateService.executeWithUpdate(() -> {
      updatable.putAll(cloneNodes());
      return new ElementUpdateContextImpl(updatable, preserve);
    });
    return new Result(updatable, newElements);
  }

  private Map<PID, NodeElement> cloneNodes() {
    // Only schema-backed processes can receive clones; any other target yields an empty mapping,
    // so nothing is copied.
    if (target instanceof SchemaProcessInternal sProcess) {
      Map<PID, NodeElement> updatable = new LinkedHashMap<>();
      PidCopy processPid = PidCopy.of(nodes, target);
      var cloner = new SchemaNodeCloner(sProcess.repo());

      clonableNodes(nodes).forEachOrdered(cloner::clone);
      // finish returns old-to-new ids relative to their processes; each pair is resolved to full
      // PIDs, and the new element is looked up deep in the target, keeping the cloner's order.
      cloner.finish(router, participant).entrySet().stream() //
        .map(et -> resolve(et, processPid, target))
        .forEachOrdered(et -> updatable.put(et.getKey(), et.getValue()));

      return updatable;
    }
    else {
      return Map.of();
    }
  }
  /**
   * Only NodeS nodes are passed on, without boundary events bound to an activity and without nodes
   * whose parent is also selected; selecting a subprocess and one of its children clones only the
   * subprocess schema.
   */
  private static Stream<NodeSchema> clonableNodes(List<NodeElement> nodes) {
    return nodes.stream().filter(NodeS.class::isInstance)
      .filter(Predicate.not(CopyOperator::isAttachedBoundary))
      .filter(n -> !alreadyCopied(nodes, n))
      .map(NodeS.class::cast).map(NodeS::getSchema);
  }

  private static boolean alreadyCopied(List<NodeElement> nodes, NodeElement node) {
    return nodes.contains(node.getParent());
  }

  private static boolean isAttachedBoundary(NodeElement node) {
    if (node instanceof BoundaryEvent evt && evt.getActivity() != null) {
      return true;
    }
    return false;
  }

  /**
   * Example: the pair "A" to "B" yields the source process PID's child A as the key and, as the
   * value, the target element with the target process PID's child B.
   */
  private static java.util.Map.Entry<PID,NodeElement> resolve(Map.Entry<String, String> oldToNewField, PidCopy processPid, BaseProcess target) {
    PID oldPId = processPid.before().createChild(oldToNewField.getKey());
    PID newPid = processPid.after().createChild(oldToNewField.getValue());
    NodeElement match = target.search().pid(newPid).type(NodeElement.class).findOneDeep();
    return Map.entry(oldPId, match);
  }

}
