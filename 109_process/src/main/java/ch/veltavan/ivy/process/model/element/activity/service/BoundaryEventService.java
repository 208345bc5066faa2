/*
 * Finds and creates the boundary events of one activity by going through that activity's parent
 * process on every call, so nothing is cached and each result reflects the process at call time.
 * All the searches share one filter, which matches an event when the activity's PID equals the
 * event's activity reference.
 */
package ch.veltavan.ivy.process.model.element.activity.service;

import ch.veltavan.ivy.process.model.element.activity.Activity;
import ch.veltavan.ivy.process.model.element.event.boundary.BoundaryEvent;
import ch.veltavan.ivy.process.model.element.event.boundary.ErrorBoundaryEvent;
import ch.veltavan.ivy.process.model.element.event.boundary.SignalBoundaryEvent;
import ch.veltavan.ivy.process.model.search.By;

import java.util.List;

public class BoundaryEventService
{
  private final Activity throwerActivity;

  public BoundaryEventService(Activity throwerActivity)
  {
    this.throwerActivity = throwerActivity;
  }

  /**
   * Adds a boundary event to this activity.
   * <p/>
   * J4E: add(ErrorBoundaryEvent.class);
   *
   * @param <C> some boundary event
   * @param eventToAdd type of boundary event to add
   * @return the added boundary event
   */
  public <C extends BoundaryEvent> C add(Class<C> eventToAdd)
  {
    // The parent process creates the new event and binds it to this activity; this service keeps
    // no reference to it.
    return throwerActivity.getParentProcess().add().boundaryEvent(eventToAdd, throwerActivity);
  }

  public List<BoundaryEvent> events()
  {
    return throwerActivity.getParentProcess().search().type(BoundaryEvent.class).and(isAttachedToActivity()).find();
  }

  public List<SignalBoundaryEvent> signalEvents()
  {
    return searchSignalEvents().find();
  }

  public List<ErrorBoundaryEvent> errorEvents()
  {
    return searchErrorEvents().find();
  }

  public boolean hasErrorEvents()
  {
    // Stops at the first match instead of collecting the full list.
    ErrorBoundaryEvent errorEvent = searchErrorEvents().findOne();
    if (errorEvent != null)
    {
      return true;
    }
    return false;
  }

  private By<ErrorBoundaryEvent> searchErrorEvents()
  {
    return throwerActivity.getParentProcess().search().type(ErrorBoundaryEvent.class).and(isAttachedToActivity());
  }

  private By<SignalBoundaryEvent> searchSignalEvents()
  {
    return throwerActivity.getParentProcess().search().type(SignalBoundaryEvent.class).and(isAttachedToActivity());
  }

  private By.Filter<? super BoundaryEvent> isAttachedToActivity()
  {
    // equals is called on the activity's PID, so an event with no activity reference fails the
    // test instead of throwing.
    return event -> throwerActivity.getPid().equals(event.getActivity());
  }

  @Override
  public String toString()
  {
    // Runs a fresh search each time the service is printed.
    return events().toString();
  }
}
