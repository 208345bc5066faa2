package ch.veltavan.ivy.process.model.element.event;

import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.connector.SequenceFlow;
import ch.veltavan.ivy.process.model.element.ProcessElement;
import ch.veltavan.ivy.process.model.value.PID;

/**
 * This feature has a PID which is referenced by the outer Process (as an Request-Start target)
 */
public interface EmbeddedEvent extends ProcessElement {

  /**
   * Gets the SequenceFlow that connects this Event to an Activity in the
   * <b>outer View</b>.
   * @return The SequenceFlow that connects this Events to an Activity in the outer View or
   *         {@code null}, if the Event is not connected to an sequence Flow of the outer View.
   */
  SequenceFlow getConnectedOuterSequenceFlow();

  /**
   * Gets the ProcessElement that is connected to this Event in the
   * <b>outer View</b>.
   * @return The ProcessElement that is connected to this Event in the outer View or {@code null},
   *         if the Event is not connected to an element of the outer View.
   */
  NodeElement getConnectedOuterProcessElement();

  /**
   * The PID of the SequenceFlow that connects this Event to an Activity in the <b>outer
   * View</b>.
   * @param pid the PID of the Sequence Flow that connects this Event with an Activity of the outer
   *        View or {@code null}, if the Event is not connected to an activity of the outer View.
   */
  void setConnectedOuterFlowRef(PID pid);

  /**
   * Gets the flowRef of the SequenceFlow, which is specifying the connection to the outer
   * Process.
   * @return The flowRef of the SequenceFlow, which is specifying the connection to the outer
   *         Process.
   */
  PID getConnectedOuterFlowRef();

}
