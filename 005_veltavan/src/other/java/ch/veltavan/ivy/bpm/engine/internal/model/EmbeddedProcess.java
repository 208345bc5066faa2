/*
 * Process nested inside an EmbeddedProcessElement: it takes its kind from the process that
 * contains that element, reports that process as its parent, and uses the element's id as its
 * owner id.
 */
package ch.veltavan.ivy.bpm.engine.internal.model;

import ch.veltavan.ivy.bpm.engine.restricted.model.IEmbeddedProcess;
import ch.veltavan.ivy.process.model.value.PID;

/**
 * An embedded process in an {@link EmbeddedProcessElement}
 * 
 */
public class EmbeddedProcess extends Process implements IEmbeddedProcess
{

  private final EmbeddedProcessElement embeddedIn;

  public EmbeddedProcess(PID id, String name, EmbeddedProcessElement embeddedIn)
  {
    // The kind is read from the enclosing process once, at construction.
    super(id, name, embeddedIn.getProcess().getKind());
    this.embeddedIn = embeddedIn;
  }

  @Override
  public Process getParentProcess()
  {
    return embeddedIn.getProcess();
  }

  @Override
  public EmbeddedProcessElement getEmbeddedIn()
  {
    return embeddedIn;
  }

  @Override
  public PID getOwnerId()
  {
    return getEmbeddedIn().getId();
  }

}
