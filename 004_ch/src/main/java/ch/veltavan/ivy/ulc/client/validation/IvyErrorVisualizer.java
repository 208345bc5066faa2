package ch.veltavan.ivy.ulc.client.validation;

import ch.veltavan.ivy.ulc.client.IErrorStateWidget;
import ch.veltavan.ivy.ulc.client.IMandatoryEnablingSource;
import ch.veltavan.ivy.ulc.shared.validation.IvyErrorObject;

import com.solvozo.base.client.UIComponent;
import com.solvozo.base.client.datatype.IErrorVisualizer;
import com.solvozo.base.shared.ErrorObject;

import java.awt.Color;
import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.border.Border;

/**
 * The IvyErrorVisualizer provides a visualization for errors thrown by the converter and validator
 * framework. An error is shown with a tool tip, an error background color and an error border.
 * 
 * The background of a {@link JScrollPane} is painted on its view, the background of a {@link JSpinner} on its
 * editor and the background of a {@link JPanel} also on the contained {@link JRadioButton}s.
 */
public class IvyErrorVisualizer implements IErrorVisualizer
{
  private final UIYDefaultRichDialogValidatorManager fErrorManager;
  private final JComponent fComponent;

  private Border fOriginalBorder;
  private boolean fOpaque;
  private boolean fBorderPainted;
  /**
   * True from the first errorSet until errorCleared. It guards the snapshot of the original
   * border, opacity and border painting, so later errorSet calls don't overwrite that snapshot.
   */
  private boolean fInErrorState;

  private Border fErrorBorder;
  private Color fErrorColor;

  private IvyErrorObject fError;

  /**
   * Instantiates a new ivy error visualizer.
   * 
   * @param errorManager
   *          the errorManager responsible for his visualizer
   * @param component
   *          the component on with this visualizer will visualize
   * @param errorColor
   *          the background color used to highlight the component because of an error.
   * @param errorBorder
   *          the border used for styling the component in case of an error. If you don't want to use the border feedback
   *          set it to null.
   */
  public IvyErrorVisualizer(UIYDefaultRichDialogValidatorManager errorManager,
                            JComponent component,
                            Color errorColor,
                            Border errorBorder)
  {
    if (errorManager == null)
    {
      throw new IllegalArgumentException("defaultErrorManager must not be null");
    }
    if (component == null)
    {
      throw new IllegalArgumentException("component must not be null");
    }

    fErrorManager = errorManager;
    // A null border or color switches off that part of the feedback; see isErrorBorderSet and
    // isErrorColorSet.
    fErrorBorder = errorBorder;
    fErrorColor = errorColor;
    fComponent = component;
  }

  /**
   * @return the component is in an error state
   */
  public boolean isInErrorState()
  {
    return fInErrorState;
  }

  /**
   * when error state was false and now is set to true.
   * 
   * @ulc.ignore
   */
  private void errorSetWhenNotInErrorState()
  {
    // The border painting of buttons such as radio buttons is turned on so the error border shows.
    // The old flag is kept for errorCleared.
    if (fComponent instanceof AbstractButton)
    { // Radio
      AbstractButton button = (AbstractButton) fComponent;
      fBorderPainted = button.isBorderPainted();
      button.setBorderPainted(true);
    }

    // This captures the border from before any error border, because errorSet only sets
    // fErrorBorder after this call.
    fOriginalBorder = fComponent.getBorder();
    fInErrorState = true;
  }

  /**
   * @ulc.ignore
   */
  public void errorSet(ErrorObject errorObject)
  {
    // Only IvyErrorObjects are expected; any other ErrorObject fails the cast below.
    assert errorObject instanceof IvyErrorObject : "Parameter error must be a IvyErrorObject.";
    fError = (IvyErrorObject) errorObject;

    if (fError.isServerSideError())
    {
      // validation error from the server
      ValidationUtils.decorateToolTip(fComponent, fError.getMessage());
    }
    else
    {
      // For a client-side conversion error, any server error held by the widget is cleared first.
      // The widget's own message then becomes the tool tip.
      UIComponent uiComponent = ValidationUtils.lookUpUIComponentFor(fComponent, fErrorManager.getSession());
      if (uiComponent instanceof IErrorStateWidget)
      {
        ((IErrorStateWidget) uiComponent).setServerSideError(null, false);
        String message = ((IErrorStateWidget) uiComponent).getValidationErrorMessage();
        assert message.equals(fError.getMessage()) : "should be the same";
        ValidationUtils.decorateToolTip(fComponent, message);
      }
      else
      {
        // A component without an IErrorStateWidget gets the fixed tool tip "Illegal state."
        ValidationUtils.decorateToolTip(fComponent, "Illegal state.");
      }
    }

    boolean doRestoreOpaque = false;
    if (!isInErrorState())
    {
      // The background color only shows on an opaque component. The original opacity is saved so
      // errorCleared can restore it.
      fOpaque = fComponent.isOpaque();
      if (!fOpaque)
      {
        fComponent.setOpaque(true);
        doRestoreOpaque = true;
      }
      errorSetWhenNotInErrorState();
    }

    // The background is painted only when a color was given and the manager's background feedback
    // is on.
    if (isErrorColorSet() && fErrorManager.isBackgroundFeedback())
    {
      changeBackgroundColor();
    }

    // For a text area inside a scroll pane, the temporary opacity is undone right after coloring.
    // errorCleared still restores the saved value.
    if (doRestoreOpaque && isTextAreaInScrollPane(fComponent))
    {
      fComponent.setOpaque(fOpaque);
    }

    if (isErrorBorderSet())
    {
      fComponent.setBorder(fErrorBorder);
    }
  }

  private void changeBackgroundColor()
  {
    // When highlighting of disabled components is off, a disabled component has the error color
    // removed instead of set.
    if (fErrorManager.getShowHighLightColorWhenDisabled())
    {
      setBackgroundColor(fErrorColor);
    }
    else
    {
      if (fComponent.isEnabled())
      {
        setBackgroundColor(fErrorColor);
      }
      else
      {
        restoreBackground();
      }
    }
  }

  /**
   * @ulc.ignore
   */
  public void errorCleared()
  {
    // The visualized error is dropped even when no error state is active.
    fError = null;
    if (isInErrorState())
    {
      UIComponent uiComponent = ValidationUtils.lookUpUIComponentFor(fComponent, fErrorManager.getSession());
      // A mandatory-enabling source gets its background and tool tip restored only while
      // isMandatoryEnabling is true. Opacity, border and border painting are always restored.
      if (uiComponent instanceof IMandatoryEnablingSource)
      {
        if (((IMandatoryEnablingSource) uiComponent).isMandatoryEnabling())
        {
          restore();
        }
      }
      else
      {
        restore();
      }

      fComponent.setOpaque(fOpaque);
      fComponent.setBorder(fOriginalBorder);
      if (fComponent instanceof AbstractButton)
      { // Radio
        AbstractButton button = (AbstractButton) fComponent;
        button.setBorderPainted(fBorderPainted);
      }
      fInErrorState = false;

      // The widget's server-side error state is cleared as well.
      if (uiComponent instanceof IErrorStateWidget)
      {
        ((IErrorStateWidget) uiComponent).setServerSideError(null, false);
      }
    }
  }

  private void restore()
  {
    restoreBackground();
    ValidationUtils.restoreToolTip(fComponent);
  }

  private void setBackgroundColor(Color color)
  {
    Component componentForBackground = componentForBackground();
    // The background target must be a JComponent, or this cast fails.
    ValidationUtils.decorateBackground((JComponent) componentForBackground, color);

    // paint JRadioButton in JPanel
    if (componentForBackground instanceof JPanel)
    {
      // Radio buttons directly in the panel get the same color, so a radio group shows the error
      // on each button.
      JPanel panel = (JPanel) componentForBackground;
      Component[] components = panel.getComponents();
      for (int i = 0; i < components.length; i++)
      {
        Component component = components[i];
        if (component instanceof JRadioButton)
        {
          JRadioButton radio = (JRadioButton) component;
          ValidationUtils.decorateBackground(radio, color);
        }
      }
    }
  }

  private void restoreBackground()
  {
    Component componentForBackground = componentForBackground();
    ValidationUtils.restoreBackground((JComponent) componentForBackground);

    if (componentForBackground instanceof JPanel)
    {
      JPanel panel = (JPanel) componentForBackground;
      Component[] components = panel.getComponents();
      for (int i = 0; i < components.length; i++)
      {
        Component component = components[i];
        if (component instanceof JRadioButton)
        {
          JRadioButton radio = (JRadioButton) component;
          ValidationUtils.restoreBackground(radio);
        }
      }
    }

  }

  /**
   * @return the component on which the background should be painted
   * @ulc.ignore
   */
  private Component componentForBackground()
  {
    // A scroll pane maps to its view. A spinner maps to its text field when it has a
    // DefaultEditor, otherwise to the editor. Any other component maps to itself.
    Component componentForBackground = fComponent;
    if (componentForBackground instanceof JScrollPane)
    {
      JScrollPane scrollPane = (JScrollPane) componentForBackground;
      componentForBackground = scrollPane.getViewport().getView();
    }
    else if (componentForBackground instanceof JSpinner)
    {
      JSpinner spinner = (JSpinner) componentForBackground;
      JComponent editor = spinner.getEditor();
      if (editor instanceof JSpinner.DefaultEditor)
      {
        componentForBackground = ((JSpinner.DefaultEditor) editor).getTextField();
      }
      else
      {
        componentForBackground = editor;
      }
    }

    return componentForBackground;
  }

  /**
   * @return true if an error border spec is set
   */
  public boolean isErrorBorderSet()
  {
    return fErrorBorder != null;
  }

  /**
   * @return true if an error color spec is set
   */
  public boolean isErrorColorSet()
  {
    return fErrorColor != null;
  }

  /**
   * @return the currently visualized error or null
   * @ulc.ignore
   */
  @Override
  public ErrorObject getVisualizedError()
  {
    return fError;
  }

  private boolean isTextAreaInScrollPane(JComponent comp)
  {
    return comp instanceof JTextArea && comp.getParent() instanceof JViewport;
  }
}
