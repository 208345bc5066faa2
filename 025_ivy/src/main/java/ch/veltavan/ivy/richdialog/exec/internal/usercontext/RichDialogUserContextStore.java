package ch.veltavan.ivy.richdialog.exec.internal.usercontext;

import ch.veltavan.anything.Anything;
import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.richdialog.exec.usercontext.IRichDialogUserContextWidgetStore;

import org.apache.commons.lang.StringUtils;

/**
 * A Anything based implementation of the rich dialog context store. This store holds all necessary user state
 * information for a single rich dialog. The store is managed by the <code>RichDialogUserContextManager</code>.
 * <code>RichDialogUserContextStore</code>'s can have a parent store if the rich dialog is embedded in an other rich
 * dialog. A rich dialog can embedded in two ways: 1) Functioncall from an activity or event dialog step 2) Normal
 * widget from the WidgetLibrary or a custom widget. This store merges both states into one Anything.
 */
public class RichDialogUserContextStore
{
  private static final String ANYTHING_KEY_CLASS_NAME = "class-name";

  private static final String ANYTHING_KEY_UI_STATE = "ui-state";

  private static final String ANYTHING_KEY_USER_ATTRIBUTE = "user-attribute";

  /**
   * Context used when the caller passes a blank context name. UI state for it lives under
   * ui-state, then the field name, then veltavan.default.
   */
  private static final String DEFAULT_CONTEXT_NAME = "veltavan.default";

  /**
   * Wraps the given Anything as is. One whose class-name entry is missing or empty is rejected
   * with IllegalArgumentException.
   */
  public static RichDialogUserContextStore createFromAnything(Anything contextStore)
  {
    RichDialogUserContextStore node = new RichDialogUserContextStore();
    node.fAnything = contextStore;
    if (StringUtils.isEmpty(node.getClassName()))
    {
      throw new IllegalArgumentException("Given Anything must contains a class name to create a valid store");
    }
    return node;
  }

  /**
   * Writes the class name into the given Anything, replacing any earlier value.
   */
  public static RichDialogUserContextStore createNewStore(String className, Anything contextStore)
  {
    RichDialogUserContextStore node = new RichDialogUserContextStore();
    node.fAnything = contextStore;
    node.fAnything.put(ANYTHING_KEY_CLASS_NAME, className);
    return node;
  }

  private Anything fAnything;

  /**
   * @return the class name of the rich dialog controller connected with this store.
   */
  public String getClassName()
  {
    return fAnything.get(ANYTHING_KEY_CLASS_NAME).asString(null);
  }

  /**
   * Get the embedded widget store specific of a given rich dialog widget instance. The widget is identified by the
   * unique widget field name and the class which implement the behavior.
   * 
   * @param fieldName widget field name which is unique within a rich dialog
   * @param widgetClass the behavior of the widget. Needed if the widget store is created the first time and has not
   *          class information.
   * @return the widget store specific for the given widget.
   */
  IRichDialogUserContextWidgetStore getEmbeddedWidgetStore(String contextName, String fieldName,
          Class<?> widgetClass)
  {
    // The Java package format check runs before the emptiness assert, so an invalid field name
    // throws here first.
    CommonFormats.JAVA_PACKAGE.check(fieldName);
    assert !StringUtils.isEmpty(fieldName) : "parameter fieldName must not be empty";
    assert widgetClass != null : "Parameter widgetClass must not be null";

    Anything widgetAnything = getUiState(contextName, fieldName);
    // An existing entry is reused as is. Otherwise a new store is built on the node looked up for
    // this position, and the widget class name is written into it.
    if (!widgetAnything.isNull())
    {
      return RichDialogUserContextWidgetStore.createFromAnything(widgetAnything);
    }
    return RichDialogUserContextWidgetStore.createNewStore(widgetClass.getName(), widgetAnything);
  }

  /**
   * Get the embedded store specific of a given rich dialog. The rich dialog is identified by the unique field name of
   * the embedded rich dialog instance and the class represent the main rich dialog controller.
   * 
   * @param fieldName rich dialog field name which is unique within a rich dialog
   * @param widgetClass the main rich dialog behavior controller. Needed if the store is created the first time and has
   *          not class information.
   * @return the store specific for the given rich dialog.
   */
  RichDialogUserContextStore getEmbeddedRichDialogStore(String contextName, String fieldName, Class<?> widgetClass)
  {
    CommonFormats.JAVA_PACKAGE.check(fieldName);
    assert !StringUtils.isEmpty(fieldName) : "parameter fieldName must not be empty";
    assert widgetClass != null : "Parameter widgetClass must not be null";

    Anything widgetAnything = getUiState(contextName, fieldName);
    // Same rule as for widget stores: reuse an existing entry, otherwise record the name of
    // widgetClass in a new one.
    if (!widgetAnything.isNull())
    {
      return createFromAnything(widgetAnything);
    }
    return createNewStore(widgetClass.getName(), widgetAnything);
  }

  /**
   * <p>
   * Get the UI state store for a given widget identifier as Anything. The widget is identified by the widget field name
   * or field name.
   * </p>
   * 
   * @param fieldName widget field name within the rich dialog
   * @return definied ui state of the given identified widget or null
   */
  Anything getUiState(String contextName, String fieldName)
  {
    assert (!StringUtils.isEmpty(fieldName)) : "Widget field name must not be empty";
    // Blank means null, empty or whitespace only; all of these map to the default context.
    if (StringUtils.isBlank(contextName))
    {
      contextName = DEFAULT_CONTEXT_NAME;
    }
    return fAnything.get(ANYTHING_KEY_UI_STATE).get(fieldName).get(contextName);
  }

  /**
   * <p>
   * Sets the by the element defiened UI state for the widget which is witin the rich dialog defined by the field name
   * at the position of all its parent instances (parent rich dialog and widget).
   * </p>
   * 
   * @param fieldName widget field name within the rich dialog
   * @param anything state of the in the component
   */
  void setUiState(String contextName, String fieldName, Anything anything)
  {
    CommonFormats.JAVA_PACKAGE.check(fieldName);
    if (StringUtils.isBlank(contextName))
    {
      contextName = DEFAULT_CONTEXT_NAME;
    }
    // A null Anything deletes the state for this context instead of storing it.
    if (anything.isNull())
    {
      fAnything.get(ANYTHING_KEY_UI_STATE).get(fieldName).remove(contextName);
    }
    else
    {
      fAnything.get(ANYTHING_KEY_UI_STATE).get(fieldName).put(contextName, anything);
    }
  }

  /**
   * Get a user defined attribute value.
   * 
   * @param key user defined key
   * @return value for the given key or null
   */
  public String getUserAttribute(String key)
  {
    assert (!StringUtils.isEmpty(key)) : "Widget field name must not be empty";
    // A missing attribute yields null.
    return fAnything.get(ANYTHING_KEY_USER_ATTRIBUTE).safeGet(key).asString(null);
  }

  /**
   * Sets a user defined attribute. The attribute is rich dialog specific and its value is stored in this store.
   * A <code>null</code> value removes the attribute.
   * 
   * @param key to preserve the value for a later time
   * @param value the value to preserver
   */
  public void setUserAttribute(String key, String value)
  {
    // Keys must pass the Java package format check; a null value removes the attribute.
    CommonFormats.JAVA_PACKAGE.check(key);
    if (value == null)
    {
      fAnything.get(ANYTHING_KEY_USER_ATTRIBUTE).remove(key);
    }
    else
    {
      fAnything.get(ANYTHING_KEY_USER_ATTRIBUTE).put(key, value);
    }
  }

  /**
   * @return the content of the store as Anything.
   */
  public Anything getAnything()
  {
    return fAnything;
  }
}
