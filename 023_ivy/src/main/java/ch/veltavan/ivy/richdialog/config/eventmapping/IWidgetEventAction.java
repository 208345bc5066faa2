package ch.veltavan.ivy.richdialog.config.eventmapping;

import ch.veltavan.ivy.richdialog.config.impl.WidgetEventAction;

/**
 * <p>
 * Immutable bean class for defining a visual RichDialog event specification for something like a remote event.
 * This action is typically part of a {@link IWidgetEvent} and holds the associated information regarding the action.
 * </p>
 * <p>
 * Instances can be created through {@link EventMappingFactory}.
 * </p>
 */
public interface IWidgetEventAction {

  /**
   * Type as a representation of a group of UI events.
   */
  public enum Type {
    /** Null representation */
    NULL("Empty"),

    /**
     * The bracketed text is what getDisplayName returns. For example, KEY gives "Key" and
     * RD_BROADCAST gives "RD broadcast received".
     */
    ACTION("Action"), KEY("Key"), LIST_SELECTION("List selected"), FOCUS("Focus"), WINDOW("Window"), DISPLAY("Display"), VALUE_CHANGED(
            "Value changed"), ADJUSTMENT("Adjustment"), TREE_EXPANSION("Tree expansion"), TREE_SELECTION(
            "Tree selection"), TREE_LOAD("Tree load"), HYPERLINK("Hyperlink"), RD_EVENT("RD event"), RD_BROADCAST(
            "RD broadcast received"), RD_METHODCALL("RD method call"), CLICKED("Clicked"), EXPANSION("Expansion"), SELECTION_CHANGED(
            "Selection changed"),
    
    /**
     * Action related to a web browser.
     */
    WEBBROWSER("WebBrowser"),
    
    /** Pop up menu related widget action. */
    POPUP_MENU("Pop-up"),
    
    /**
     * Action related to close a request in a TabbedPane. 
     */
    TAB_CLOSE_REQUEST("Tab close request");

    /**
     * Set only by the constructor, so each constant's label is fixed.
     */
    private String fDisplayName;

    private Type(String displayName) {
      fDisplayName = displayName;
    }

    /**
     * @return name suitable for displaying
     */
    public String getDisplayName() {
      return fDisplayName;
    }
  }
  
  /**
   * Spec enum for additional specification of widget event actions.
   */
  public enum Spec {

    /** Empty specification */
    NONE,

    /**
     * Spec values refine a Type as the minor event kind. NONE is used when no refinement is given,
     * as in createEventAction(type).
     */
    LOAD, UNLOAD, SHOW, HIDE, OPEN, CLOSE, COMPLETED, PROPERTY_CHANGED,

    LEFT, RIGHT,
    
    GAINED, LOST, EXPANDED, COLLAPSED, ACTIVATED, ERROR, CLICKED, ZOOMED,

    HAS_BECOME_VISIBLE, HAS_BECOME_INVISIBLE, CANCELED,
    
    /** Specification which represents a to complex structure to be well displayed in one single field. */
    COMPLEX
  };

  /**
   * @return the major type of this specification, thus the major user interface event type
   */
  public Type getType();

  /**
   * Returns a human readable representation of this part of the specification. This is usefull to show this string
   * representation to the user.
   * 
   * @return the string representation of this mapping action, irrespectively of the keys.
   */
  public String getTypeString();
  /**
   * @return the specification of this associated action, thus the minor user interface event type
   */
  public Spec getSpec();

  /**
   * Returns a human readable representation of this part of the specification. This is usefull to show this
   * string representation to the user.
   * 
   * @return the string representation of this mapping action, irrespectively of the keys.
   */
  public String getSpecString();

  /**
   * Returns associated action arguments.
   * 
   * @return associated action arguments
   */
  public String[] getArgs();

  /**
   * Returns a human readable representation of this part of the specification. This is usefull to show this string
   * representation to the user.
   * 
   * @return the string representation of this mapping action, irrespectively of the keys.
   */
  public String getArgString();

  /**
   * The Null action, to avoid <code>null</code> checks for return values.
   */
  public final IWidgetEventAction NULL_ACTION = new WidgetEventAction(Type.NULL);
};
