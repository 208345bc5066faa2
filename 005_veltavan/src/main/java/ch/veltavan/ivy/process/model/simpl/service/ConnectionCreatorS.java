/*
 * Builds one connector from a source node to a target element. Chained setters store the
 * endpoints, an optional id, optional inner event ids and two flags, and create() consumes them.
 * create validates the pair and appends a new connector schema to the source's schema. When either
 * end is an embedded process element, it binds or creates an inner start or end event. It then
 * wraps the schema as an association or a flow and optionally runs the connection update. State
 * lives in fields, so every setter must come before create, and a reused instance keeps its
 * earlier settings.
 */
package ch.veltavan.ivy.process.model.simpl.service;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.HierarchicElement;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.ProcessAnnotation;
import ch.veltavan.ivy.process.model.connector.Connector;
import ch.veltavan.ivy.process.model.diagram.shape.service.layout.EmbeddedStartPositionAssistant;
import ch.veltavan.ivy.process.model.diagram.shape.service.layout.PositioningPolicy;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.diagram.value.Size;
import ch.veltavan.ivy.process.model.element.EmbeddedProcessElement;
import ch.veltavan.ivy.process.model.element.event.EmbeddedEvent;
import ch.veltavan.ivy.process.model.element.event.end.EmbeddedEnd;
import ch.veltavan.ivy.process.model.element.event.start.EmbeddedStart;
import ch.veltavan.ivy.process.model.service.ConnectionCreatorService;
import ch.veltavan.ivy.process.model.service.connect.ConnectabilityService;
import ch.veltavan.ivy.process.model.service.connect.ConnectionUpdateService;
import ch.veltavan.ivy.process.model.simpl.NodeS;
import ch.veltavan.ivy.process.model.simpl.SchemaRepo;
import ch.veltavan.ivy.process.model.simpl.connect.AssociationS;
import ch.veltavan.ivy.process.model.simpl.connect.ConnectorS;
import ch.veltavan.ivy.process.model.simpl.connect.FlowS;
import ch.veltavan.ivy.process.model.simpl.embedd.EmbeddedEventS;
import ch.veltavan.ivy.process.schema.connect.ConnectorSchema;

import java.util.Objects;
import java.util.Optional;

/**
 * internal helper service with state
 */
public class ConnectionCreatorS implements ConnectionCreatorService {

  /**
   * size of the inner diagram of an embedded sub-process
   */
  private static final Size INNER_NET_SIZE = new Size(600, 512);
  
  /**
   * Supplies a fresh connector id whenever no explicit id was set.
   */
  private final SchemaRepo repo;
  private boolean update = true;
  private boolean connectFreeEmbedded = true;
  
  /**
   * Only set for schema-based NodeS sources; on a fresh instance it stays null until from receives
   * one.
   */
  private NodeS source;
  private HierarchicElement target;
  private String id;
  private String fromEvt;
  private String toEvent;

  public ConnectionCreatorS(SchemaRepo repo) {
    this.repo = repo;
  }

  @Override
  public ConnectionCreatorService from(NodeElement sourceNode) {
    // A non-NodeS argument leaves source unchanged, so on a fresh instance it is still null when
    // create checks it.
    if (sourceNode instanceof NodeS sourceN) {
      source = sourceN;
    }
    return this;
  }

  @Override
  public ConnectionCreatorService to(NodeElement targetNode) {
    return to((HierarchicElement)targetNode);
  }
  
  /**
   * Accepts non-node targets too, for example a Connector as the target of an annotation's
   * association.
   */
  public ConnectionCreatorService to(HierarchicElement element) {
    target = element;
    return this;
  }

  @Override
  public ConnectionCreatorService withId(String newConnectorId) {
    this.id = newConnectorId;
    return this;
  }
  
  /**
   * to connect an inner {@link EmbeddedEvent} inside an {@link EmbeddedProcessElement} to an outside target process element
   */
  @Override
  public ConnectionCreatorService fromEvent(String embeddedEventId) {
    // In getOrCreate the id is matched as a suffix of the inner end event's field ids. If nothing
    // matches, a new end event is created with this id.
    this.fromEvt = embeddedEventId;
    return this;
  }
  
  /**
   * to connect an {@link EmbeddedProcessElement} to an inner {@link EmbeddedEvent} inside the embedded sub-process
   */
  @Override
  public ConnectionCreatorService toEvent(String embeddedEventId) {
    // Matched the same way as fromEvent, against the inner start events of the target embedded
    // process element.
    this.toEvent = embeddedEventId;
    return this;
  }
  
  @Override
  public ConnectionCreatorService avoidUpdate() {
    update = false;
    return this;
  }
  
  /**
   * do not automatically connect embedded processes by creating and connecting their event elements
   */
  public ConnectionCreatorS avoidEmbeddedConnect() {
    connectFreeEmbedded = false;
    return this;
  }
  
  @Override
  public Connector create() {
    API.checkParameterNotNull(source, "source");
    API.checkParameterNotNull(target, "target");
    // An embedded process element may connect again to a node it already reaches, because each
    // such connector gets bound to an inner end event by getOrCreate. Other duplicates yield null.
    if (alreadyConnected() && !(source instanceof EmbeddedProcessElement)) {
      return null;
    }
    if (!new ConnectabilityService().acceptsOutgoing(source)) {
      return null;
    }
    // The incoming check is skipped for annotation sources, so an association may reach a target
    // that ConnectabilityService rejects for incoming connections.
    if (!new ConnectabilityService().acceptsIncoming(target) 
            && !(source instanceof ProcessAnnotation)) {
      return null;
    }
    // Objects.equals also treats two null parents as the same process.
    if (!Objects.equals(source.getParentProcess(), target.getParentProcess())) {
      throw new IllegalArgumentException("Connections can only be created on the same process, "
              + "but parents do not match: "+source+"->"+target);
    }
    // The schema is attached to the source before embeddedConnect runs, so its id already exists
    // when inner events store it as parentConnector. The target is referenced by its field ids
    // string.
    var schema = createTo(target.getPid().getFieldIds());
    embeddedConnect(schema.getId());
    var flow = create(schema);
    if (update) {
      ConnectionUpdateService.update(flow);
    }
    return flow;
  }

  /**
   * Appends a new connector schema to the source's schema and requires source to be set. An
   * explicit id is reused on every call, so a second call on the same instance repeats that id.
   */
  public ConnectorSchema createTo(String targetId) {
    var schema = new ConnectorSchema();
    var newId = Optional.ofNullable(id).orElseGet(() -> repo.nextId(Connector.class));
    schema.setId(newId);
    schema.to = targetId;
    source.getSchema().connect.add(schema);
    return schema;
  }
  
  /**
   * Node targets are checked with isConnectedTo. An annotation pointing at a connector is checked
   * against its existing out associations. Every other pairing counts as not connected.
   */
  private boolean alreadyConnected() {
    if (target instanceof NodeElement node) {
      return source.isConnectedTo(node);
    }
    if (source instanceof ProcessAnnotation note) {
      if (target instanceof Connector connector) {
        return note.getOutAssociations().stream().anyMatch(out -> out.getTarget().equals(connector));
      }
    }
    return false;
  }

  /**
   * Annotation sources produce an AssociationS; every other source produces a FlowS over the same
   * schema.
   */
  private ConnectorS create(ConnectorSchema schema) {
    if (source instanceof ProcessAnnotation) {
      return new AssociationS(schema, source);
    }
    return new FlowS(schema, source);
  }
  
  /**
   * Both branches run when both ends are embedded process elements, binding an inner end in the
   * source and an inner start in the target.
   */
  private void embeddedConnect(String newId) {
    if (source instanceof EmbeddedProcessElement embedder) {
      // Finds or creates the inner end event that stands for the exit towards the target and tags
      // it with the new connector id.
      var inEnd = getOrCreate(embedder, fromEvt, EmbeddedEnd.class, target);
      if (inEnd instanceof EmbeddedEventS internalEnd) {
        internalEnd.getSchema().parentConnector = newId;
      }
      // Links an unused inner start to this end, so the inner process gets a path straight
      // through.
      if (connectFreeEmbedded) {
        connectFreeIn(inEnd);
      }
    }
    if (target instanceof EmbeddedProcessElement embedder) {
      var inStart = getOrCreate(embedder, toEvent, EmbeddedStart.class, source);
      if (inStart instanceof EmbeddedEventS internalStart) {
        internalStart.getSchema().parentConnector = newId;
      }
      if (connectFreeEmbedded) {
        connectFreeOut(inStart);
      }
    }
  }
  
  /**
   * Searches the inner process for an event of the given type that has no connected outer element.
   * When evtId is given, the event's field ids must also end with it. The first hit is returned;
   * otherwise a new event is added with evtId and placed by evalPosition. ReconnectServiceS uses
   * this as well.
   */
  @SuppressWarnings("unchecked")
  static <T extends EmbeddedEvent> T getOrCreate(EmbeddedProcessElement embedder, String evtId, Class<T> type,
          HierarchicElement outer) {
    var inner = embedder.getEmbeddedProcess();
    
    var builder = inner.search().type(type).and(evt -> evt.getConnectedOuterProcessElement() == null);
    if (evtId != null) {
      builder = builder.and(e -> e.getPid().getFieldIds().endsWith(evtId));
    }
    var existing = builder.findOne();
    return Optional.ofNullable(existing).orElseGet(() -> {
      T evt = inner.add().withId(evtId).element(type);
      var at = evalPosition(embedder, outer);
      evt.getShape().moveTo(at);
      return evt;
    });
  }

  /**
   * Takes one inner start that has no outgoing connector and connects it to the end. If there is
   * none, nothing is linked.
   */
  private static void connectFreeIn(EmbeddedEnd inEnd) {
    var inner = inEnd.getParentProcess();
    var freeIn = inner.search().type(EmbeddedStart.class)
        .and(evt -> evt.getOutgoing().isEmpty()).findOne();
    if (freeIn != null) {
      inner.connections().connect(freeIn, inEnd);
    }
  }

  /**
   * Takes one inner end that has no incoming connector and connects the start to it. If there is
   * none, nothing is linked.
   */
  private void connectFreeOut(EmbeddedStart inStart) {
    var inner = inStart.getParentProcess();
    var freeOut = inner.search().type(EmbeddedEnd.class)
        .and(evt -> evt.getIncoming().isEmpty()).findOne();
    if (freeOut != null) {
      inner.connections().connect(inStart, freeOut);
    }
  }

  /**
   * Maps the outer element's center into the 600x512 inner diagram, taking the embedder's center
   * as the diagram middle. Example: outer center (100,200) and embedder center (400,200) give
   * (300+100-400, 256+200-200) = (0,256), which lies on the left edge, matching an outer element
   * to the left.
   */
  private static Position evalPosition(EmbeddedProcessElement embedder, HierarchicElement outer) {
    var otherPos = outerPosition(outer);
    var pos = embedder.getShape().getBounds().getCenter();
    var relate = new Position(
            INNER_NET_SIZE.width/2 + otherPos.x - pos.x,
            INNER_NET_SIZE.height/2 + otherPos.y - pos.y);
    return alignToClosestSubnetBorder(relate);
  }

  /**
   * A non-node outer element, such as a connector, is treated as located at (0,0).
   */
  private static Position outerPosition(HierarchicElement outer) {
    var otherPos = new Position(0, 0);
    if (outer instanceof NodeElement outerNode) {
      otherPos = outerNode.getShape().getBounds().getCenter();
    } 
    return otherPos;
  }

  /**
   * Snaps the position onto the nearest inner border, using the BPMN gate center distance from
   * that border.
   */
  private static Position alignToClosestSubnetBorder(Position initialPosition) {
    return EmbeddedStartPositionAssistant.alignToInitPosition(
            INNER_NET_SIZE, 
            initialPosition, 
            PositioningPolicy.bpmn().getGateCenterPositionDistanceToBorder());
  }
}
