/*
 * Base for boundary events that sit on a holder node element. It tracks that holder and keeps the
 * schema in step when the holder changes. While attached, the event's schema is in the holder's
 * boundaries list. While detached, it is in the element list of the containing process or embedded
 * element instead. setActivity moves the schema between these lists, remove only drops it from the
 * holder, and the output mapping is kept in the node config.
 */
package ch.veltavan.ivy.process.model.simpl.event.boundary;

import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.EmbeddedProcess;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.element.event.boundary.BoundaryEvent;
import ch.veltavan.ivy.process.model.simpl.NodeS;
import ch.veltavan.ivy.process.model.simpl.ProcessS;
import ch.veltavan.ivy.process.model.simpl.embedd.EmbeddedProcessElementS;
import ch.veltavan.ivy.process.model.value.MappingCode;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.process.schema.element.NodeSchema;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

public abstract class BoundaryEventS extends NodeS implements BoundaryEvent
{

  /**
   * Node the event is attached to; null means detached, and getActivity then returns null.
   */
  private NodeElement holder;

  public BoundaryEventS(ProcessNode parent, NodeElement holder)
  {
    super(parent);
    this.holder = holder;
  }

  @Override
  public PID getActivity()
  {
    return Optional.ofNullable(this.holder).map(BaseElement::getPid).orElse(null);
  }

  @Override
  public void setActivity(PID newPid)
  {
    // Re-attaching to the current holder's PID returns early, so the schema is not removed and
    // added again.
    if (holder != null && Objects.equals(holder.getPid(), newPid))
    {
      return;        
    }
    NodeElement newHolder = null;
    if (newPid != null)
    {      
      newHolder = parent.search().pid(newPid).type(NodeElement.class).findOne();
      // A PID that finds no NodeS is rejected before any list changes, so the event stays as it
      // was.
      if (!(newHolder instanceof NodeS))
      {
        throw new IllegalArgumentException("Can't attach boundary to missing element with PID "+newPid);
      }
    }
    if (this.holder instanceof NodeS holderS)
    {      
      holderS.getSchema().boundaries.remove(schema);
      // When the event is detached entirely, its schema moves into the container's element list so
      // it is still listed there.
      if (newHolder == null)
      {
        detachedOnContainerProcess().add(this.schema);
      }
    }
    if (newHolder instanceof NodeS holderS)
    {      
      holderS.getSchema().boundaries.add(getSchema());
      // Coming from a detached state, the schema leaves the container list because it now sits
      // under the new holder.
      if (this.holder == null)
      {
        detachedOnContainerProcess().remove(this.schema);
      }
    }
    this.holder = newHolder;
  }
  
  /**
   * Picks the list that holds detached boundary schemas: the process schema for a ProcessS parent,
   * the embedded element's schema for an EmbeddedProcess parent, and otherwise an immutable
   * List.of(), on which add or remove throws UnsupportedOperationException.
   */
  private List<NodeSchema> detachedOnContainerProcess()
  {
    return switch (parent)
    {
      case ProcessS internal ->internal.schema().getElements();
      case EmbeddedProcess embedded -> {
        var element = ((EmbeddedProcessElementS)embedded.getEmbeddedProcessElement());
        yield element.getSchema().getElements();
      }
      default -> List.of();
    };
  }

  /**
   * Drops the schema from the holder's boundaries only; the holder field and the container element
   * list are left unchanged.
   */
  public void remove()
  {
    if (this.holder instanceof NodeS holderS)
    {      
      holderS.getSchema().boundaries.remove(schema);
    }    
  }
  
  @Override
  public MappingCode getOutput()
  {
    return config().read("output");
  }

  @Override
  public void setOutput(MappingCode output)
  {
    config().write("output", output);
  }

}
