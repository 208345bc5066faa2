package ch.veltavan.ulc.vwidget.client;

import ch.veltavan.ulc.vwidget.client.border.FadingBorder;
import ch.veltavan.ulc.vwidget.client.common.LeadingTrailingIconHandler;
import ch.veltavan.ulc.vwidget.client.common.TextPrompt;

import com.solvozo.base.client.UIIcon;
import com.solvozo.base.client.UILabel;
import com.solvozo.base.client.UITextField;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.plaf.UIResource;

/**
 * Custom textfield class extended with a lot of cool features.
 */
public class UIVTextField extends UITextField
{

  /**
   * Under Nimbus this is a VNimbusTextField, otherwise a VTextField. updateIconAreas casts it to
   * IVTextField.
   */
  private JTextField fBasicObject;
  private TextPrompt fPromptText = new TextPrompt();
  private LeadingTrailingIconHandler fIconsHandler = new LeadingTrailingIconHandler();
  private Color fBackground;
  /**
   * Passed to the fading border before every fade in or out. It defaults to 0.
   */
  private int fDuration = 0;
  private boolean fFade;

  @Override
  protected Object createBasicObject (Object[] arguments)
  {

    // The look and feel is checked only when the field is created. A later switch does not change
    // the field class.
    boolean isNimbusLnF = "Nimbus".equals(UIManager.getLookAndFeel()
            .getID());
    if (isNimbusLnF)
    {
      fBasicObject = new VNimbusTextField(this);
    } else
    {
      fBasicObject = new VTextField(this);
    }
    // fBackground is the color restored when fading is switched or the field becomes editable
    // again.
    fBackground = fBasicObject.getBackground(); // store the initial background
    // the icons first: the prompt asks for the icon panels when it is placed
    fIconsHandler.init(fBasicObject, isNimbusLnF);
    fPromptText.init(fBasicObject, isNimbusLnF);

    // The icon areas depend on the field's size, so they are recomputed on every resize.
    fBasicObject.addComponentListener(new ComponentAdapter()
    {

      @Override
      public void componentResized (ComponentEvent e)
      {
        updateIconAreas();
      }

    });

    return fBasicObject;
  }

  /**
   * set the padding value of the icons
   *
   * @param extraPadding extra value to the filed's height
   */
  public void setIconPadding (int extraPadding)
  {
    fIconsHandler.setIconPadding(extraPadding);
    updateIconAreas();
  }

  /**
   * @return the padding value of the icons
   */
  public int getIconPadding ()
  {
    if (fIconsHandler != null)
    {
      return fIconsHandler.getIconPadding();
    }
    return 0;
  }

  public void setBackground (Color background)
  {
    // While fading is active and the field is read-only, it shows its parent's background. The new
    // color is only remembered then and is applied once the field becomes editable.
    if (!isFade() || fBasicObject.isEditable())
    {
      fBasicObject.setBackground(background);
    }
    fBackground = background;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setForeground (Color foreground)
  {
    fBasicObject.setForeground(foreground);
    if (fPromptText != null)
    {
      fPromptText.updatePrompTextColor();
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setText (String text)
  {
    super.setText(text);
    if (fPromptText != null)
    {
      fPromptText.updatePromptVisibility();
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setEnabled (boolean enabled)
  {
    fBasicObject.setEnabled(enabled);

    // Icons are visible only when the field is both editable and enabled. setEditable applies the
    // same rule.
    boolean iconVisible = fBasicObject.isEditable() && enabled;
    if (fIconsHandler != null)
    {
      fIconsHandler.setIconsVisible(iconVisible);
      updateIconAreas();
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setEditable (boolean editMode)
  {
    fBasicObject.setEditable(editMode);
    if (editMode)
    {
      // Becoming editable fades the border in and, when fading, brings back the stored background.
      fadeBorderIn();
      if (isFade())
      {
        fBasicObject.setBackground(fBackground);
      }
    } else
    {
      fadeBorderOut();
      // Without a parent yet, the background is left as it is.
      if (isFade() && fBasicObject.getParent() != null)
      {
        Color parentBg = fBasicObject.getParent().getBackground();
        if (parentBg instanceof UIResource)
        {
          // The copy is a plain Color rather than a UIResource. Swing replaces UIResource-valued
          // properties when the look and feel updates the component, which would drop the parent's
          // color.
          parentBg = new Color(parentBg.getRed(), parentBg.getGreen(), parentBg.getBlue(), parentBg.getAlpha());
        }
        fBasicObject.setBackground(parentBg);
      }
    }

    boolean iconVisible = editMode && this.isEnabled();
    if (fIconsHandler != null)
    {
      fIconsHandler.setIconsVisible(iconVisible);
      updateIconAreas();
    }

  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setFont (Font font)
  {
    super.setFont(font);
    if (fPromptText != null)
    {
      fPromptText.updatePrompTextFont();
    }
  }

  public void setDuration (int duration)
  {
    fDuration = duration;
  }

  /**
   * set the fading environment
   *
   * @param fade true for enable fading, false to disable it
   */
  public void setFade (boolean fade)
  {
    fFade = fade;
    // The stored background is restored whether fading is turned on or off.
    fBasicObject.setBackground(fBackground);
    fBasicObject.setBorder(fBasicObject.getBorder()); // force color of the border to be restored
  }

  /**
   * @return the fading status
   */
  public boolean isFade ()
  {
    // Fading is never active under this look and feel, even when fFade is set.
    boolean isAlbeVanLnF = UIManager.getLookAndFeel()
            .getClass()
            .getName()
            .equals("ch.albevan.plaf.AlbeVanStandardLookAndFeel");
    return fFade && !isAlbeVanLnF;
  }

  /**
   * set the prompt text
   *
   * @param text the text to set
   */
  public void setPromptText (String text)
  {
    if (fPromptText != null)
    {
      fPromptText.setPromptText(text);
    }
  }

  /**
   * set the prompt text font
   *
   * @param font the font to set
   */
  public void setPromptTextFont (Font font)
  {
    if (fPromptText != null)
    {
      fPromptText.setPromptTextFont(font);
    }
  }

  /**
   * set the prompt text color
   *
   * @param textColor the color to set
   */
  public void setPromptTextColor (Color textColor)
  {
    if (fPromptText != null)
    {
      fPromptText.setPromptTextColor(textColor);
    }
  }

  /**
   * set the Label to use as leading icon
   *
   * @param uiLabel the label to use as a leading icon
   */
  public void setLeadingIcon (UIVLabel uiLabel)
  {
    if (uiLabel != null)
    {
      // The label's basic label must be a ScalableLabel. A null label is ignored, so use
      // removeLeadingIcon to clear the icon.
      fIconsHandler.setLeadingIcon((ScalableLabel) uiLabel.getBasicLabel());
      updateIconAreas();
    }
  }

  /**
   * define the tooltip text of the Leading icon
   *
   * @param toolTip the tool tip text
   */
  public void setLeadingIconTooltip (String toolTip)
  {
    fIconsHandler.setLeadingIconTooltip(toolTip);
  }

  /**
   * set the icon to use when the mouse is over (onMouseOver) the leading icon
   *
   * @param uiIcon the mouse over icon
   */
  public void setLeadingIconMouseOver (UIIcon uiIcon)
  {
    // A null icon is passed on as null.
    fIconsHandler.setLeadingIconMouseOver(uiIcon == null ? null : uiIcon.getBasicIcon());
  }

  /**
   * remove/clear the leading icon of the current object
   */
  public void removeLeadingIcon ()
  {
    fIconsHandler.removeLeadingIcon();
    updateIconAreas();
  }

  private void updateIconAreas ()
  {
    ((IVTextField) fBasicObject).updateIconAreas();
  }

  /**
   * set the Label to use as trailing icon
   *
   * @param uiLabel the label to use as a trailing icon
   */
  public void setTrailingIcon (UILabel uiLabel)
  {
    if (uiLabel != null)
    {
      // The label's basic label must be a ScalableLabel. A null label is ignored, so use
      // removeTrailingIcon to clear the icon.
      fIconsHandler.setTrailingIcon((ScalableLabel) uiLabel.getBasicLabel());
      updateIconAreas();
    }

  }

  /**
   * define the tooltip text of the trailing icon
   *
   * @param toolTip the tool tip text
   */
  public void setTrailingIconTooltip (String toolTip)
  {
    fIconsHandler.setTrailingIconTooltip(toolTip);
  }

  /**
   * set the icon to use when the mouse is over (onMouseOver) the trailing icon
   *
   * @param uiIcon the mouse over icon
   */
  public void setTrailingIconMouseOver (UIIcon uiIcon)
  {
    fIconsHandler.setTrailingIconMouseOver(uiIcon == null ? null : uiIcon.getBasicIcon());
  }

  /**
   * define the visibility mode of the trailing icon
   *
   * @param mode true to set the icon visible, false otherwise
   */
  public void setTrailingIconVisible (boolean mode)
  {
    fIconsHandler.setTrailingIconVisible(mode);
    updateIconAreas();
  }

  /**
   * remove/clear the trailing icon of the current object
   */
  public void removeTrailingIcon ()
  {
    fIconsHandler.removeTrailingIcon();
    updateIconAreas();
  }

  /**
   * get the prompt object of the current instance of textfield
   *
   * @return the TextPrompt object
   */
  public TextPrompt getPrompt ()
  {
    return fPromptText;
  }

  /**
   * Get the LeadingTrailingIconHandler object
   *
   * @return LeadingTrailingIconHandler object
   * @see LeadingTrailingIconHandler
   */
  public LeadingTrailingIconHandler getIconsHandler ()
  {
    return fIconsHandler;
  }

  private void fadeBorderIn ()
  {
    // The border fades only when fading is enabled and it is a FadingBorder. The duration is set
    // again each time, so setDuration takes effect on the next transition.
    if (isFade() && fBasicObject.getBorder() instanceof FadingBorder)
    {
      FadingBorder fadingBorder = (FadingBorder) fBasicObject.getBorder();
      if (fadingBorder != null)
      {
        fadingBorder.setAnimationDuration(fDuration);
        fadingBorder.fadeIn();
      }
    }
  }

  private void fadeBorderOut ()
  {
    if (isFade() && fBasicObject.getBorder() instanceof FadingBorder)
    {
      FadingBorder fadingBorder = (FadingBorder) fBasicObject.getBorder();
      if (fadingBorder != null)
      {
        fadingBorder.setAnimationDuration(fDuration);
        fadingBorder.fadeOut();
      }
    }
  }
}
