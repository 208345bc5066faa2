/*
 * Exposes one NodeSchema inside its owning process as a NodeElement. Name, bpmn id, description,
 * documents and tags are read from and written into that schema object directly. Relations are
 * worked out again on every call. Outgoing flows come from the schema's connect entries, and
 * incoming flows come from scanning the parent's sequence flows. The root process is found by
 * climbing through embedded processes. Identity depends only on the wrapped schema.
 */
package ch.veltavan.ivy.process.model.simpl;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.BaseProcess;
import ch.veltavan.ivy.process.model.EmbeddedProcess;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.Process;
import ch.veltavan.ivy.process.model.connector.SequenceFlow;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.service.FormatService;
import ch.veltavan.ivy.process.model.simpl.connect.FlowS;
import ch.veltavan.ivy.process.model.value.Document;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.process.model.value.Tags;
import ch.veltavan.ivy.process.schema.adapter.element.DocumentsAdapter;
import ch.veltavan.ivy.process.schema.adapter.element.TagsAdapter;
import ch.veltavan.ivy.process.schema.element.NodeSchema;

import java.util.List;
import java.util.Objects;

public class NodeS implements NodeElement, SchemaNode {

  protected final BaseProcess parent;
  protected final NodeSchema schema;
  
  /**
   * Pairs the owning process with the node's schema so the constructor takes them as one argument.
   */
  public record ProcessNode(BaseProcess parent, NodeSchema schema) {}
  
  public NodeS(ProcessNode node) {
    this.parent = node.parent;
    this.schema = node.schema;
  }
  
  @Override
  public NodeSchema getSchema() {
    return schema;
  }
  
  /**
   * Builds a new SchemaConfig around schema.config on every call; no wrapper is kept on this
   * object.
   */
  protected SchemaConfig config() {
    return new SchemaConfig(schema.config);
  }
  
  @Override
  public PID getPid() {
    // Combines the parent's process guid with the node's own schema id, so the same schema id
    // under another process gives a different PID.
    return PID.of(parent.getPid().getProcessGuid(),
            schema.getId());
  }
  
  @Override
  public String getName() {
    // A null schema name reads as an empty string, but setName stores null unchanged.
    return Objects.toString(schema.name, "");
  }

  @Override
  public void setName(String name) {
    schema.name = name;
  }

  @Override
  public String getBpmnId() {
    return schema.bpmnId;
  }

  @Override
  public void setBpmnId(String bpmnId) {
    schema.bpmnId = bpmnId;
  }

  @Override
  public String getDescription() {
    // Description lives under schema.visual, which is dereferenced here and so must be present.
    return Objects.toString(schema.visual.description, "");
  }

  @Override
  public void setDescription(String description) {
    schema.visual.description = description;
  }

  @Override
  public BaseElement getParent() {
    // For a node inside an embedded process, the logical parent is the element that holds that
    // sub-process, not the sub-process itself.
    if (parent instanceof EmbeddedProcess emb) {
      return emb.getEmbeddedProcessElement();
    }
    return parent;
  }

  @Override
  public BaseProcess getParentProcess() {
    return parent;
  }

  @Override
  public Process getRootProcess() {
    BaseProcess next = parent;
    // Climbs nested embedded processes until it reaches a non-embedded one; the cast then requires
    // that process to be a Process.
    while (next instanceof EmbeddedProcess emb) {
      next = emb.getParentProcess();
    }
    return (Process) next;
  }

  @Override
  public List<Document> getDocuments() {
    return new DocumentsAdapter().toValue(schema.docs);
  }

  @Override
  public void setDocuments(List<Document> docs) {
    API.checkParameterNotNull(docs, "docs");
    // Rejects null before touching the schema, then replaces the map contents in place with the
    // converted documents.
    schema.docs.clear();
    schema.docs.putAll(new DocumentsAdapter().toSchema(docs));
  }
  
  public Tags getTags() {
    return new TagsAdapter().toValue(schema.tags);
  }

  public void setTags(Tags tags) {
    API.checkParameterNotNull(tags, "tags");
    schema.tags.clear();
    // Same in-place replacement as for documents: the tag collection keeps its identity and gets
    // new contents.
    schema.tags.addAll(new TagsAdapter().toSchema(tags));
  }
  
  @Override
  public DiagramShape getShape() {
    // The shape is looked up in the parent process's diagram on each call rather than held here.
    return getParentProcess().getDiagram().getShape(this);
  }

  @Override
  public List<SequenceFlow> getOutgoing() {
    // Wraps each connect entry in a new FlowS, keeping the schema order; the list is rebuilt on
    // every call.
    return schema.connect.stream()
            .map(c -> new FlowS(c, this))
            .map(SequenceFlow.class::cast)
            .toList();
  }

  @Override
  public List<SequenceFlow> getIncoming() {
    // Finds incoming flows by scanning every sequence flow of the parent, so the cost grows with
    // the size of the process.
    return parent.getSequenceFlows().stream()
            .filter(f -> Objects.equals(this, f.getTarget()))
            .toList();
  }

  @Override
  public boolean isConnectedTo(NodeElement targetElement) {
    // Checks only direct outgoing flows; a target reached through other nodes does not count.
    return getOutgoing().stream()
            .map(SequenceFlow::getTarget)
            .anyMatch(n -> Objects.equals(n, targetElement));
  }

  @Override
  public FormatService format() {
    return new FormatService(this);
  }
  
  @Override
  public int hashCode() {
    // Hash and equality use only the schema, so two wrappers around the same schema are equal even
    // with different parent objects; the getClass check keeps subclasses apart.
    return Objects.hash(schema);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    NodeS other = (NodeS) obj;
    return Objects.equals(schema, other.schema);
  }

  @Override
  public String toString() {
    return schema.type.getSimpleName() + " " + schema.getId();
  }
  
}
