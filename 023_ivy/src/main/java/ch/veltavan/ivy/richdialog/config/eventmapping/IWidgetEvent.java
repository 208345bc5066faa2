package ch.veltavan.ivy.richdialog.config.eventmapping;

/**
 * <p>
 * Immutable implementations of this class are containers for the widget related aspects for a {@link IEventMapping}.
 * A widget event consists of a widget path and an associated {@link IWidgetEventAction} which describes the event
 * on a low-level base.
 * </p>
 */
public interface IWidgetEvent
{
  /**
   * Retrieves the {@link IWidgetPath} this event object is associated to.
   * 
   * @return {@link IWidgetPath} related to this event (never <code>null</code>)
   */
  public abstract IWidgetPath getWidgetPath();

  /**
   * @return {@link IWidgetEventAction} related to this event (never <code>null</code>)
   */
  public abstract IWidgetEventAction getAction();

  /**
   * Mounts this {@link IWidgetEvent} under given mountpoint.
   * 
   * @see EventMappingFactory#createWidgetEvent(IWidgetPath, IWidgetEventAction)
   * @see IWidgetPath#mount(IWidgetPath, String, char)
   * 
   * @param mp wanted mountpoint (may be <code>null</code>)
   * @param anchor id of the related plug container (may be <code>null</code>)
   * 
   * @return a mounted {@link IWidgetEvent}
   */
  public abstract IWidgetEvent mount(IWidgetPath mp, String anchor, boolean forceMountAbsolute);
}
