package ch.veltavan.ivy.richdialog.config.eventmapping;

/**
 * Immutable bean class for defining a visual RichDialog mapping from UI event to an {@link IEventMappingAction}.
 */
public interface IEventMapping extends Comparable<IEventMapping> {

  /**
   * @see #getMappingString()
   */
  public static final String ACTION_SEPARATOR = "--->";

  /**
   * Returns the display representation of the event which should be mapped to an action
   * 
   * @return IWidgetEvent
   */
  public abstract IWidgetEvent getEvent();

  /**
   * Returns the {@link IEventMappingAction} which should be executed when the associated {@link IWidgetEvent}
   * occurs.
   * 
   * @return EventMappingAction
   */
  public abstract IEventMappingAction getAction();

  /**
   * Mounts this mapping at the given mount point.
   * 
   * @see IWidgetPath#mount(IWidgetPath, String, char)
   * 
   * @param key
   *          unique key of the pluggable container to mount
   * @param name
   *          position where this mapping should be put
   * @param forcePanelRelative
   *          forces the path of the mapping to be interpreted relative to the form root panel
   * @return a new mapping
   * 
   */
  public abstract IEventMapping mount(IWidgetPath key, String name, boolean forcePanelRelative);

  /**
   * Returns this {@link IEventMapping} as a string representation.
   */
  public abstract String getMappingString();

  /**
   * If this ordering is inconsistent with equals, sorted collections treat mappings that compare
   * as zero as duplicates and keep only one of them.
   */
  public abstract int compareTo(IEventMapping other);

}
