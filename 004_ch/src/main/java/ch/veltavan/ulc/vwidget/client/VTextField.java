/*
 * Extends JYTextField to work with a UIVTextField. It attaches a document listener to each
 * document, shapes every incoming border, and keeps leading/trailing icon areas and a prompt label
 * in step with layout changes. setBorder routes borders through customize: a JYTextField
 * MarginBorder is refused, and borders are wrapped in or unwrapped from a FadingBorder depending
 * on the UI component's fade flag. For SynthBorder borders, the insets include the text margin.
 * After every property change, stray JLabel children are removed and the prompt visibility is
 * refreshed. Template instances skip invalidation.
 */
package ch.veltavan.ulc.vwidget.client;

import ch.veltavan.ulc.vwidget.client.border.FadingBorder;
import ch.veltavan.ulc.vwidget.client.common.LeadingTrailingIconHandler;
import ch.veltavan.ulc.vwidget.client.common.TextFieldDocumentListener;
import ch.veltavan.ulc.vwidget.client.common.TextPrompt;

import com.solvozo.base.client.IComponentTemplate;
import com.solvozo.base.client.dnd.DnDUtilities;

import de.javasoft.plaf.synthetica.SyntheticaLookAndFeel;
import de.javasoft.swing.JYTextField;

import java.awt.Component;
import java.awt.Insets;
import java.awt.Point;
import java.awt.dnd.Autoscroll;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.text.Document;

public class VTextField extends JYTextField implements IVTextField, Autoscroll, IComponentTemplate
{
  private boolean fIsTemplate;
  private final UIVTextField fUIComponent;
  private TextPrompt fPromptText;
  private LeadingTrailingIconHandler fIconsHandler;

  public VTextField(UIVTextField ui)
  {
    fUIComponent = ui;
    getDocument().addDocumentListener(new TextFieldDocumentListener(fUIComponent));
    // The prompt and icon handler are fetched from the UI component once and cached for the
    // field's lifetime.
    fPromptText = fUIComponent.getPrompt();
    fIconsHandler = fUIComponent.getIconsHandler();
  }

  @Override
  public void updateIconAreas()
  {
    if (fIconsHandler != null)
    {
      fIconsHandler.updateIconAreas(getInsets());
    }
    updatePromptVisibility();
  }

  @Override
  public void setDocument(Document doc)
  {
    super.setDocument(doc);
    // A listener is added to every document set here; the one installed during construction
    // gets its listener in the constructor, once the UI component is known.
    if (fUIComponent != null)
    {
      getDocument().addDocumentListener(new TextFieldDocumentListener(fUIComponent));
    }
  }

  @Override
  public void setBorder(Border border)
  {
    Border customizedBorder = customize(border);
    super.setBorder(customizedBorder);
    updateIconAreas();
    repaint();
  }

  @Override
  public void setOpaque(boolean opaque)
  {
    // Under Synthetica with fading on, the field is made opaque whatever value is passed.
    if (UIManager.getLookAndFeel() instanceof SyntheticaLookAndFeel && isFading())
    {
      super.setOpaque(true);
    }
    else
    {
      super.setOpaque(opaque);
    }
  }

  @Override
  public Insets getInsets()
  {
    // The margin is added only when the border is a SynthBorder, directly or inside a
    // FadingBorder. For example, border insets 2,2,2,2 and a margin of 1,3,1,3 give 3,5,3,5.
    Insets insets = super.getInsets();

    Insets margin = getMargin();
    Border border = getBorder();
    if (margin != null && border != null)
    {
      if (containSynthBorder(border))
      {
        addMarginToInsets(insets, margin);
      }
    }
    return insets;
  }

  @Override
  public Insets getInsets(Insets pInsets)
  {
    // Applies the same rule as getInsets() to the Insets object the superclass fills and returns.
    Insets insets = super.getInsets(pInsets);

    Insets margin = getMargin();
    Border border = getBorder();
    if (margin != null && border != null)
    {
      if (containSynthBorder(border))
      {
        addMarginToInsets(insets, margin);
      }
    }
    return insets;
  }

  @Override
  public void firePropertyChange(String pPropertyName, Object pOldValue, Object pNewValue)
  {
    // After every property change, JLabel children other than this field's own prompt are removed
    // and the prompt visibility is refreshed.
    super.firePropertyChange(pPropertyName, pOldValue, pNewValue);
    removeJYPromptText();
  }

  public void setIsTemplate(boolean isTemplate)
  {
    fIsTemplate = isTemplate;
  }

  public boolean isTemplate()
  {
    return fIsTemplate;
  }

  @Override
  public void autoscroll(Point cursorLocation)
  {
    DnDUtilities.autoscroll(cursorLocation, this);
  }

  @Override
  public Insets getAutoscrollInsets()
  {
    return DnDUtilities.getAutoscrollInsets(this);
  }

  @Override
  public void invalidate()
  {
    // Template instances never invalidate, so changes to them do not mark the layout for
    // revalidation.
    if (!isTemplate())
    {
      super.invalidate();
    }
  }

  @Override
  public UIVTextField getUIComponent()
  {
    return fUIComponent;
  }

  @Override
  public JPanel getLeadingPanel()
  {
    // Reads the handler from the UI component on each call rather than using the cached
    // fIconsHandler.
    return fUIComponent.getIconsHandler().getLeadingPanel();
  }

  @Override
  public JPanel getTrailingPanel()
  {
    return fUIComponent.getIconsHandler().getTrailingPanel();
  }

  private boolean isFading()
  {
    return fUIComponent == null ? false : fUIComponent.isFade();
  }

  private void addMarginToInsets(Insets insets, Insets margin)
  {
    insets.top += margin.top;
    insets.left += margin.left;
    insets.right += margin.right;
    insets.bottom += margin.bottom;
  }

  /**
   * Picks the border to install. A JYTextField MarginBorder is refused and the current border
   * kept. With fading on, the new border ends up inside a FadingBorder, reusing the current one
   * when it already is one. With fading off, a FadingBorder is unwrapped to its inner border.
   */
  private Border customize(Border border)
  {
    Border currentBorder = getBorder();
    String borderClassName = "";
    if (border != null)
    {
      borderClassName = border.getClass().getName();
    }
    boolean isMarginBorder = "de.javasoft.swing.JYTextField$MarginBorder".equals(borderClassName);
    if (isMarginBorder)
    {
      return currentBorder;
    }
    if (isFading())
    {
      if(isInstanceOfFadingBorder(border))
      {
        return border;
      }
      if(isInstanceOfFadingBorder(currentBorder))
      {
        ((FadingBorder)currentBorder).setFadedBorder(border);
        return currentBorder;
      }
      else
      {
        return new FadingBorder(border);
      }
    }
    else
    {
      if (isInstanceOfFadingBorder(border))
      {
        return getFadedBorder(border);
      }
    }
    return border;
  }

  private boolean isInstanceOfFadingBorder(Border border)
  {
    return border instanceof FadingBorder;
  }
  
  private boolean containSynthBorder(Border border)
  {
    String synthBorderClassName = "javax.swing.plaf.synth.SynthBorder";
    // Class names are compared exactly, so subclasses of SynthBorder do not count. The inner
    // border of a FadingBorder is checked as well.
    boolean contain = border.getClass().getName().equals(synthBorderClassName);
    if (isInstanceOfFadingBorder(border) && getFadedBorder(border) != null)
    {
      String fadingBorderClassName = getFadedBorder(border).getClass().getName();
      contain |= fadingBorderClassName.equals(synthBorderClassName);
    }
    return contain;
  }

  private Border getFadedBorder(Border border)
  {
    return ((FadingBorder) border).getFadedBorder();
  }

  private void removeJYPromptText()
  {
    // getComponents returns an array, so removing children while looping does not disturb the
    // loop.
    for (Component component : super.getComponents())
    {
      if (component instanceof JLabel && !component.equals(fPromptText))
      {
        remove(component);
      }
    }
    updatePromptVisibility();
  }

  private void updatePromptVisibility()
  {
    if (fPromptText != null)
    {
      fPromptText.updatePromptVisibility();
    }
  }
}
