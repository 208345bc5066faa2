package ch.veltavan.ivy.bpm.engine.client.internal.element;

import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngine;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;

/**
 * A process element that an engine executed, e.g. one recorded in the history of a request.
 */
public class BpmProcessElement extends AbstractBpmElement {

  private final IProcessElement processElement;

  /**
   * @param engine the engine that executed the element; the element itself is all this keeps
   */
  public BpmProcessElement(IBpmEngine engine, IProcessElement processElement) {
    this.processElement = processElement;
  }

  @Override
  public IProcessElement toProcessElement() {
    return processElement;
  }

  @Override
  public String toString() {
    return processElement.toDisplayString();
  }
}
