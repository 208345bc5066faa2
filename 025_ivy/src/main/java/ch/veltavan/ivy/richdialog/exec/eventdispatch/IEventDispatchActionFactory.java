package ch.veltavan.ivy.richdialog.exec.eventdispatch;

import com.solvozo.base.application.ULCComponent;

/**
 * Factory for {@link IEventDispatchAction}s.
 */
public interface IEventDispatchActionFactory
{
  /**
  * Factory method
  * @param component the component in relation with the event dispatch action
  */
  public IEventDispatchAction createEventDispatchAction(ULCComponent component);
}
