/*
 * Exposes a root ProcessSchema as a Process. Description, documents, data type and permissions are
 * read from and written into the schema and its config. Name, bpmn id and the full qualified name
 * are held only in fields of this object, not in the schema. Element lists go through search(),
 * which builds a ProcessElementFinderS over a new SchemaRepo and element factory on each call.
 * Every service accessor likewise returns a new object on each call.
 */
package ch.veltavan.ivy.process.model.simpl;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.Process;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.model.connector.SequenceFlow;
import ch.veltavan.ivy.process.model.diagram.Diagram;
import ch.veltavan.ivy.process.model.element.EmbeddedProcessElement;
import ch.veltavan.ivy.process.model.element.ProcessElement;
import ch.veltavan.ivy.process.model.permission.DefaultProcessPermissions;
import ch.veltavan.ivy.process.model.permission.ProcessPermissions;
import ch.veltavan.ivy.process.model.search.By;
import ch.veltavan.ivy.process.model.service.ConnectionService;
import ch.veltavan.ivy.process.model.service.FormatService;
import ch.veltavan.ivy.process.model.service.NodeCreatorService;
import ch.veltavan.ivy.process.model.service.NodeRemoveService;
import ch.veltavan.ivy.process.model.simpl.diagram.DiagramS;
import ch.veltavan.ivy.process.model.simpl.service.ConnectionServiceS;
import ch.veltavan.ivy.process.model.simpl.service.NodeCreateS;
import ch.veltavan.ivy.process.model.simpl.service.NodeRemoveS;
import ch.veltavan.ivy.process.model.value.Document;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.process.model.value.ProcessName;
import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;
import ch.veltavan.ivy.process.schema.adapter.element.DocumentsAdapter;
import ch.veltavan.ivy.process.schema.adapter.root.PermissionsAdapter;
import ch.veltavan.ivy.process.schema.root.ProcessSchema;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

public class ProcessS implements Process, SchemaProcessInternal {

  protected final ProcessSchema schema;
  private String name;
  private String bpmnId;
  /**
   * Used as the qualified name until setProcessName replaces it.
   */
  private ProcessName processName = new ProcessName("simple-schema", "path");

  public ProcessS(ProcessSchema schema) {
    this.schema = schema;
  }

  public ProcessSchema schema() {
    return schema;
  }

  @Override
  public ProcessKind getKind() {
    return schema.getKind();
  }

  @Override
  public PID getPid() {
    // The PID holds only the schema id; nodes combine this guid with their own id.
    return PID.of(schema.getId());
  }

  @Override
  public String getName() {
    // Can return null until setName is called, unlike getDescription, which maps null to an empty
    // string.
    return name;
  }

  @Override
  public void setName(String name) {
    this.name = name;
  }

  @Override
  public String getBpmnId() {
    return bpmnId;
  }

  @Override
  public void setBpmnId(String bpmnId) {
    this.bpmnId = bpmnId;
  }

  @Override
  public String getDescription() {
    return Objects.toString(schema.getDescription(), "");
  }

  @Override
  public void setDescription(String description) {
    schema.setDescription(description);
  }

  @Override
  public Process getRootProcess() {
    // A top-level process is its own root, which is where the upward walk from nested nodes stops.
    return this;
  }

  @Override
  public FormatService format() {
    return new FormatService(this);
  }

  @Override
  public List<Document> getDocuments() {
    return new DocumentsAdapter().toValue(schema.getDocs());
  }

  @Override
  public void setDocuments(List<Document> docs) {
    API.checkParameterNotNull(docs, "docs");
    // Hands the converted list to the schema through setDocs, whereas nodes clear and refill their
    // existing map.
    schema.setDocs(new DocumentsAdapter().toSchema(docs));
  }

  @Override
  public ProcessName getFullQualifiedName() {
    return this.processName;
  }

  public void setProcessName(ProcessName name) {
    this.processName = name;
  }

  @Override
  public QualifiedType getDataType() {
    // Wraps the raw data type string from the config with no default for a missing value.
    return new QualifiedType(schema.getConfig().data);
  }

  @Override
  public void setDataType(QualifiedType newDataType) {
    API.checkParameterNotNull(newDataType, "newDataType");
    schema.getConfig().data = newDataType.getName();
  }

  @Override
  public ProcessPermissions getPermissions() {
    // Converts stored permissions when present; otherwise derives defaults from the process kind
    // on each call without storing them.
    return Optional.ofNullable(schema.getConfig().permissions)
            .map(new PermissionsAdapter()::toValue)
            .orElseGet(() -> new ProcessPermissions(DefaultProcessPermissions.viewAllowed(getKind())));
  }

  @Override
  public void setPermissions(ProcessPermissions perms) {
    API.checkParameterNotNull(perms, "perms");
    // Replaces the whole permission config with the converted value.
    schema.getConfig().permissions = new PermissionsAdapter().toSchema(perms);
  }

  @Override
  public Diagram getDiagram() {
    return new DiagramS(this);
  }

  @Override
  public List<SequenceFlow> getSequenceFlows() {
    // Each of these lists runs a full search on every call; a SequenceFlow type goes through the
    // finder's connector branch.
    return search().type(SequenceFlow.class).find();
  }

  @Override
  public List<EmbeddedProcessElement> getProcessComposites() {
    return search().type(EmbeddedProcessElement.class).find();
  }

  @Override
  public List<ProcessElement> getProcessElements() {
    return search().type(ProcessElement.class).find();
  }

  @Override
  public List<BaseElement> getElements() {
    // With no type filter the result holds every node, its connectors and the lanes.
    return search().find();
  }

  @Override
  public By<BaseElement> search() {
    return new By<BaseElement>(new ProcessElementFinderS<BaseElement>(this));
  }

  @Override
  public ElementFactoryS elementFactory() {
    return new ElementFactoryS(this);
  }

  @Override
  public NodeCreatorService add() {
    return new NodeCreateS(this);
  }

  @Override
  public NodeRemoveService remove() {
    return new NodeRemoveS(this);
  }

  @Override
  public ConnectionService connections() {
    return new ConnectionServiceS(this);
  }

  @Override
  public SchemaRepo repo() {
    // Builds a new repo over the schema's element list on each call, with null as the first
    // argument.
    return new SchemaRepo(null, schema.getElements());
  }

  @Override
  public int hashCode() {
    // Uses the same three values as equals, and name and processName can change, so mutating them
    // while the object sits in a hash-based collection breaks lookups.
    return Objects.hash(name, processName, getPid());
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    ProcessS other = (ProcessS) obj;
    if (Objects.equals(name, other.name)
            && Objects.equals(processName, other.processName)
            && Objects.equals(getPid(), other.getPid())) {
      return true;
    }
    return false;
  }

}
