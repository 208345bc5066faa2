package ch.veltavan.ivy.richdialog.config.eventmapping;

/**
 * Represents an {@link IEventMappingAction} which starts an RD process.
 */
public abstract class IProcessStartAction extends IEventMappingAction {

  /**
   * Returns the RD process start GUID path represented by process start action
   * 
   * @return the RD process start guid path
   */
  public abstract String getProcessStartGuidPath();

  /**
   * Mounts a new process start action with given mounting point
   * 
   * @param mp
   *          new mounting point
   * @return mounted process start action
   */
  public abstract IProcessStartAction mount(IWidgetPath mp);

  /**
   * Returns <code>true</code> if this action is mounted.
   * 
   * @see #mount(IWidgetPath)
   */
  public abstract boolean isMounted();
}
