/*
 * Draws a placeholder text inside a text field, using a half-transparent label added as the
 * field's child. It shows only while the field is empty, unfocused, editable and enabled, and it
 * re-checks this on each focus change. Outside Nimbus it also leaves room for the field's leading
 * and trailing icon panels. Font and color follow the field unless they are set explicitly.
 */
package ch.veltavan.ulc.vwidget.client.common;

import ch.veltavan.ulc.vwidget.client.IVTextField;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class TextPrompt extends JLabel implements FocusListener
{

  private static final long serialVersionUID = -7835607392594057646L;
  /**
   * Alpha applied to the prompt's foreground, about half opacity on the 0–255 scale.
   */
  private static final int DEFAULT_ALPHA = 127;

  /**
   * Non-null once set explicitly; the update methods then keep these instead of copying the
   * field's style.
   */
  private Color fPromptTextColor;
  private Font fPromptTextFont;
  private JTextField fComponent;
  private boolean fIsNimbusLnF;

  public TextPrompt()
  {
    // do nothing
  }

  public void init(JTextField basicObject, boolean isNimbusLnF)
  {
    // The field must implement IVTextField, because the visibility check casts it; the label is
    // added to the field so it is drawn inside it.
    this.fComponent = basicObject;
    this.fIsNimbusLnF = isNimbusLnF;
    this.fComponent.addFocusListener(this);

    this.setHorizontalAlignment(SwingConstants.LEADING);
    this.fComponent.add(this);

    updatePromptVisibility();
    resetPromtextStyle();
  }

  public void resetPromtextStyle()
  {
    setFont(fComponent.getFont());
    setForeground(fComponent.getForeground());
    changeAlphaToDefault();
  }

  public void setPromptText(String text)
  {
    this.setText(text);
  }

  public void setPromptTextFont(Font promptFont)
  {
    this.fPromptTextFont = promptFont;
    super.setFont(promptFont);
    changeAlphaToDefault();
  }

  public void setPromptTextColor(Color foreground)
  {
    this.fPromptTextColor = foreground;
    super.setForeground(foreground);
    changeAlphaToDefault();
  }

  public void changeAlphaToDefault()
  {
    changeAlpha(DEFAULT_ALPHA);
  }

  private void changeAlpha(int alpha)
  {
    int customAlpha = alpha;
    // Clamped to 0–255, so 300 becomes 255 and -5 becomes 0, because Color rejects values outside
    // that range.
    customAlpha = customAlpha > 255 ? 255 : customAlpha < 0 ? 0 : customAlpha;
    Color foreground = this.getForeground();
    if (foreground == null)
    {
      return;
    }
    int red = foreground.getRed();
    int green = foreground.getGreen();
    int blue = foreground.getBlue();

    // Keeps the RGB values and replaces only the alpha; for example, black becomes (0,0,0,127).
    Color withAlpha = new Color(red, green, blue, customAlpha);
    super.setForeground(withAlpha);
  }

  public void updatePromptVisibility()
  {
    IVTextField ivTextField = (IVTextField)fComponent;
    // A faded read-only field or a disabled field never shows the prompt, and the method returns
    // before any resizing.
    if (((ivTextField.getUIComponent().isFade() && !fComponent.isEditable())) || !fComponent.isEnabled())
    {
      this.setVisible(false);
      return;
    }

    Insets borderInsets = fComponent.getInsets();
    if (fIsNimbusLnF)
    {
      this.setSize(fComponent.getWidth() - borderInsets.left - borderInsets.right, fComponent.getHeight() - borderInsets.top - borderInsets.bottom);
      this.setLocation(borderInsets.left, borderInsets.top);
    }
    else
    {
      // Example: a width of 200, side insets of 2 each and both icon panels 23 wide give a width
      // of 150 at x = 25.
      this.setSize(fComponent.getWidth() - borderInsets.left - borderInsets.right - ivTextField.getLeadingPanel().getWidth() - ivTextField.getTrailingPanel().getWidth(),
                   fComponent.getHeight() - borderInsets.top - borderInsets.bottom);
      this.setLocation(borderInsets.left + ivTextField.getLeadingPanel().getWidth(), borderInsets.top);
      
    }

    // Any text in the field hides the prompt.
    if (!fComponent.getText().isEmpty())
    {
      this.setVisible(false);
      return;
    }

    if (!fComponent.hasFocus() && fComponent.isEditable() && fComponent.isEnabled())
    {
      this.setVisible(true);
    }
    else
    {
      this.setVisible(false);
    }

    changeAlphaToDefault();
  }

  @Override
  public void focusGained(FocusEvent e)
  {
    updatePromptVisibility();
  }

  @Override
  public void focusLost(FocusEvent e)
  {
    updatePromptVisibility();
  }

  public void updatePrompTextFont()
  {
    // Resets only when no explicit prompt font was set; the reset also copies the field's
    // foreground.
    if (this.fPromptTextFont == null)
    {
      resetPromtextStyle();
    }
  }

  public void updatePrompTextColor()
  {
    // Copies the field's color and reapplies the default alpha only when no explicit prompt color
    // was set.
    if (this.fPromptTextColor == null)
    {
      setForeground(fComponent.getForeground());
      changeAlphaToDefault();
    }
  }
}
