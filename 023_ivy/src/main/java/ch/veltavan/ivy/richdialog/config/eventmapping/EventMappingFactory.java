package ch.veltavan.ivy.richdialog.config.eventmapping;

import ch.veltavan.checking.InvalidFormatException;
import ch.veltavan.ivy.richdialog.config.impl.WidgetEvent;
import ch.veltavan.ivy.richdialog.config.impl.WidgetEventAction;
import ch.veltavan.ivy.richdialog.config.internal.eventmapping.EventMapping;

/**
 * Creation factory for most of the event mapping classes.
 */
public final class EventMappingFactory {
  /**
   * Holds static factory methods only.
   */
  private EventMappingFactory() {
  }

  /**
   * Creates a new {@link IWidgetPath} instance from the given string.
   * 
   * @param widgetPath the {@link IWidgetPath} string
   * @return the created {@link IWidgetPath} instance
   */
  public static IWidgetPath createWidgetPath(String widgetPath) {
    // Parsing goes to the registered AbstractWidgetPathFactory, so this fails with
    // NullPointerException if no factory is set yet.
    return new WidgetPath(widgetPath);
  }

  /**
   * Creates a well known {@link IWidgetPath} to the IRdPanel widget
   * 
   * @return the well known RD {@link IWidgetPath}
   */
  public static IWidgetPath createPanelWidgetPath() {
    // Returns the same shared instance on every call. It is parsed when WidgetPath is first
    // loaded, so the path factory must be set before then.
    return WidgetPath.PANEL_WIDGET_PATH;
  }

  /**
   * @param widgetPath
   * @param action
   * @return Returns a new instance of type {@link IWidgetEvent}
   * @throws InvalidFormatException
   */
  public static IWidgetEvent createWidgetEvent(IWidgetPath widgetPath, IWidgetEventAction action)
      throws InvalidFormatException {
    return new WidgetEvent(widgetPath, action);
  }

  /**
   * Clones a {@link IWidgetEvent} but without a spec (spec == "none") in the
   * {@link IWidgetEventAction}.
   * 
   * @param widgetEvent
   * @return Returns a new instance of type {@link IWidgetEvent} but without spec.
   */
  public static IWidgetEvent createWidgetEventWithoutSpec(IWidgetEvent widgetEvent) {
    // Only WidgetEvent instances are accepted; any other IWidgetEvent implementation fails with
    // ClassCastException.
    return new WidgetEvent((WidgetEvent) widgetEvent, false);
  }

  /**
   * Creates a new IWidgetEventAction with the given type and the associated Spec.NONE
   */
  public static IWidgetEventAction createEventAction(IWidgetEventAction.Type type) {
    // Spec.NONE marks an action without a minor event type.
    return createEventAction(type, IWidgetEventAction.Spec.NONE);
  }

  /**
   * Creates a new IWidgetEventAction with the given type and spec.
   */
  public static IWidgetEventAction createEventAction(IWidgetEventAction.Type type, IWidgetEventAction.Spec spec) {
    // These null checks run only with assertions enabled.
    assert type != null : "Type must not be null";
    assert spec != null : "Spec must not be null";
    return new WidgetEventAction(type, spec);
  }

  /**
   * Creates a new IWidgetEventAction with the given type and arguments.
   */
  public static IWidgetEventAction createEventAction(IWidgetEventAction.Type type, String[] args) {
    assert type != null : "Type must not be null";
    assert args != null : "Arg must not be null";
    return new WidgetEventAction(type, args);
  }

  /**
   * Creates a new IWidgetEventAction for a key event. The key stroke type is determined by the key character and the
   * ctrl/alt/shift boolean arguments.
   */
  public static WidgetEventAction createKeyEventAction(char key, boolean ctrl, boolean alt, boolean shift) {
    // Modifiers always appear in the order ctrl, alt, shift, and the key is lower-cased. For
    // example ctrl+shift+'A' gives "ctrl-shift-a".
    String keySpec =
            (ctrl ? "ctrl-" : "") + (alt ? "alt-" : "") + (shift ? "shift-" : "") + Character.toLowerCase(key);
    return new WidgetEventAction(IWidgetEventAction.Type.KEY, new String[] {
        keySpec
    });
  }

  /**
   * Creates a new {@link IEventMapping} with the given mapping target represented by a {@link IEventMappingAction}
   */
  public static IEventMapping createEventMapping(IWidgetEvent widgetEvent, IEventMappingAction mappingAction) {
    return new EventMapping(widgetEvent, mappingAction);
  }

}
