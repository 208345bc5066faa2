/*
 * Client-side error manager that hands each error to an IvyErrorVisualizer and answers error
 * queries per component. Errors arrive through showError, which wraps them as IvyErrorObjects and
 * flags server-side ones on their widget. getErrors then checks a direct error owner, then a
 * visualized error, then a mandatory error. Feedback settings and the mandatory color and message
 * come from the UIYMandatoryManager given to setMandatoryEnabler, so that setter must run first.
 * The superclass's private visualizer map is read by reflection.
 */
package ch.veltavan.ivy.ulc.client.validation;

import ch.veltavan.ivy.shared.exception.IvyFieldAccessException;
import ch.veltavan.ivy.ulc.client.IErrorStateWidget;
import ch.veltavan.ivy.ulc.shared.validation.IvyErrorObject;
import ch.veltavan.util.annotation.BugfixPatch;
import ch.veltavan.util.annotation.UlcPrivateMemberAccess;

import com.solvozo.base.client.UIComponent;
import com.solvozo.base.client.UIMandatoryAndEnabler;
import com.solvozo.base.client.datatype.IErrorVisualizer;
import com.solvozo.base.client.datatype.UIAbstractErrorManager;
import com.solvozo.base.client.datatype.UIDefaultErrorManager;
import com.solvozo.base.shared.ErrorObject;
import com.solvozo.base.shared.ICallable;
import com.solvozo.base.shared.logging.Level;
import com.solvozo.base.shared.logging.Logger;

import java.awt.Color;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

/**
 * Client side error manager. Visualizes errors with an {@link IvyErrorVisualizer} and reports mandatory errors
 * of the {@link UIYMandatoryManager}.
 */
public class UIYDefaultRichDialogValidatorManager extends UIDefaultErrorManager implements IValidatorManager
{
  /**
   * Used only to log the fallback when the mandatory style cannot be read.
   */
  private static final Logger ANONYMOUS_LOGGER = Logger.getAnonymousLogger();

  /**
   * indicates that this validatable input has a non-default background
   */
  public static final String WIDGET_BACKGROUND_ISSET = "ivy.validation.widget.background.isset";

  public static final String WIDGET_BACKGROUND_COLOR = "ivy.validation.widget.background.color";

  public static final String WIDGET_OPACITY = "ivy.validation.widget.opacity";

  /**
   * indicates that this validatable input has a non-default tool tip
   */
  public static final String WIDGET_TOOLTIP_ISSET = "ivy.validation.widget.tooltip.isset";

  public static final String WIDGET_TOOLTIP = "ivy.validation.widget.tooltip";

  /**
   * tooltip is decorated
   */
  public static final String WIDGET_TOOLTIP_DECORATED = "ivy.validation.widget.tooltip.decorated";

  /**
   * Source of mandatory errors and feedback settings; it is null until setMandatoryEnabler runs,
   * and most methods here dereference it without a check.
   */
  private UIYMandatoryManager fMandatoryEnabler;

  /**
   * Every visualizer gets this manager's error color and border as they are when the visualizer is
   * created.
   */
  protected IErrorVisualizer createVisualizer(JComponent component, ErrorObject error)
  {
    return new IvyErrorVisualizer(this, component, getErrorColor(), getErrorBorder());
  }

  /**
   * Finds a target for an error that came without a component: first the component held by
   * UIYErrorManagerFocusHandler, then the permanent focus owner. The error is shown only when that
   * component is a JTextComponent; otherwise it is dropped without notice.
   */
  public void showError(ErrorObject error)
  {
    Component component = UIYErrorManagerFocusHandler.getCurrentValidatedComponent();
    if (component == null)
    {
      // last chance to obtain the validated component
      component = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
    }
    if (component instanceof JTextComponent)
    {
      showError((JComponent) component, error);
    }
  }

  /**
   * @ulc.ignore
   */
  @Override
  public void showError(JComponent component, ErrorObject errorObject)
  {
    // The error is wrapped before the superclass sees it, so the visualizer's errorSet receives
    // the IvyErrorObject it casts to.
    errorObject = IvyErrorObject.create(getSession(), component, errorObject);

    super.showError(component, errorObject);

    IvyErrorObject ivyError = (IvyErrorObject) errorObject;
    // A server-side error is also recorded on its widget, flagged true; client-side errors leave
    // the widget unchanged here.
    if (ivyError != null && ivyError.isServerSideError())
    {
      UIComponent uiComponent = lookUpUIComponentFor(component);
      if (uiComponent instanceof IErrorStateWidget)
      {
        IErrorStateWidget errorStateWidget = (IErrorStateWidget) uiComponent;
        errorStateWidget.setServerSideError(ivyError, true);
      }
    }
  }

  private UIComponent lookUpUIComponentFor(JComponent component)
  {
    Object uiComponent = getSession().getRegistry().findByBasicObject(component);
    if (uiComponent instanceof UIComponent)
    {
      return (UIComponent) uiComponent;
    }
    return null;
  }

  public void setMandatoryEnabler(UIYMandatoryManager manager)
  {
    fMandatoryEnabler = manager;
  }

  /**
   * Builds the list in three steps: a component that owns its errors answers directly; else a
   * visualized error on its basic component becomes a one-element list; else the mandatory
   * manager's error, if any, is returned, and an empty list otherwise. The result is never null.
   */
  @Override
  public List<IvyErrorObject> getErrors(com.solvozo.base.client.UIComponent uiComponent)
  {
    if (uiComponent instanceof IDirectErrorOwner)
    {
      return ((IDirectErrorOwner) uiComponent).getErrors();
    }

    Map<JComponent, IErrorVisualizer> errorMap = getErrorVisualizerMap();
    JComponent lookForComponent = (JComponent) uiComponent.getBasicComponent();
    IErrorVisualizer errorVisualizer = errorMap.get(lookForComponent);
    if (errorVisualizer != null)
    {

      ErrorObject visualizedError = errorVisualizer.getVisualizedError();
      if (visualizedError != null)
      {
        List<IvyErrorObject> errors = new ArrayList<IvyErrorObject>(1);
        errors.add(IvyErrorObject.create(uiComponent, visualizedError));
        return errors;
      }
    }

    IvyErrorObject ivyMandatoryError = fMandatoryEnabler.getError(uiComponent);
    List<IvyErrorObject> errors = new ArrayList<IvyErrorObject>(1);
    if (ivyMandatoryError != null)
    {
      errors.add(ivyMandatoryError);
    }
    return errors;
  }

  @UlcPrivateMemberAccess
  private Map<JComponent, IErrorVisualizer> getErrorVisualizerMap()
  {
    Map<JComponent, IErrorVisualizer> errorMap;
    try
    {
      // Any reflective failure, such as a missing field or denied access, becomes an
      // IvyFieldAccessException.
      Field field = UIAbstractErrorManager.class.getDeclaredField("j");
      field.setAccessible(true);
      @SuppressWarnings("unchecked")
      Map<JComponent, IErrorVisualizer> map = (Map<JComponent, IErrorVisualizer>) field.get(this);
      errorMap = map;
    }
    catch (Exception ex)
    {
      throw new IvyFieldAccessException("Could not access the private field errorMap.", ex);
    }
    return errorMap;
  }

  /**
   * @return true if the errors are visualized with background color.
   */
  public boolean isBackgroundFeedback()
  {
    // Feedback settings are delegated to the mandatory manager, so both managers read and write
    // one shared value.
    return fMandatoryEnabler.isBackgroundFeedback();
  }

  public void setBackgroundFeedback(boolean backgroundFeedback)
  {
    fMandatoryEnabler.setBackgroundFeedback(backgroundFeedback);
  }

  /**
   * Set <code>true</code> to show error background color even when the input component is disabled. Set
   * <code>false</code> to not show the error background when the input component is disabled.
   * 
   * @param showWhenDisabled
   *          show error color when disabled.
   */
  public void setShowHighLightColorWhenDisabled(boolean showWhenDisabled)
  {
    fMandatoryEnabler.setShowHighLightColorWhenDisabled(showWhenDisabled);
  }

  /**
   * IvyErrorVisualizer reads this to decide whether a disabled component still gets the error
   * color.
   */
  public boolean getShowHighLightColorWhenDisabled()
  {
    return fMandatoryEnabler.getShowHighLightColorWhenDisabled();
  }

  @Override
  public Color getMandatoryColor()
  {
    return getMandatoryColorInternal(fMandatoryEnabler);
  }
  
  /**
   * Calls getMandatoryStyle on the enabler by reflection with access forced, then asks the style
   * for its highlight color. Any exception, including a style that is not a
   * UIYMandatoryInputBackgroundColorStyle, is logged and LIGHT_GRAY is returned.
   */
  private Color getMandatoryColorInternal(UIMandatoryAndEnabler enabler)
  {
    Color mandatoryColor;
    try
    {
      Method method =UIMandatoryAndEnabler.class.getDeclaredMethod("getMandatoryStyle");
      method.setAccessible(true);
      UIYMandatoryInputBackgroundColorStyle style = (UIYMandatoryInputBackgroundColorStyle) method.invoke(enabler);
      mandatoryColor = style.getHighLightColor();
    }
    catch (Exception ex)
    {
      ANONYMOUS_LOGGER.log(Level.SEVERE, "Could not access mandatory style, returning LIGHT_GRAY instead", ex);
      mandatoryColor = Color.LIGHT_GRAY;
    }

    return mandatoryColor;
  }
  
  @Override
  public String getMandatoryMessage()
  {
    // Returns null when the mandatory manager holds no IvyErrorObject.
    IvyErrorObject ivyErrorObject = fMandatoryEnabler.getIvyErrorObject();
    return ivyErrorObject == null ? null : ivyErrorObject.getMessage();
  }

  @BugfixPatch(ivyIssue = "23406", library = "ulc", description = "Same fix as UBA-8100 which is fixed in RIA Suite Update 4")
  public void flushDirtyData()
  {
    Map<JComponent, IErrorVisualizer> errorVisualizerMap = getErrorVisualizerMap();
    // A capacity of twice the entry count keeps the HashMap under its default load factor, so it
    // does not resize while being filled.
    Map<Integer, ErrorObject> errorMap = new HashMap<Integer, ErrorObject>(errorVisualizerMap.size() * 2);
    for (Map.Entry<JComponent, IErrorVisualizer> entry : errorVisualizerMap.entrySet())
    {
      ICallable uiComponent = getSession().getRegistry().findByBasicObject(entry.getKey());
      if (uiComponent != null)
      {
        // Components with no registry entry are skipped; a visualizer whose error was cleared
        // contributes a null value for its id.
        errorMap.put(uiComponent.getId(), entry.getValue().getVisualizedError());
      }
    }
    invokeULC("setErrorMap", new Object[] {errorMap});
  }

}
