package ch.veltavan.ivy.bpm.engine.client.internal.element;

import ch.veltavan.ivy.bpm.engine.client.element.BpmElement;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;

/**
 * A BPM element of the client API that stands for one process element of a BPM engine.
 */
public abstract class AbstractBpmElement implements BpmElement {

  /**
   * @return the process element this element stands for
   */
  public abstract IProcessElement toProcessElement();

}
