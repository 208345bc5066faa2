/*
 * Wraps a connector schema and its source node as a Connector of the model. The parent process is
 * taken from the source node when the object is built, and the PID is derived from that process's
 * GUID plus the schema id. Waypoints are not held here but read and written through the edge that
 * the parent diagram returns for this connector. The target is resolved by a PID search on each
 * call, and equality, like hashing, depends only on the schema.
 */
package ch.veltavan.ivy.process.model.simpl.connect;

import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.BaseProcess;
import ch.veltavan.ivy.process.model.EmbeddedProcess;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.Process;
import ch.veltavan.ivy.process.model.connector.Connector;
import ch.veltavan.ivy.process.model.diagram.edge.DiagramEdge;
import ch.veltavan.ivy.process.model.diagram.value.Waypoints;
import ch.veltavan.ivy.process.model.service.FormatService;
import ch.veltavan.ivy.process.model.simpl.NodeS;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.process.schema.connect.ConnectorSchema;

import java.util.Objects;
import java.util.Optional;

public class ConnectorS implements Connector
{
  protected final BaseProcess parent;
  protected final ConnectorSchema schema;
  protected final NodeS source;

  public ConnectorS(ConnectorSchema schema, NodeS source)
  {
    // The parent is fixed from the source node, so a connector always belongs to the process that
    // holds its source.
    this.parent = source.getParentProcess();
    this.source = source;
    this.schema = schema;
  }

  @Override
  public PID getPid()
  {
    // Built again on every call from the parent GUID and the schema id, so it follows any change
    // to the schema id.
    return PID.of(parent.getPid().getProcessGuid(), schema.getId());
  }

  @Override
  public String getName()
  {
    // A null label name is reported as an empty string; like the setter, this dereferences
    // schema.label, which must not be null.
    return Optional.ofNullable(schema.label.name).orElse("");
  }

  @Override
  public void setName(String name)
  {
    schema.label.name = name;
  }

  @Override
  public String getBpmnId()
  {
    // connectors do not have any bpmn-ids.
    return null;
  }

  @Override
  public void setBpmnId(String bpmnId)
  {
    // connectors do not have any bpmn-ids.
  }

  @Override
  public String getDescription()
  {
    // connectors do not have any description.
    return null;
  }

  @Override
  public void setDescription(String description)
  {
    // connectors do not have any description.
  }

  @Override
  public Waypoints getWaypoints()
  {
    // Each call looks the edge up again in the diagram, so reads and writes always go through the
    // diagram's current edge for this connector.
    return getEdge().getWaypoints();
  }

  @Override
  public void setWaypoints(Waypoints points)
  {
    getEdge().setWaypoints(points);
  }

  @Override
  public DiagramEdge getEdge()
  {
    return getParentProcess().getDiagram().getEdge(this);
  }

  @Override
  public BaseElement getParent()
  {
    return parent;
  }

  @Override
  public BaseProcess getParentProcess()
  {
    return parent;
  }

  @Override
  public Process getRootProcess()
  {
    // Climbs through any nesting of embedded processes until it reaches a process that is not
    // embedded, then casts it to Process.
    BaseProcess next = parent;
    while (next instanceof EmbeddedProcess emb)
    {
      next = emb.getParentProcess();
    }
    return (Process) next;
  }

  @Override
  public NodeElement getSource()
  {
    return source;
  }

  @Override
  public BaseElement getTarget()
  {
    return findTarget(BaseElement.class);
  }

  protected final <T extends BaseElement> T findTarget(Class<T> type)
  {
    // The schema's target id is made a child of the root process PID, not of the direct parent,
    // and is then searched from the parent and limited to the requested type.
    PID target = getRootProcess().getPid().createChild(schema.to);
    return parent.search().pid(target).type(type).findOne();
  }

  @Override
  public FormatService format()
  {
    return new FormatService(this);
  }

  public ConnectorSchema getSchema()
  {
    return schema;
  }

  @Override
  public int hashCode()
  {
    // Only the schema counts, matching equals below.
    return Objects.hash(schema);
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null)
    {
      return false;
    }
    if (getClass() != obj.getClass())
    {
      return false;
    }
    ConnectorS other = (ConnectorS) obj;
    return Objects.equals(schema, other.schema);
  }

  @Override
  public String toString()
  {
    return schema.getClass().getSimpleName() + " " + schema.getId();
  }
}
