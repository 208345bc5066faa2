/*
 * Deep-copies process schema nodes, including nested children, boundary events, their outgoing
 * connectors, shapes and layouts, and gives the copies new ids, adding node copies to the
 * SchemaRepo as identify decides. Each clone call copies one tree and records copy-to-original and
 * old-to-new id mappings, which build up across calls. finish then lets an optional participant
 * add more copies, asks a ConnectionRouter for the target of each copied connector, remaps parent
 * connector ids and strips connectors left without a target. Every clone call must therefore come
 * before finish.
 */
package ch.veltavan.ivy.process.model.simpl.diagram.ops.bulk;

import ch.veltavan.ivy.process.model.connector.Connector;
import ch.veltavan.ivy.process.model.element.event.boundary.BoundaryEvent;
import ch.veltavan.ivy.process.model.simpl.SchemaRepo;
import ch.veltavan.ivy.process.schema.connect.ConnectorSchema;
import ch.veltavan.ivy.process.schema.element.EmbeddedNodeSchema;
import ch.veltavan.ivy.process.schema.element.IdentifiedElement;
import ch.veltavan.ivy.process.schema.element.NodeSchema;
import ch.veltavan.ivy.process.schema.visual.ConnectorLabel;
import ch.veltavan.ivy.process.schema.visual.LayoutSchema;
import ch.veltavan.ivy.process.schema.visual.NodeShapeSchema;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

class SchemaNodeCloner {

  /**
   * Called for each copied connector during finish; its result becomes the copy's target, and an
   * empty result gets that connector removed from the copied node that holds it.
   */
  @FunctionalInterface
  public interface ConnectionRouter {
    /**
     * Resolves the target of a cloned connector.
     *
     * @param newToOld the cloned connector together with its original
     * @return id of the new target; empty if the cloned connector is to be dropped
     */
    Optional<String> routeConnection(Connect newToOld);

    /**
     * @param cloned new copied content
     * @param old non-modifying info about old id
     * @param replacedTarget new id of the old target, if it was cloned
     * @param oldToNewId old to new node ids
     */
    public record Connect(ConnectorSchema cloned, ConnectorSchema old, String replacedTarget, Map<String, String> oldToNewId) {}
  }

  /**
   * Runs at the start of finish, before any connector is routed, so anything it copies through
   * this cloner is routed and remapped too.
   */
  @FunctionalInterface
  public interface CloneParticipant {
    void contribute(SchemaNodeCloner cloner);
  }

  /**
   * Copied connector to its original; connectors copied in any clone call stay here until finish
   * routes them.
   */
  private final Map<ConnectorSchema, ConnectorSchema> connectors = new HashMap<>();
  /**
   * Copied node to its original, used by reconnect to read the original parentConnector and to
   * prune each copy's connector list.
   */
  private final Map<NodeSchema, NodeSchema> nodes = new HashMap<>();
  /**
   * Old node id to new node id for every node copied so far, in insertion order; finish returns
   * this same map to the caller.
   */
  private final Map<String, String> oldToNewNodesId = new LinkedHashMap<>();
  /**
   * Old to new connector ids, read only to remap parentConnector.
   */
  private final Map<String, String> oldToNewConnectorId = new LinkedHashMap<>();
  /**
   * Id of the first original element identified in the current clone call and the id of its copy;
   * identify rewrites ids starting with oldParent by swapping that prefix for parent.
   */
  private String oldParent = null;
  private String parent = null;
  private final SchemaRepo repo;

  public SchemaNodeCloner(SchemaRepo repo) {
    this.repo = repo;
  }

  /**
   * Resetting the prefix pair makes each call root its id rewriting at its own node; children and
   * boundaries copy their connectors inside cloneNode, the root's connectors only after the whole
   * subtree.
   */
  NodeSchema clone(NodeSchema node) {
    oldParent = null;
    parent = null;
    var copy = cloneNode(node);
    copyConnectors(node, copy);
    return copy;
  }

  /**
   * Returns the old-to-new node id map; the router must be non-null, the participant may be null.
   */
  Map<String, String> finish(ConnectionRouter finisher, CloneParticipant participant) {
    if (participant != null) {
      participant.contribute(this);
    }
    reconnect(finisher);
    return oldToNewNodesId;
  }

  /**
   * Example: an original connector to node X, with X copied as X', is offered replacedTarget X';
   * one to an uncopied node is offered null, and the router may keep, change or drop either.
   */
  private void reconnect(ConnectionRouter router) {
    for (var et : connectors.entrySet()) {
      String newTarget = oldToNewNodesId.get(et.getValue().to);
      var connector = new ConnectionRouter.Connect(et.getKey(), et.getValue(), newTarget, oldToNewNodesId);
      newTarget = router.routeConnection(connector).orElse(null);
      connector.cloned().to = newTarget;
    }

    for (var entry : nodes.entrySet()) {
      var copy = entry.getKey();
      // copyCommon cleared parentConnector, so a copy keeps one only if the original's parent
      // connector was itself copied by this cloner.
      String oldParentConnector = entry.getValue().parentConnector;
      if (oldParentConnector != null) {
        String newParent = oldToNewConnectorId.get(oldParentConnector);
        if (newParent != null) {
          copy.parentConnector = newParent;
        }
      }
      // Drops each connector whose routing left no target.
      for (var it = copy.connect.iterator(); it.hasNext();) {
        if (it.next().to == null) {
          it.remove();
        }
      }
    }
  }

  private NodeSchema cloneNode(NodeSchema node) {
    var copy = create(node);
    copyCommon(node, copy);
    // The cast holds because create returns an EmbeddedNodeSchema exactly when the original is
    // one.
    if (node instanceof EmbeddedNodeSchema container) {
      copyContainer(container, (EmbeddedNodeSchema) copy);
    }
    nodes.put(copy, node);
    return copy;
  }

  private void copyContainer(EmbeddedNodeSchema container, EmbeddedNodeSchema copy) {
    copy.setElements(copyChildren(container.getElements()));
    copy.setLayout(copyLayout(container.getLayout()));
  }

  /**
   * A null element list stays null rather than becoming empty; each child gets its connectors
   * right after it is cloned.
   */
  private List<NodeSchema> copyChildren(List<NodeSchema> elements) {
    if (elements == null) {
      return null;
    }
    var children = new LinkedList<NodeSchema>();
    for (var element : elements) {
      var copyElement = cloneNode(element);
      children.add(copyElement);
      copyConnectors(element, copyElement);
    }
    return children;
  }

  private static NodeSchema create(NodeSchema node) {
    if (node instanceof EmbeddedNodeSchema) {
      return new EmbeddedNodeSchema();
    }
    return new NodeSchema();
  }

  private void copyCommon(NodeSchema node, NodeSchema copy) {
    copy.type = node.type;
    // identify sets the copy's id, so it must run before the id map entry is written; the first
    // node identified in a clone call also fixes the prefix pair that later children and
    // boundaries inherit.
    identify(node, copy);
    oldToNewNodesId.put(node.getId(), copy.getId());
    copy.name = node.name;
    copy.config.putAll(node.config);
    copy.tags.addAll(node.tags);
    copy.docs.putAll(node.docs);
    copy.visual = copyShape(node.visual);
    copyBoundaries(node.boundaries, copy.boundaries);
    // Restored in reconnect from oldToNewConnectorId when the original parent connector was
    // copied.
    copy.parentConnector = null;
  }

  private void copyBoundaries(List<NodeSchema> boundaries, List<NodeSchema> copies) {
    for (var boundary : boundaries) {
      var copy = cloneNode(boundary);
      copies.add(copy);
      copyConnectors(boundary, copy);
    }
  }

  private void copyConnectors(NodeSchema node, NodeSchema copy) {
    for (ConnectorSchema connector : node.connect) {
      copy.connect.add(copyConnector(connector));
    }
  }

  /**
   * Example: if the root's old id was A1 and its new one B7, a child A1-x becomes B7-x without
   * drawing a repo id or being added to the repo. Other ids draw a fresh id by node type, or as a
   * Connector; only NodeSchema copies are added to the repo.
   */
  private void identify(IdentifiedElement node, IdentifiedElement copy) {
    if (oldParent != null && node.getId().startsWith(oldParent)) {
      String newId = parent + node.getId().substring(oldParent.length());
      copy.setId(newId);
      return;
    }
    if (node instanceof NodeSchema nodeSchema) {
      copy.setId(repo.nextId(nodeSchema.type));
    }
    if (node instanceof ConnectorSchema) {
      copy.setId(repo.nextId(Connector.class));
    }
    if (copy instanceof NodeSchema nodeSchema) {
      // parent is already set once the root is identified, so a boundary reaches repo.add only
      // when it is itself the first element of a clone call.
      if (BoundaryEvent.class.isAssignableFrom(nodeSchema.type) && parent != null) {
        // do not register boundaries of wrapped elements
        return;
      }
      repo.add(nodeSchema);
    }
    // Only the first element identified in a clone call sets the pair, and that is always the root
    // node, since clone identifies it before any connector.
    if (parent == null) {
      parent = copy.getId();
      oldParent = node.getId();
    }
  }

  /**
   * Expects a non-null shape.
   */
  private static NodeShapeSchema copyShape(NodeShapeSchema shape) {
    var copy = new NodeShapeSchema();
    copy.at = shape.at;
    copy.size = shape.size;
    copy.labelOffset = shape.labelOffset;
    copy.description = shape.description;
    copy.icon = shape.icon;
    copy.color = shape.color;
    return copy;
  }

  /**
   * Package-visible so participants can add connectors; to is not copied here, reconnect sets it
   * from the router's answer.
   */
  ConnectorSchema copyConnector(ConnectorSchema connect) {
    var copy = new ConnectorSchema();
    identify(connect, copy);
    oldToNewConnectorId.put(connect.getId(), copy.getId());
    connectors.put(copy, connect);
    copy.via.addAll(connect.via);
    copy.label = copyLabel(connect.label);
    copy.color = connect.color;
    copy.condition = connect.condition;
    copy.outVar = connect.outVar;
    copy.var = connect.var;
    return copy;
  }

  /**
   * A null label stays null.
   */
  private static ConnectorLabel copyLabel(ConnectorLabel label) {
    if (label == null) {
      return label;
    }
    var copy = new ConnectorLabel();
    copy.name = label.name;
    copy.offset = label.offset;
    copy.segment = label.segment;
    return copy;
  }

  private static LayoutSchema copyLayout(LayoutSchema layout) {
    if (layout == null) {
      return null;
    }
    var copy = new LayoutSchema();
    copy.colors.putAll(layout.colors);
    copy.lanes = copyLanes(layout.lanes);
    return copy;
  }

  /**
   * Recurses through nested lanes; Stream.toList gives an unmodifiable list, and null entries stay
   * null.
   */
  private static List<LayoutSchema.LaneSchema> copyLanes(List<LayoutSchema.LaneSchema> lanes) {
    if (lanes == null) {
      return null;
    }
    return lanes.stream().map(SchemaNodeCloner::copyLane).toList();
  }

  private static LayoutSchema.LaneSchema copyLane(LayoutSchema.LaneSchema lane) {
    if (lane == null) {
      return null;
    }
    var copy = new LayoutSchema.LaneSchema();
    copy.offset = lane.offset;
    copy.size = lane.size;
    copy.name = lane.name;
    copy.description = lane.description;
    copy.color = lane.color;
    copy.lanes = copyLanes(lane.lanes);
    return copy;
  }

}
