package ch.veltavan.ivy.richdialog.config.eventmapping;

import ch.veltavan.ivy.richdialog.config.restricted.RichDialogEvent;

/**
 * <p>
 * Mappable RichDialog panel action. This class is for example used to bind UI events within the form to
 * some actions.
 * </p>
 */
public abstract class IEventMappingAction {
  /**
   * Kinds of event mapping actions
   */
  public static enum EventMappingActionType {
    /**
     * Each action and provider reports one of these types, and the action factory looks up
     * providers by type.
     */
    PROCESS, IVY_SCRIPT_CMS, IVY_SCRIPT, JAVA;
  }

  /**
   * Runs this action. Implementation of this method hides everything that is too be done when the action is
   * invoked.
   * 
   * @param event
   */
  public abstract void run(RichDialogEvent event) throws EventMappingActionException;

  /**
   * @return an user friendly displayable string representation.
   */
  public abstract String getDisplayString();

  /**
   * Returns the {@link EventMappingActionType} to identify which {@link IEventMappingActionProvider}
   * will export the action mapping
   * 
   * @return the {@link EventMappingActionType} of this action
   */
  public abstract EventMappingActionType getType();

  @Override
  public final boolean equals(Object obj) {
    // The instanceof check also rejects null, so equalsInternal never receives null. It may still
    // receive any IEventMappingAction subclass, so implementations must check the concrete type
    // themselves.
    if (!(obj instanceof IEventMappingAction)) {
      return false;
    }
    if (obj == this) {
      return true;
    }
    return equalsInternal((IEventMappingAction) obj);
  }

  /**
   * Final, so subclasses supply hashCodeInternal instead. It must agree with equalsInternal: equal
   * actions need equal hashes for hash-based collections.
   */
  @Override
  public final int hashCode() {
    return hashCodeInternal();
  }

  @Override
  public String toString() {
    // For example, display string "Save" of type PROCESS gives "Save [PROCESS]".
    return getDisplayString() + " [" + getType() + "]";
  }

  /**
   * This method provides the same functionality as that one which overrides {@link Object#equals(Object)}. The
   * difference to that one is, that after the type comparisation matter, the not necessary type casting has already
   * been done. Only a not-null object with the same type as this class will be passed through this method.
   * 
   * @param obj
   *          a not null object with the same type as this class
   * @return true if objects are equal
   */
  protected abstract boolean equalsInternal(IEventMappingAction obj);

  /**
   * This method provides the same functionality as that one which overrides {@link Object#hashCode()}.
   * 
   * @return object identifier
   */
  protected abstract int hashCodeInternal();
}
