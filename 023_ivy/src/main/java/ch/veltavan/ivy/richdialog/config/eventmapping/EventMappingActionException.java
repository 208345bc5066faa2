package ch.veltavan.ivy.richdialog.config.eventmapping;

import ch.veltavan.util.IvyException;

/**
 * Exception correlated with a {@link IEventMappingAction} execution.
 */
public class EventMappingActionException extends IvyException {
  private static final long serialVersionUID = 1L;

  private IEventMappingAction fAction;

  /**
   * Creates a new instance.
   * 
   * @param action
   *          the {@link IEventMappingAction} where this Exception occured
   */
  public EventMappingActionException(IEventMappingAction action, Throwable cause) {
    // The message uses the action's toString, which by default gives e.g. "Execution of
    // MappingAction <Save [JAVA]> failed".
    super("Execution of MappingAction <" + action + "> failed", cause);
    fAction = action;
  }

  /**
   * @return the {@link IEventMappingAction} where this Exception occured
   */
  public IEventMappingAction getAction() {
    return fAction;
  }
}
