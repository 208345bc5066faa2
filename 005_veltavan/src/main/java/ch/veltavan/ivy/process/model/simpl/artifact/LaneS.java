/*
 * Adapts one lane entry of the layout schema to the Lane model interface. Name and description are
 * read from and written straight to that schema object, so edits change the shared layout data.
 * The parent process supplies the root process and the diagram, and the matching diagram lane is
 * found there by PID. Equality and hashing look only at the schema, so two wrappers with equal
 * schemas compare equal even when their pid, type or process differ.
 */
package ch.veltavan.ivy.process.model.simpl.artifact;

import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.BaseProcess;
import ch.veltavan.ivy.process.model.Process;
import ch.veltavan.ivy.process.model.diagram.lane.DiagramLane;
import ch.veltavan.ivy.process.model.diagram.lane.SwimlaneType;
import ch.veltavan.ivy.process.model.lane.Lane;
import ch.veltavan.ivy.process.model.service.FormatService;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.process.schema.visual.LayoutSchema;

import java.util.Objects;
import java.util.Optional;

public class LaneS implements Lane
{
  private final BaseProcess process;
  private final LayoutSchema.LaneSchema schema;
  private final PID pid;
  private final SwimlaneType type;

  public LaneS(BaseProcess process, LayoutSchema.LaneSchema schema, PID pid, SwimlaneType type)
  {
    this.process = process;
    this.schema = schema;
    this.pid = pid;
    this.type = type;
  }

  public LayoutSchema.LaneSchema getSchema()
  {
    return schema;
  }

  @Override
  public BaseElement getParent()
  {
    return getParentProcess();
  }

  @Override
  public BaseProcess getParentProcess()
  {
    return process;
  }

  @Override
  public PID getPid()
  {
    return pid;
  }

  @Override
  public String getName()
  {
    // A missing name comes back as an empty string, so callers never get null here.
    return Optional.ofNullable(schema.name).orElse("");
  }

  @Override
  public void setName(String name)
  {
    schema.name = name;
  }

  @Override
  public String getDescription()
  {
    // As with the name, a null description becomes an empty string.
    return Objects.toString(schema.description, "");
  }

  @Override
  public void setDescription(String description)
  {
    schema.description = description;
  }

  public SwimlaneType getType()
  {
    return type;
  }

  @Override
  public String getBpmnId()
  {
    // not available
    return null;
  }

  @Override
  public void setBpmnId(String bpmnId)
  {
    // not available
  }

  @Override
  public Process getRootProcess()
  {
    return process.getRootProcess();
  }

  @Override
  public FormatService format()
  {
    return new FormatService(this);
  }

  @Override
  public DiagramLane getDiagramLane()
  {
    // Scans every lane of the parent diagram and returns the first one whose PID equals this
    // lane's PID; orElseThrow raises NoSuchElementException when none matches.
    return process.getDiagram().lanes().all().stream()
            .filter(dl -> Objects.equals(dl.getPid(), getPid()))
            .findFirst()
            .orElseThrow();
  }

  @Override
  public int hashCode()
  {
    // Hashes only the schema, to stay consistent with equals below; pid, type and process are
    // ignored.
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
    LaneS other = (LaneS) obj;
    return Objects.equals(schema, other.schema);
  }

  @Override
  public String toString()
  {
    return getType() + " " + getPid();
  }

}
