/*
 * A diagram node. Incoming and outgoing sequence flows are found by choosing the node's in or out
 * port from its ZClass aspects, querying the legacy siblings connected at that port, wrapping them
 * and keeping only the requested connector type. It also provides shape lookup via the parent
 * diagram, a deep connectivity check and access to documents and tags.
 */
package ch.veltavan.ivy.process.acl;

import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.components.more.QueryAssistant;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.connector.Connector;
import ch.veltavan.ivy.process.model.connector.SequenceFlow;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.value.Document;
import ch.veltavan.ivy.process.model.value.Tags;
import ch.veltavan.ivy.process.model.zimpl.ProcessElementFactory;

import java.util.List;
import java.util.stream.Collectors;

@SuppressWarnings("restriction")
public class NodeElementZ extends HierarchicElementZ implements NodeElement {

  public NodeElementZ(ZObject object) {
    super(object);
  }

  @Override
  public DiagramShape getShape() {
    return getParentProcess().getDiagram().getShape(this);
  }

  @Override
  public List<SequenceFlow> getOutgoing() {
    String outPort = getOutgoingPort();
    return getSequenceFlowsConnectedTo(outPort);
  }

  @Override
  public List<SequenceFlow> getIncoming() {
    String inPort = getIncomingPort();
    return getSequenceFlowsConnectedTo(inPort);
  }

  /**
   * Returns MAIN_OUT when the class has that field, falling back to OUT. It returns null when the
   * class has neither, which callers treat as having no connections.
   */
  protected String getOutgoingPort() {
    if (legacyZField.getZClass().fieldWithAspect(Aspects.MAIN_OUT) != null) {
      return Aspects.MAIN_OUT;
    }
    if (legacyZField.getZClass().fieldWithAspect(Aspects.OUT) != null) {
      return Aspects.OUT;
    }
    return null;
  }

  /**
   * The same lookup for the inbound side, preferring MAIN_IN over IN.
   */
  protected String getIncomingPort() {
    if (legacyZField.getZClass().fieldWithAspect(Aspects.MAIN_IN) != null) {
      return Aspects.MAIN_IN;
    }
    if (legacyZField.getZClass().fieldWithAspect(Aspects.IN) != null) {
      return Aspects.IN;
    }
    return null;
  }

  protected List<SequenceFlow> getSequenceFlowsConnectedTo(String connectorPort) {
    return getElementsConnectedTo(connectorPort, SequenceFlow.class);
  }

  protected final <T extends Connector> List<T> getElementsConnectedTo(String connectorPort, Class<T> type) {
    // A missing port yields an immutable empty list rather than a failed query.
    if (connectorPort == null) {
      return List.of();
    }
    // Queries through a newly created ZFacade, not the process's current one.
    var connectedSiblings = new QueryAssistant(new ZFacade())
            .connectedSiblings(legacyZObject, connectorPort);
    // Siblings that wrap as other connector types are filtered out, for example associations when
    // asking for SequenceFlow.
    return connectedSiblings.stream()
            .map(ProcessElementFactory::create)
            .filter(type::isInstance)
            .map(type::cast)
            .collect(Collectors.toList());
  }

  @Override
  public boolean isConnectedTo(final NodeElement targetElement) {
    // Searches every sequence flow below the root process and matches on direct source and target
    // equality. A path that passes through another node therefore counts as not connected.
    final List<SequenceFlow> targetConnections = getRootProcess().search().type(SequenceFlow.class)
            .and(flow -> {
              if (this.equals(flow.getSource()) && targetElement.equals(flow.getTarget())) {
                return true;
              }
              return false;
            }).findDeep();
    return !targetConnections.isEmpty();
  }

  @Override
  public List<Document> getDocuments() {
    // Documents are stored as an object in the cached in-memory record. A missing entry yields an
    // empty immutable list, and the raw List type means element types are not checked.
    return inMemory().getObj(Attribute.DOCS, List.class).orElse(List.of());
  }

  @Override
  public void setDocuments(List<Document> docs) {
    inMemory().put(Attribute.DOCS, docs);
  }


  public Tags getTags() {
    // Tags are kept as a raw string aspect and parsed into Tags on each read.
    return new Tags(findAspect(Aspects.TAGS));
  }

  public void setTags(Tags tags) {
    setAspect(Aspects.TAGS, tags.getRawValue());
  }

  private interface Attribute {
    String DOCS = "docs";
  }
}
