/*
 * Text field that ties a document listener to its UI component and, whenever a border is set,
 * wraps it with margins computed from the component's icon padding and icon handler. setBorder is
 * the hub: it customizes and installs the border, then, once the constructor has stored the UI
 * component, updates icon areas and prompt visibility. updateIconAreas reruns that path with the
 * current border.
 */
package ch.veltavan.ulc.vwidget.client;

import ch.veltavan.ulc.vwidget.client.border.VTextFieldBorderUtil;
import ch.veltavan.ulc.vwidget.client.common.LeadingTrailingIconHandler;
import ch.veltavan.ulc.vwidget.client.common.TextFieldDocumentListener;

import com.solvozo.base.client.UITextField;

import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.text.Document;

public class VNimbusTextField extends UITextField.BasicTextField implements IVTextField
{
  private UIVTextField fUIComponent;

  public VNimbusTextField(UIVTextField ui)
  {
    super(ui);
    fUIComponent = ui;
    getDocument().addDocumentListener(new TextFieldDocumentListener(fUIComponent));
  }

  public void updateIconAreas()
  {
    // Passing the installed border back through setBorder runs customize on it again and refreshes
    // the icon areas and the prompt.
    setBorder(getBorder());
  }

  @Override
  public void setDocument(Document doc)
  {
    super.setDocument(doc);
    // A listener is added for each document set here; the one installed during construction gets
    // its listener in the constructor, once the UI component is known.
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
    if (fUIComponent == null)
    {
      return; // this method is called before the constructor finishes
    }
    if (fUIComponent.getIconsHandler() != null)
    {
      // Insets come from the customized border just installed, not from the argument.
      Insets outsideInsets = VTextFieldBorderUtil.getOutsideBorderInsets(getBorder(), this);
      fUIComponent.getIconsHandler().updateIconAreas(outsideInsets);
    }
    if (fUIComponent.getPrompt() != null)
    {
      fUIComponent.getPrompt().updatePromptVisibility();
    }
    repaint();
  }

  public JPanel getLeadingPanel()
  {
    // Both panel getters expect the UI component to have an icons handler.
    return fUIComponent.getIconsHandler().getLeadingPanel();
  }

  public JPanel getTrailingPanel()
  {
    return fUIComponent.getIconsHandler().getTrailingPanel();
  }

  @Override
  public UIVTextField getUIComponent()
  {
    return fUIComponent;
  }

  private Border customize(Border border)
  {
    int extraSpace = 0;
    boolean isFade = false;
    LeadingTrailingIconHandler iconsHandler = null;
    // While the super constructor runs, the UI component is still null, so padding stays 0, fade
    // false and no icon margins apply.
    if (fUIComponent != null)
    {
      extraSpace = fUIComponent.getIconPadding();
      isFade = fUIComponent.isFade();
      iconsHandler = fUIComponent.getIconsHandler();
    }
    Insets outsideBorderInsets = VTextFieldBorderUtil.getOutsideBorderInsets(border, this);
    int side = getHeight() - outsideBorderInsets.top - outsideBorderInsets.bottom;
    // Indent is side when padding is at least 3, else side + 3 - padding: height 24 with insets 2
    // and 2 gives side 20; padding 5 gives 20, padding 0 gives 23.
    int indent = side - extraSpace + Math.max(extraSpace, 3);
    Insets margin = new Insets(0, 0, 0, 0);
    boolean isIconsVisible = false;
    if (iconsHandler != null)
    {
      margin = iconsHandler.calculateIconBounds(indent);
      isIconsVisible = iconsHandler.isLeadingOrTrailingIconVisible();
    }
    return VTextFieldBorderUtil.customizeBorder(border, margin, isFade, isIconsVisible);
  }
}
