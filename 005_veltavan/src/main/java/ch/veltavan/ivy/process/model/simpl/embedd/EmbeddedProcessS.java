/*
 * Process view of an embedded process element that keeps no elements of its own. Element lists,
 * search, diagram and the add, remove and connection services are created new on each call, all
 * working on this view. repo reads the embedder's schema, and identity, name, BPMN id and
 * description are read from and written to the embedder. Equality and hashing therefore depend
 * only on the embedder.
 */
package ch.veltavan.ivy.process.model.simpl.embedd;

import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.BaseProcess;
import ch.veltavan.ivy.process.model.EmbeddedProcess;
import ch.veltavan.ivy.process.model.Process;
import ch.veltavan.ivy.process.model.connector.SequenceFlow;
import ch.veltavan.ivy.process.model.diagram.Diagram;
import ch.veltavan.ivy.process.model.element.EmbeddedProcessElement;
import ch.veltavan.ivy.process.model.element.ProcessElement;
import ch.veltavan.ivy.process.model.search.By;
import ch.veltavan.ivy.process.model.service.ConnectionService;
import ch.veltavan.ivy.process.model.service.FormatService;
import ch.veltavan.ivy.process.model.service.NodeCreatorService;
import ch.veltavan.ivy.process.model.service.NodeRemoveService;
import ch.veltavan.ivy.process.model.simpl.ElementFactoryS;
import ch.veltavan.ivy.process.model.simpl.ProcessElementFinderS;
import ch.veltavan.ivy.process.model.simpl.SchemaProcessInternal;
import ch.veltavan.ivy.process.model.simpl.SchemaRepo;
import ch.veltavan.ivy.process.model.simpl.diagram.DiagramS;
import ch.veltavan.ivy.process.model.simpl.service.ConnectionServiceS;
import ch.veltavan.ivy.process.model.simpl.service.NodeCreateS;
import ch.veltavan.ivy.process.model.simpl.service.NodeRemoveS;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.process.schema.element.EmbeddedNodeSchema;

import java.util.List;
import java.util.Objects;

public class EmbeddedProcessS implements EmbeddedProcess, SchemaProcessInternal {

  /**
   * The enclosing process, which may itself be embedded.
   */
  private final BaseProcess parent;
  /**
   * The element whose schema holds this process's contents and identity.
   */
  private final EmbeddedProcessElementS embedder;
  
  public EmbeddedProcessS(BaseProcess parent, EmbeddedProcessElementS embedder) {
    this.parent = parent;
    this.embedder = embedder;
  }

  @Override
  public BaseProcess getParentProcess() {
    return parent;
  }

  @Override
  public EmbeddedProcessElement getEmbeddedProcessElement() {
    return embedder;
  }

  /**
   * Walks up through embedded parents: embedded in embedded in a Process returns that Process. The
   * cast throws ClassCastException if the chain ends in any other kind of BaseProcess.
   */
  @Override
  public Process getRootProcess() {
    BaseProcess next = parent;
    while(next instanceof EmbeddedProcess emb) {
      next = emb.getParentProcess();
    }
    return (Process) next;
  }

  /**
   * The lists are computed by a fresh search on each call, so they reflect the current contents.
   */
  @Override
  public List<ProcessElement> getProcessElements() {
    return search().type(ProcessElement.class).find();
  }

  @Override
  public List<SequenceFlow> getSequenceFlows() {
    return search().type(SequenceFlow.class).find();
  }

  @Override
  public List<EmbeddedProcessElement> getProcessComposites() {
    return search().type(EmbeddedProcessElement.class).find();
  }

  @Override
  public List<BaseElement> getElements() {
    return search().find();
  }

  @Override
  public ElementFactoryS elementFactory() {
    return new ElementFactoryS(this);
  }
  
  @Override
  public Diagram getDiagram() {
    // A new DiagramS each call, so no diagram state is held here.
    return new DiagramS(this);
  }
  
  @Override
  public By<BaseElement> search() {
    return new By<>(new ProcessElementFinderS<>(this));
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
    // Repository over the embedder schema's id and element list.
    var schema = embedder.getSchema();
    return new SchemaRepo(schema.getId(), schema.getElements());
  }

  @Override
  public PID getPid() {
    // Process and embedder share one PID.
    return this.embedder.getPid();
  }

  @Override
  public String getName() {
    return this.embedder.getName();
  }

  @Override
  public void setName(String name) {
    this.embedder.setName(name);
  }

  @Override
  public String getBpmnId() {
    return this.embedder.getBpmnId();
  }

  @Override
  public void setBpmnId(String bpmnId) {
    this.embedder.setBpmnId(bpmnId);
  }

  @Override
  public String getDescription() {
    return this.embedder.getDescription();
  }

  @Override
  public void setDescription(String description) {
    this.embedder.setDescription(description);
  }

  @Override
  public FormatService format() {
    return new FormatService(this);
  }

  @Override
  public int hashCode() {
    // Based only on the embedder, so two views of the same element are equal and hash alike.
    return Objects.hash(embedder);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    EmbeddedProcessS other = (EmbeddedProcessS)obj;
    return Objects.equals(this.embedder, other.embedder);
  }
}
