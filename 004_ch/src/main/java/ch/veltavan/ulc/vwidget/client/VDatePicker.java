/*
 * Date picker that, when fading is on, has a read-only state that blends into its parent: the
 * popup button is hidden, the background becomes the parent colour, and the borders of picker and
 * editor fade out through FadingBorder. setEditable and setFade both run this switch through
 * updateTextFieldBackground, showSelectDateBtn and fadeBorder. setBackground and setBorder store
 * their argument in fBackGroundColor and fBorder, and apply it at once only when fading is off or
 * the picker is editable. This keeps the faded look in place while the stored value waits to be
 * restored. Focus and tooltip calls are forwarded to the editor.
 */
package ch.veltavan.ulc.vwidget.client;

import ch.veltavan.ulc.vwidget.client.border.FadingBorder;
import ch.veltavan.ulc.vwidget.client.ui.VBasicDatePickerUI;

import com.solvozo.base.shared.logging.LogManager;

import java.awt.Color;
import java.lang.reflect.Field;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.border.Border;

import org.jdesktop.swingx.JXDatePicker;

/**
 * JXDatePicker aka VDatePicker.
 * Simplified component to work with since it has only one editor - the internal JFormattedTextField
 */
public class VDatePicker extends JVDatePicker
{
  private boolean fFade;
  private int fDuration;
  private Color fParentBg;
  private Color fBackGroundColor;
  private Border fBorder;

  public VDatePicker()
  {
    super();
  }
  
  public VDatePicker(JXDatePicker datePicker)
  {
    // Only the date and locale are taken from the given picker.
    super(datePicker.getDate(), datePicker.getLocale());
  }
  
  @Override  
  public void setEditable(boolean editMode)
  {
    // The faded look is applied before super.setEditable. editMode true restores the background,
    // shows the button and fades the border in; false does the reverse.
    if(fFade)
    {
      updateTextFieldBackground(!editMode);
      showSelectDateBtn(editMode);
      fadeBorder(editMode);
    }
    super.setEditable(editMode);
  }

  public void setFade(boolean fade)
  {
    // The look changes here only while the picker is not editable. Fade true switches to the
    // parent colour, hides the button and fades out; fade false undoes this.
    if (!isEditable())
    {
      updateTextFieldBackground(fade);
      showSelectDateBtn(!fade);
      fadeBorder(!fade);
    }
    fFade = fade;
  }
  
  public void setDuration(int duration)
  {
    fDuration = duration;
  }
  
  public void setParentBackground(int r, int g, int b) 
  {
    fParentBg = new Color(r, g, b);
  }
  
  private FadingBorder getFadingBorder(JComponent component)
  {
    // The component's border is wrapped in a FadingBorder and reinstalled only once; later calls
    // reuse the wrapper. The duration is refreshed on every call. It returns null when the
    // component has no border.
    FadingBorder fadingBorder;
    Border border = component.getBorder();
    if (border != null)
    {
      if(!(border instanceof FadingBorder))
      {
        border = new FadingBorder(border);
        component.setBorder(border);
      }
      fadingBorder = (FadingBorder)border;
      fadingBorder.setAnimationDuration(fDuration);
    }
    else
    {
      fadingBorder = null;
    }
    return fadingBorder;
  }

  private void fadeBorder(boolean isFadeIn)
  {
    fadeBorder(getEditor(), isFadeIn);
    
    // If the picker has no border, or has one that is neither fBorder nor a FadingBorder wrapping
    // it, fBorder is reinstalled. This way the fade acts on the last border passed to setBorder,
    // which may have been held back while faded.
    Border pickerBorder = getBorder();
    if (pickerBorder == null)
    {
      // super.setBorder bypasses the override, so fBorder is left unchanged.
      super.setBorder(fBorder);
    }
    else if (!pickerBorder.equals(fBorder) && !(pickerBorder instanceof FadingBorder &&
      ((FadingBorder)pickerBorder).isWrapperOf(fBorder)))
    {
      super.setBorder(fBorder);
    }
    fadeBorder(this, isFadeIn);
  }

  private void fadeBorder(JComponent component, boolean isFadeIn)
  {
    FadingBorder fadingBorder = getFadingBorder(component);
    if ( fadingBorder != null )
    {
      if (isFadeIn)
      {
        fadingBorder.fadeIn();
      }
      else
      {
        fadingBorder.fadeOut();
      }
    }
  }
  
  private void showSelectDateBtn(boolean isVisible)
  { 
    JComponent popupBtn = getPopupButton();
    if(popupBtn != null)
    {
      popupBtn.setVisible(isVisible);
    }
  }
  
  public JButton getPopupButton()
  {
    // The button is read from a private field of the UI by reflection. Any failure, such as a
    // different UI class or a missing field, is logged, and null is returned, so showSelectDateBtn
    // then does nothing.
    String buttonFieldName = "fPopupButton";
    JButton selectDateButton;
    try
    {
      VBasicDatePickerUI basicDatePickerUI = (VBasicDatePickerUI)getUI();
      Field field = basicDatePickerUI.getClass().getDeclaredField(buttonFieldName);
      field.setAccessible(true);
      selectDateButton = (JButton)field.get(basicDatePickerUI);
    }
    catch (Exception ex)
    {
      LogManager.getLogger(VDatePicker.class.getName()).warning("Date selection button of date picker cannot be get by reflection on property " + buttonFieldName + ". Error: "+ex);
      selectDateButton = null;
    }
    return selectDateButton;
  }
  
  private void updateTextFieldBackground(boolean isTransparent)
  {
    if(isTransparent)
    {
      if (fParentBg != null)
      {
        // The editor's colour is captured once, before the first swap to the parent colour, so a
        // later restore has a value even if setBackground was never called.
        if (fBackGroundColor == null)
        {
          fBackGroundColor = getEditor().getBackground();
        }
        setBackgroundCompletely(fParentBg);
      }
    }
    else if(fBackGroundColor != null)
    {
      // Without a stored colour, nothing is restored.
      setBackgroundCompletely(fBackGroundColor);
    }
  }

  @Override  
  public void setBackground(Color bg)
  {
    // The colour is stored even when not applied, so leaving the faded state can restore it.
    fBackGroundColor  = bg;
    if(!fFade || isEditable())
    {
      setBackgroundCompletely(bg);
    }
  }
  
  @Override
  public void setBorder(Border border)
  {
    if(!fFade || isEditable())
    {
      super.setBorder(border);
    }
    fBorder = border;
  }

  private void setBackgroundCompletely(Color bg)
  {
    // super.setBackground bypasses the override, so showing the parent colour does not overwrite
    // fBackGroundColor.
    super.setBackground(bg);
    getEditor().setBackground(bg); 
  }
  
  @Override
  public void requestFocus()
  {
    // Focus always goes to the editor, the picker's single input field.
    getEditor().requestFocus();
  }
  
  @Override
  public boolean requestFocusInWindow()
  {
    return getEditor().requestFocusInWindow();
  }
  
  @Override
  public boolean requestFocus(boolean temporary)
  {
    return getEditor().requestFocus(temporary);
  }
  
  @Override
  public String getToolTipText()
  {
    // Without its own tooltip, the picker reports the editor's tooltip.
    if(super.getToolTipText() == null && getEditor() != null)
    {
      return getEditor().getToolTipText();
    }
    return super.getToolTipText();
  }
  
  @Override
  public void setToolTipText(String text)
  {
    // The text is set on both picker and editor, so hovering either one shows it.
    super.setToolTipText(text);
    if(getEditor() != null)
    {
      getEditor().setToolTipText(text);
    }
  }
}
