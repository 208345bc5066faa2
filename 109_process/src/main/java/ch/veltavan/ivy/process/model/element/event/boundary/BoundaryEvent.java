package ch.veltavan.ivy.process.model.element.event.boundary;

import ch.veltavan.ivy.process.model.element.ScriptableOutput;
import ch.veltavan.ivy.process.model.element.Tagable;
import ch.veltavan.ivy.process.model.element.event.Event;
import ch.veltavan.ivy.process.model.value.PID;

/**
 * A Boundary Event is starting when the connection Activitie started executing, and stops when the
 * connection Activitie has reached it's end.
 */
public interface BoundaryEvent extends Event, ScriptableOutput, Tagable {

  /**
   * Gets the connected activity of the boundary event. 
   * @return the PID of the task this event is connected to
   */
  PID getActivity();
  
  /**
   * Sets the connected activity of the boundary event.
   * @param taskPid of the task this event should be connected to
   */
  void setActivity(PID taskPid);
}
