/*
 * A process nested inside an EmbeddedProcessElement. It copies its kind from the element's
 * enclosing process, reports that process as its parent, and uses the element's id as its owner
 * id.
 */
package ch.veltavan.ivy.bpm.engine.internal.model;

import ch.veltavan.ivy.bpm.engine.restricted.model.IEmbeddedProcess;
import ch.veltavan.ivy.process.model.value.PID;

public class EmbeddedProcess extends Process implements IEmbeddedProcess
{
  private final EmbeddedProcessElement embeddedIn;

  public EmbeddedProcess(PID id, String name, EmbeddedProcessElement embeddedIn)
  {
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
  protected PID getOwnerId()
  {
    return getEmbeddedIn().getId();
  }

}
