package ch.veltavan.ivy.process.model;

import ch.veltavan.ivy.process.model.diagram.value.Size;
import ch.veltavan.ivy.process.model.element.EmbeddedProcessElement;

/**
 * A process living within an {@link EmbeddedProcessElement}.<br>
 * Don't create a new EmbeddedProcess --> this will be done by the
 * EmbeddedProcessElement fabric.
 */
public interface EmbeddedProcess extends Process
{

  /**
   * @return the parent Process this EmbeddedProcess is contained within
   */
  public Process getParentProcess();

  /**
   * @return the owning {@link EmbeddedProcessElement}
   */
  public EmbeddedProcessElement getEmbeddedProcessElement();

  /**
   * The embedded process has no own size. The calculated net-size is the space
   * needed by the set of all elements. We can use the GraphicsObject of the
   * {@link EmbeddedProcessElement}, but the space will be too large. Hence it
   * is expensive to calculate, because it needs to calculate the size of all
   * elements within the embedded process. So this call will be cached on
   * demand.
   *
   * @return the net-size of this EmbeddedProcess.
   */
  public Size getNetSize();
}
