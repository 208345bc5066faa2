/*
 * A text area that, when fading is on, wraps its border in a FadingBorder and animates it when
 * editability changes. On going read-only it remembers its editable background and shows the
 * parent's background. On becoming editable again it restores the remembered color. setFade(false)
 * restores that color and fades the border back in.
 */
package ch.veltavan.ulc.vwidget.client;

import ch.veltavan.ulc.vwidget.client.border.FadingBorder;

import com.solvozo.base.client.UITextArea;

import java.awt.Color;

import javax.swing.UIManager;
import javax.swing.border.Border;

public class VTextArea extends UITextArea.BasicTextArea
{
  /**
   * Animation duration passed to the FadingBorder on each setEditable call; it stays 0 until
   * setDuration is used.
   */
  private int fDuration = 0;
  private Color fBackGroundColor = UIManager.getColor("TextArea.background");
  private boolean fFade;
  private Color fParentBg;

  public VTextArea(UITextArea uiTextArea)
  {
    super(uiTextArea);
  }

  @Override
  public void setEditable(boolean pIsEdit)
  {
    final Border border = getBorder();
    if (border != null && fFade)
    {
      FadingBorder fader;
      if (border instanceof FadingBorder)
      {
        fader = (FadingBorder) border;
      }
      else
      {
        fader = new FadingBorder(border);
        setBorder(fader);
      }
      fader.setAnimationDuration(fDuration);

      if (pIsEdit == false)
      {
        // The background is saved only on the editable-to-read-only step. On a repeated false it
        // already shows the parent color, which would otherwise overwrite the saved one.
        if (isEditable())
        {
          fBackGroundColor = getBackground();
        }
        fader.fadeOut();
        if(fParentBg!=null)
        {
          setBackground(fParentBg);          
        }
      }
      else
      {
        fader.fadeIn();
        setBackground(fBackGroundColor);
      }
    }
    // Called last so that isEditable() above still reports the previous state.
    super.setEditable(pIsEdit);
  }

  @SuppressWarnings("javadoc")
  public void setDuration(int pDuration)
  {
    fDuration = pDuration;
  }

  @SuppressWarnings("javadoc")
  public void setBackground(int pR, int pG, int pB)
  {
    // While faded and read-only, the color is only stored and appears once the area becomes
    // editable again.
    if (fFade && !isEditable())
    {
      fBackGroundColor = new Color(pR, pG, pB);
    }
    else
    {
      super.setBackground(new Color(pR, pG, pB));
      fBackGroundColor = getBackground();
    }
  }

  @SuppressWarnings("javadoc")
  public void setFade(boolean pFade)
  {
    fFade = pFade;
    if (fFade == false)
    {
      setBackground(fBackGroundColor);
      Border border = getBorder();
      if (border instanceof FadingBorder)
      {
        ((FadingBorder) border).fadeIn();
      }
      else
      {
        border = new FadingBorder(border);
        setBorder(border);
      }
    }
  }

  @SuppressWarnings("javadoc")
  public void setParentBackground(int pR, int pG, int pB)
  {
    fParentBg = new Color(pR, pG, pB);
  }
}
