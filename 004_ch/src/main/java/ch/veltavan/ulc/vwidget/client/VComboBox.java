/*
 * Combo box that, when fading is on, switches between an editing look and a read-only look that
 * blends into its parent. setMode drives the switch: it moves the border onto the combo, wraps it
 * in a FadingBorder and fades it in or out, swaps the background between the stored colour and the
 * parent colour, and shows or hides the arrow button. paintComponent reads the fSelected flag that
 * setMode sets to size the arrow button. init must run before the other methods, because they use
 * the editor and arrow button it captures.
 */
package ch.veltavan.ulc.vwidget.client;

import ch.veltavan.ulc.vwidget.client.border.FadingBorder;

import com.solvozo.base.client.UIComboBox;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.border.Border;

public class VComboBox extends UIComboBox.BasicComboBox
{
  private Color backgroundColor;

  private boolean fSelected = true;
  private boolean editable;
  private boolean fFade;
  private int fDuration = 0;

  private JButton coloredArrowsButton = null;
  /**
   * A value of -1 means the arrow button's real size has not been recorded yet; the first faded
   * paint stores it, so a later shrink to 0x0 can be undone.
   */
  private int iconWidth = -1; 
  private int iconHeight = -1; 
  private JTextField fEditor;
  private Color parentBg;
  
  public VComboBox(UIComboBox uiComboBox)
  {
    uiComboBox.super();
    init();
  }
  
  public final void init()
  {
    // The cast requires the editor component to be a JTextField; any other editor throws
    // ClassCastException here.
    fEditor = (JTextField)(getEditor().getEditorComponent());
    backgroundColor = getBackground();
    getArrowsButton();
  }

  private void getArrowsButton()
  {
    Component[] comp = getComponents();
    // If the combo has several JButton children, the last one found becomes the arrow button.
    for (int i = 0; i < comp.length; i++)
    {
      if (comp[i] instanceof JButton)
      {
        coloredArrowsButton = (JButton)comp[i];
      }
    }
  }
  
  @Override
  protected void paintComponent(Graphics g)
  {
    if(fFade)
    {
      // The size is captured before any setSize(0, 0), so the stored size is the button's real
      // one.
      if (iconWidth == -1)
      {
        iconWidth = coloredArrowsButton.getWidth();
        iconHeight = coloredArrowsButton.getHeight();
      }
      if (fSelected)
      {
        coloredArrowsButton.setSize(iconWidth, iconHeight);
      }
      else
      {
        coloredArrowsButton.setSize(0, 0);
      }
    }
    super.paintComponent(g);
  }

  public void setMode(boolean editMode)
  {
    Border border = fEditor.getBorder();
    if (border == null)
    {
      border = getBorder();
    }
    if (border != null && fFade)
    {
      fSelected = editMode;
      setBorder(border);
      
      // The border read from the editor, or from the combo, now sits on the combo and the editor's
      // own border is cleared, so it is drawn only once.
      setEditable(true);
      fEditor.setBorder(null);
      
      if(!(border instanceof FadingBorder))
      {
        border = new FadingBorder(border);
        setBorder(border);
      }
      FadingBorder fadingBorder = (FadingBorder)border;
      fadingBorder.setAnimationDuration(fDuration);
      
      if (!editMode)
      {
        // With no selection, the editor's current background is kept as the colour to restore on
        // fade-in, since the editor is about to take the parent colour.
        if (getSelectedIndex() < 0)
        {
          backgroundColor = fEditor.getBackground();
        }
        fadingBorder.fadeOut();
        
        setBackground(parentBg);
        fEditor.setBackground(parentBg);
        fEditor.setEditable(false);
        coloredArrowsButton.setVisible(false);
        // Every mouse listener on the combo is removed, so clicks no longer reach its handlers in
        // read-only mode.
        for (MouseListener m : getMouseListeners())
        {
          removeMouseListener(m);
        }
      }
      else
      {
        fadingBorder.fadeIn();
        
        fEditor.setBackground(backgroundColor);
        setBackground(backgroundColor);
        fEditor.setEditable(editable);
        coloredArrowsButton.setVisible(true);
      }
    }
    repaint();
  }
  
  public void setBackground(int r, int g, int b)
  {
    // While faded out, the colour is only stored so the parent colour stays visible; the next
    // setMode(true) applies it.
    if(fFade && !fSelected)
    {
      backgroundColor = new Color(r, g, b);
    }
    else
    {
      super.setBackground(new Color(r, g, b));
      fEditor.setBackground(new Color(r, g, b));
      backgroundColor = getBackground();
    }
  }
  
  public void setParentBackground(Color color)
  {
    parentBg = color;
  }

  public void setEditorEditable(boolean editableMode)
  {
    editable = editableMode;
    fEditor.setEditable(editableMode);
  }
  
  public void setEditorBorder(Border border)
  {
    if(getEditor() != null)
    {
      fEditor.setBorder(border);
    }
  }

  public void setSelected(boolean selected)
  {
    fSelected = selected;
  }
  
  public boolean isSelected()
  {
    return fSelected;
  }
  
  public boolean isFade()
  {
    return fFade;
  }

  public void setFade(boolean fade)
  {
    fFade = fade;
  }
  
  public void setDuration(int duration)
  {
    fDuration = duration;
  }
}
