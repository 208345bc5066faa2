/*
 * Helpers that mark a Swing widget for validation by changing its background and tooltip, and
 * later put the widget's own look back. Each decorate method first saves the widget's original
 * state as client properties through initProperty, which writes only once, so repeated decorations
 * keep the very first original. The matching restore method reads those properties back. Combo
 * boxes and date pickers have an inner editor component that is saved and recolored along with the
 * outer widget. Other helpers find registered UI objects for Swing components and run data type
 * conversions while reporting to the error manager.
 */
package ch.veltavan.ivy.ulc.client.validation;

import ch.veltavan.ivy.ulc.client.IYContainer;
import ch.veltavan.ivy.ulc.client.IYContainerContext;
import ch.veltavan.ivy.ulc.client.IYDataType;
import ch.veltavan.ulc.vwidget.client.JVDatePicker;

import com.solvozo.base.client.Registry;
import com.solvozo.base.client.UIComponent;
import com.solvozo.base.client.UISession;
import com.solvozo.base.client.datatype.DataTypeConversionException;
import com.solvozo.base.shared.ICallable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;

/**
 * <p>
 * This class contains useful methods for the validation mechanism.
 * </p>
 */
@SuppressWarnings("nls")
public final class ValidationUtils {

  /**
   * Client property holding the last validation message, without its HTML wrapper, so
   * changeUserToolTip can rebuild the combined tooltip.
   */
  private static final String VALIDATION_MSG_KEY = "widget.validation.message";

  private ValidationUtils() {
    // Empty private constructor
  }

  /**
   * Lookup the UIComponent for a given component. The component must be registered in the ulc registry
   * managed by the given session. Returns null, if the session is no longer active.
   * 
   * @param component
   * @param session
   * @return the ui component registered for the given component
   * @exception IllegalArgumentException
   *          thrown if parameters are <code>null</code>.
   * @exception IllegalStateException
   *          in all cases the lookup of the ui component fails
   */
  public static UIComponent lookUpUIComponentFor(Component component, UISession session) {
    if (session == null) {
      throw new IllegalArgumentException("Parameter session must not be null");
    }
    if (component == null) {
      throw new IllegalArgumentException("Parameter component must not be null");
    }
    // A session that is no longer active is answered with null instead of an exception.
    if (!UISession.getActiveSessions().contains(session)) {
      return null;
    }
    Registry registry = null;
    ICallable callable = null;
    // A failed registry lookup and a registered object that is not a UIComponent both become an
    // IllegalStateException naming the session and registry, because the cast is inside the try.
    try {
      registry = session.getRegistry();
      callable = registry.findByBasicObject(component);
      return (UIComponent)callable;
    }
    catch (Exception ex) {
      throw new IllegalStateException("Could not lookup the component session:" + session + " registry:"
              + registry + "", ex);
    }
  }

  /**
   * Restores the background and opacity.
   *
   * @param aComponent
   */
  @SuppressWarnings("boxing")
  public static void restoreBackground(JComponent aComponent) {

    // Null means decorateBackground never ran for this component, so there is nothing to restore.
    // The flag holds isBackgroundSet, and false means the color was inherited from the parent.
    Boolean wasSet = (Boolean)getProperty(aComponent, "ivy.validation.widget.background.isset");
    if (wasSet != null) {
      Color originColor;
      if (wasSet)
        originColor = (Color)getProperty(aComponent, "ivy.validation.widget.background.color");
      else
        originColor = null;
      // Passing null makes Swing inherit the parent's background again.
      aComponent.setBackground(originColor);
      if (aComponent instanceof JComboBox) {
        JComboBox<?> comboBox = (JComboBox<?>)aComponent;
        Component editorComponent = comboBox.getEditor().getEditorComponent();
        Boolean wasSetCombo = (Boolean)getProperty((JComponent)editorComponent, "ivy.validation.widget.background.isset");
        Color originColorCombo;
        if (wasSetCombo) {
          originColorCombo = (Color)getProperty((JComponent)editorComponent, "ivy.validation.widget.background.color");
        }
        else {
          originColorCombo = null;
        }
        editorComponent.setBackground(originColorCombo);
        // Opacity was forced to true while decorated so the color could paint; this puts the saved
        // value back.
        Boolean wasOpaque = (Boolean)getProperty(comboBox, "ivy.validation.widget.opacity");
        comboBox.setOpaque(wasOpaque);
      }
      // The date picker's editor has its own saved color and is restored the same way as the combo
      // box editor.
      if (aComponent instanceof JVDatePicker) {
    	JVDatePicker datePicker = (JVDatePicker)aComponent;
        Component editorComponent = datePicker.getEditor(); 
        Boolean wasSetBackground = (Boolean)getProperty((JComponent)editorComponent, "ivy.validation.widget.background.isset");
        Color originalBackgroundColor;
        if (wasSetBackground) {
          originalBackgroundColor = (Color)getProperty((JComponent)editorComponent, "ivy.validation.widget.background.color");
        } else {
          originalBackgroundColor = null;
        }
        editorComponent.setBackground(originalBackgroundColor);
        Boolean wasOpaque = (Boolean)getProperty(datePicker, "ivy.validation.widget.opacity");
        datePicker.setOpaque(wasOpaque);
      }
      if (aComponent instanceof JLabel) {
        // A label with no saved opacity falls back to false, the JLabel default.
        Boolean wasOpaque = (Boolean)getProperty(aComponent, "ivy.validation.widget.opacity");
        aComponent.setOpaque(wasOpaque == null ? false : wasOpaque.booleanValue());
      }
    }
  }

  /**
   * Changes the background.
   *
   * @param aComponent
   * @param aBackgroundColor
   */
  @SuppressWarnings("boxing")
  public static void decorateBackground(JComponent aComponent, Color aBackgroundColor) {
    // Only the first call stores these originals, so a second decoration with another color still
    // restores to the state before any validation color.
    initProperty(aComponent, "ivy.validation.widget.background.isset", aComponent.isBackgroundSet());
    initProperty(aComponent, "ivy.validation.widget.background.color", aComponent.getBackground());
    
    if (aComponent instanceof JVDatePicker) {
      JVDatePicker datePicker = (JVDatePicker)aComponent;
      Component editorComponent = datePicker.getEditor(); 
      // The editor paints its own background, so coloring only the picker would leave the text
      // area unmarked; its state is saved under the same keys on the editor itself.
      initProperty((JComponent)editorComponent, "ivy.validation.widget.background.isset", editorComponent.isBackgroundSet());
      initProperty((JComponent)editorComponent, "ivy.validation.widget.background.color", editorComponent.getBackground());
      
      editorComponent.setBackground(aBackgroundColor);
      
      initProperty(datePicker, "ivy.validation.widget.opacity", datePicker.isOpaque());
      // A non-opaque component does not paint its background, so the color would not show without
      // this.
      datePicker.setOpaque(true);
    }
    
    aComponent.setBackground(aBackgroundColor);
    
    if (aComponent instanceof JComboBox) {
      JComboBox<?> comboBox = (JComboBox<?>)aComponent;
      // An editable combo box shows its text in the editor component, which is saved and recolored
      // like the date picker editor.
      Component editorComponent = comboBox.getEditor().getEditorComponent();
      initProperty((JComponent)editorComponent, "ivy.validation.widget.background.isset", editorComponent.isBackgroundSet());
      initProperty((JComponent)editorComponent, "ivy.validation.widget.background.color", editorComponent.getBackground());
      
      editorComponent.setBackground(aBackgroundColor);
      
      initProperty(comboBox, "ivy.validation.widget.opacity", comboBox.isOpaque());
      comboBox.setOpaque(true);
    }
    
    if (aComponent instanceof JLabel) {
      initProperty(aComponent, "ivy.validation.widget.opacity", aComponent.isOpaque());
      aComponent.setOpaque(true);
    }
  }

  /**
   * Stores value only when the key is still unset and returns whatever is stored afterwards.
   * Example: a first call with WHITE stores and returns WHITE; a later call with RED returns WHITE
   * and changes nothing. A null value stores nothing.
   */
  private static <T> T initProperty(JComponent aComponent, String key, T value) {
    T clientProperty = (T)aComponent.getClientProperty(key);
    if (clientProperty == null) {
      aComponent.putClientProperty(key, value);
      return value;
    }
    else {
      return clientProperty;
    }
  }

  private static Object getProperty(JComponent aComponent, String key) {
    return aComponent.getClientProperty(key);
  }

  /**
   * Decorates the tool tip.
   *
   * @param aComponent
   * @param aMessage
   *          must not be null; is empty when no message should be shown
   */
  public static void decorateToolTip(JComponent aComponent, String aMessage) {
    String message = aMessage;
    // Whether a tooltip existed and its text are saved only on the first decoration, so a new
    // message never stacks on an earlier validation message.
    boolean isset = aComponent.getToolTipText() != null;
    isset = initProperty(aComponent, "ivy.validation.widget.tooltip.isset", isset).booleanValue();
    String originalTip = initProperty(aComponent, "ivy.validation.widget.tooltip", aComponent.getToolTipText());
    message = removeWrappingHTMLTags(message);
    aComponent.putClientProperty(VALIDATION_MSG_KEY, message);

    // With no message and no original tip the tooltip is left alone. Example: message
    // "<HTML>Required</HTML>" and original "Name" give "<HTML>Required<BR>Name</HTML>"; an empty
    // message gives "<HTML>Name</HTML>".
    if (isset || (message.length() > 0)) {
      StringBuilder tip = new StringBuilder();
      tip.append("<HTML>");
      if (message.length() > 0) {
        tip.append(message);
      }
      if (isset && (message.length() > 0)) {
        tip.append("<BR>");
      }
      if (isset) {
        originalTip = removeWrappingHTMLTags(originalTip);
        tip.append(originalTip);
      }
      tip.append("</HTML>");
      aComponent.setToolTipText(tip.toString());
    }
    // Tells changeUserToolTip that the combined text must be rebuilt.
    aComponent.putClientProperty("ivy.validation.widget.tooltip.decorated", true);
  }

  /**
   * Strips one leading "<HTML>" (6 characters) and one trailing "</HTML>" (7 characters),
   * case-sensitively, so texts can be joined in one wrapper. Example: "<HTML>a<BR>b</HTML>"
   * becomes "a<BR>b", while "<html>a</html>" is returned unchanged.
   */
  static String removeWrappingHTMLTags(String paramToolTipText) {
    String toolTipText = paramToolTipText;
    if (toolTipText == null) {
      throw new IllegalArgumentException("Parameter toolTipText must not be null");
    }
    if (toolTipText.startsWith("<HTML>")) {
      toolTipText = toolTipText.substring(6);
    }
    if (toolTipText.endsWith("</HTML>")) {
      toolTipText = toolTipText.substring(0, toolTipText.length() - 7);
    }
    return toolTipText;
  }

  /**
   * Restores the tool tip.
   *
   * @param aComponent
   */
  public static void restoreToolTip(JComponent aComponent) {
    Boolean toolTipIsSet = (Boolean)getProperty(aComponent, "ivy.validation.widget.tooltip.isset");
    String toolTip = (String)getProperty(aComponent, "ivy.validation.widget.tooltip");
    // The saved properties are not removed here, so a later decoration reuses them.
    if (BooleanUtils.isTrue(toolTipIsSet)) {
      aComponent.setToolTipText(toolTip);
    }
    else {
      aComponent.setToolTipText(null);
    }
    aComponent.putClientProperty("ivy.validation.widget.tooltip.decorated", false);
  }

  /**
   * Sets a new text as the user defined tool tip text. The given component will
   * decorated with the new message and the information that the user changed
   * it will be saved. This change is temporarily because the component tool tip property
   * is only set while decoration exists. With {@link #restoreToolTip(JComponent)} the changed text
   * will be overwritten and the original one from the component is restored.
   * 
   * @param component 
   * @param text 
   */
  public static void changeUserToolTip(JComponent component, String text) {
    // Replaces the saved original, so a later restoreToolTip shows the new text; a null text is
    // recorded as no tooltip.
    component.putClientProperty("ivy.validation.widget.tooltip.isset", text != null);
    component.putClientProperty("ivy.validation.widget.tooltip", text);
    Boolean isDecorated = (Boolean)getProperty(component, "ivy.validation.widget.tooltip.decorated");
    // While decorated, the tooltip is rebuilt from the stored validation message and the new text
    // instead of being replaced outright.
    if (BooleanUtils.isTrue(isDecorated)) {
      String message = (String)component.getClientProperty(VALIDATION_MSG_KEY);
      ValidationUtils.decorateToolTip(component, message == null ? "" : message);
    }
    else {
      component.setToolTipText(text);
    }
  }

  /**
   * Converts the text through the data type and reports to its error manager when there is one:
   * null is passed on success, and on failure the exception's error object is passed before the
   * exception is rethrown.
   */
  public static Object doConvertToObject(IYDataType dataType, JComponent comp, String newString, Object previousValue) throws DataTypeConversionException{
    try {
      Object converted = dataType.doStringToObjectConversion(newString, previousValue);
      if (dataType.getErrorManager() != null) {
        dataType.getErrorManager().showError(comp, null);
      }
      return converted;
    }
    catch (DataTypeConversionException e) {
      if (dataType.getErrorManager() != null) {
        dataType.getErrorManager().showError(comp, e.getErrorObject());
      }
      throw e;
    }
  }

  /**
   * Starting at the table's parent, climbs Swing parents until the session registry returns an
   * object. That object is cast to IYContainer, and its context supplies the validator manager.
   */
  public static IValidatorManager getValidationManager(UISession session, JTable table) {
    Container parent = table.getParent();
    com.solvozo.base.shared.ICallable uiObject = session.getRegistry().findByBasicObject(parent);
    while (uiObject == null) {
      parent = parent.getParent();
      uiObject = session.getRegistry().findByBasicObject(parent);
    }
    IYContainer container = (IYContainer)uiObject;
    IYContainerContext containerContext = container.getContainerContext();
    return containerContext.getValidatorManager();
  }

}
