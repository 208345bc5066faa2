/*
 * Deep-copies process schema nodes into a schema repository and gives every copy a new id.
 * Boundaries, inner elements of embedded nodes and outgoing connectors are copied along. One
 * instance collects state across several clone() calls: copied connectors, copied nodes and
 * old-to-new node ids. finish() must run once at the end. It points each copied connector at the
 * copy of its old target and drops connectors whose target was not copied. Ids inside a cloned
 * node are derived from the top node's new id, so the subtree keeps its relative ids.
 */
package ch.veltavan.ivy.process.model.simpl.diagram.ops;

import ch.veltavan.ivy.process.model.connector.Connector;
import ch.veltavan.ivy.process.model.element.event.boundary.ErrorBoundaryEvent;
import ch.veltavan.ivy.process.model.simpl.SchemaRepo;
import ch.veltavan.ivy.process.schema.connect.ConnectorSchema;
import ch.veltavan.ivy.process.schema.element.EmbeddedNodeSchema;
import ch.veltavan.ivy.process.schema.element.IdentifiedElement;
import ch.veltavan.ivy.process.schema.element.NodeSchema;
import ch.veltavan.ivy.process.schema.visual.ConnectorLabel;
import ch.veltavan.ivy.process.schema.visual.LayoutSchema;
import ch.veltavan.ivy.process.schema.visual.LayoutSchema.LaneSchema;
import ch.veltavan.ivy.process.schema.visual.NodeShapeSchema;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

class SchemaNodeCloner
{
  private final SchemaRepo repo;
  /**
   * Maps each copied connector to its original. reconnect() reads the original's target to wire
   * the copy.
   */
  private final Map<ConnectorSchema, ConnectorSchema> connectors = new HashMap<>();
  /**
   * Maps each copied node to its original, so reconnect() can restore parentConnector.
   */
  private final Map<NodeSchema, NodeSchema> nodes = new HashMap<>();
  /**
   * Old to new node id, in clone order. Only copyCommon fills it, so connector ids never appear
   * here.
   */
  private final Map<String, String> oldToNewId = new LinkedHashMap<>();
  /**
   * Old and new id of the first element identified in the current clone() call. Later ids that
   * begin with oldParent are rebased onto parent.
   */
  private String oldParent = null;
  private String parent = null;
  
  public SchemaNodeCloner(SchemaRepo repo)
  {
    this.repo = repo;
  }

  /**
   * <b>Warning:</b> you must call {@link #finish()} after you have cloned a number of elements
   * 
   * @param node to clone
   * @return the copied node
   */
  NodeSchema clone(NodeSchema node)
  {
    // Reset so the node given here becomes the id prefix, not one left over from an earlier call.
    oldParent = null;
    parent = null;
    NodeSchema copy = cloneNode(node);
    copyConnectors(node, copy);
    return copy;
  }

  Map<String, String> finish()
  {
    reconnect();
    return oldToNewId;
  }
  
  private void reconnect()
  {
    // Old connector id mapped to the new connector id, or to null when the connector's target was
    // not copied.
    Map<String, String> replaced = new HashMap<>();
    for (var entry : connectors.entrySet())
    {
      ConnectorSchema copy = entry.getKey();
      // For example, a connector to "A" gets to = "B" when "A" was cloned as "B". If "A" was
      // outside the selection, to stays null and the connector is removed below.
      String oldTarget = entry.getValue().to;
      String newTarget = oldToNewId.get(oldTarget);
      copy.to = newTarget;
      replaced.put(entry.getValue().getId(), newTarget != null ? copy.getId() : null);
    }
    for (var entry : nodes.entrySet())
    {
      NodeSchema copy = entry.getKey();
      String oldParentConnector = entry.getValue().parentConnector;
      if (oldParentConnector != null)
      {
        // The parent connector is looked up by old connector id. It stays null when its target was
        // not part of the copy.
        String newParent = replaced.get(oldParentConnector);
        if (newParent != null)
        {
          copy.parentConnector = newParent;
        }
      }
      // remove not reconnectable edges
      Iterator<ConnectorSchema> it = copy.connect.iterator();
      while(it.hasNext())
      {
        if (it.next().to == null)
        {
          it.remove();
        }
      }
    }
  }

  private NodeSchema cloneNode(NodeSchema node)
  {
    // copyCommon runs first, so this node's id, and for a top node the prefix, is set before
    // boundaries or inner elements are identified.
    NodeSchema copy = create(node);
    copyCommon(node, copy);
    if (node instanceof EmbeddedNodeSchema container)
    {
      EmbeddedNodeSchema copyContainer = (EmbeddedNodeSchema) copy;
      var elements = container.getElements();
      if (elements != null)
      {
        copyContainer.setElements(new LinkedList<>());
        // Inner elements are cloned depth-first, and each element's connectors are copied right
        // after it.
        for (var element : elements)
        {
          NodeSchema copyElement = cloneNode(element);
          copyContainer.getElements().add(copyElement);
          copyConnectors(element, copyElement);
        }
      }
      copyContainer.setLayout(copyLayout(container.getLayout()));
    }
    // Registered after its subtree, so nested copies appear in nodes as well.
    nodes.put(copy, node);
    return copy;
  }

  private static NodeSchema create(NodeSchema node)
  {
    if (node instanceof EmbeddedNodeSchema)
    {
      return new EmbeddedNodeSchema();
    }
    return new NodeSchema();
  }

  private void copyCommon(NodeSchema node, NodeSchema copy)
  {
    copy.type = node.type;
    identify(node, copy);
    // Recorded before the boundaries are cloned, so oldToNewId keeps parents ahead of their
    // boundaries.
    oldToNewId.put(node.getId(), copy.getId());
    copy.impl = node.impl;
    copy.name = node.name;
    copy.config.putAll(node.config);
    // tags is assigned by reference. config and docs are merged into the copy's own maps.
    copy.tags = node.tags;
    copy.docs.putAll(node.docs);
    copy.visual = copyShape(node.visual);
    for (NodeSchema boundary : node.boundaries)
    {
      NodeSchema boundaryCopy = cloneNode(boundary);
      copy.boundaries.add(boundaryCopy);
      copyConnectors(boundary, boundaryCopy);
    }
    // restored in reconnect() when the parent connector is copied along
    copy.parentConnector = null;
  }

  private void copyConnectors(NodeSchema node, NodeSchema copy)
  {
    for (var connector : node.connect)
    {
      copy.connect.add(copyConnector(connector));
    }
  }

  private void identify(IdentifiedElement node, IdentifiedElement copy)
  {
    // An id under the first element is rebased. With oldParent "P1" and parent "P7", "P1-f2"
    // becomes "P7-f2". Such ids return here and are not added to the repo.
    if (oldParent != null && node.getId().startsWith(oldParent))
    {
      String newId = parent + node.getId().substring(oldParent.length());
      copy.setId(newId);
      return;
    }
    // Otherwise a fresh id comes from the repo, keyed by the node type or by the connector class.
    if (node instanceof NodeSchema nodeSchema)
    {
      copy.setId(repo.nextId(nodeSchema.type));
    }
    if (node instanceof ConnectorSchema)
    {
      copy.setId(repo.nextId(Connector.class));
    }
    if (copy instanceof NodeSchema nodeSchema)
    {
      if (ErrorBoundaryEvent.class.isAssignableFrom(nodeSchema.type) && parent != null)
      {
        // nested error boundary is not added to the repo
        return;
      }
      repo.add(nodeSchema);
    }
    // The first element identified in a clone() call sets the prefix for all later ones.
    if (parent == null)
    {
      parent = copy.getId();
      oldParent = node.getId();
    }
  }
  
  private static NodeShapeSchema copyShape(NodeShapeSchema shape)
  {
    NodeShapeSchema copy = new NodeShapeSchema();
    copy.at = shape.at;
    copy.size = shape.size;
    copy.labelOffset = shape.labelOffset;
    copy.description = shape.description;
    copy.icon = shape.icon;
    copy.color = shape.color;
    return copy;
  }
  
  private ConnectorSchema copyConnector(ConnectorSchema connect)
  {
    ConnectorSchema copy = new ConnectorSchema();
    // The id is assigned before registration. to stays unset until reconnect() resolves it.
    identify(connect, copy);
    connectors.put(copy, connect);
    copy.via.addAll(connect.via);
    copy.label = copyLabel(connect.label);
    copy.color = connect.color;
    copy.condition = connect.condition;
    copy.outVar = connect.outVar;
    copy.var = connect.var;
    return copy;
  }

  private static ConnectorLabel copyLabel(ConnectorLabel label)
  {
    // A missing label stays missing on the copy.
    if (label == null)
    {
      return label;
    }
    ConnectorLabel copy = new ConnectorLabel();
    copy.name = label.name;
    copy.offset = label.offset;
    copy.segment = label.segment;
    return copy;
  }

  private static LayoutSchema copyLayout(LayoutSchema layout)
  {
    if (layout == null)
    {
      return null;
    }
    LayoutSchema copy = new LayoutSchema();
    copy.colors.putAll(layout.colors);
    copy.lanes = copyLanes(layout.lanes);
    return copy;
  }
  
  private static List<LaneSchema> copyLanes(List<LaneSchema> lanes)
  {
    if (lanes == null)
    {
      return null;
    }
    // Stream.toList gives an unmodifiable list, so the copied lanes cannot be added to afterwards.
    return lanes.stream()
            .map(SchemaNodeCloner::copyLane)
            .toList();
  }
  
  private static LaneSchema copyLane(LaneSchema lane)
  {
    if (lane == null)
    {
      return null;
    }
    LaneSchema copy = new LaneSchema();
    copy.offset = lane.offset;
    copy.size = lane.size;
    copy.name = lane.name;
    copy.description = lane.description;
    copy.color = lane.color;
    copy.lanes = copyLanes(lane.lanes);
    return copy;
  }

}
