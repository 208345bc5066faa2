/*
 * Provides the text field of a style attribute, with a toolbar button that opens the style dialog
 * on the current element. createSmartButtons builds the one StyleSmartButton, and
 * setElementContext later registers the current element with it, so createSmartButtons must have
 * run first or fSmartButton is still null. When the button is pressed, browse gets the element's
 * style declaration for the attribute and lets the dialog edit it through a property context. On
 * an accepted change it applies the edit with a command and returns the attribute text the element
 * then holds.
 */
package ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.css;

import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.BrowserResult;
import ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.AbstractSmartButtonDialogField;
import ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.smartbutton.SmartButton;
import ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.smartbutton.SmartButtonGroup;
import ch.veltavan.ivy.designer.webeditor.editors.properties.command.ChangeStyleCommand;
import ch.veltavan.ivy.designer.webeditor.helpers.ImageHelper;

import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.window.Window;
import org.eclipse.jst.pagedesigner.editors.properties.IPropertyPageDescriptor;
import org.eclipse.jst.pagedesigner.properties.attrgroup.IElementContextable;
import org.eclipse.jst.pagedesigner.properties.celleditors.CSSStyleDeclarationFactory;
import org.eclipse.jst.pagedesigner.ui.dialogs.StyleDialog;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.wst.css.core.internal.provisional.document.ICSSStyleDeclaration;
import org.eclipse.wst.css.core.internal.util.declaration.CSSPropertyContext;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.w3c.dom.Element;

/**
 * Text field of a style attribute with a button that edits the style through the style dialog,
 * like {@link CSSDialogCellEditor} in the attribute table.
 */
@SuppressWarnings("restriction")
public class StyleButtonDialogField extends AbstractSmartButtonDialogField implements IElementContextable
{
  /**
   * Kept so that the button edits this same attribute of each registered element.
   */
  private final String fAttributeName;
  private StyleSmartButton fSmartButton;

  public StyleButtonDialogField(IPropertyPageDescriptor attribute)
  {
    super(attribute);
    fAttributeName = attribute.getAttributeName();
  }

  @Override
  protected void createSmartButtons(SmartButtonGroup smartButtonGroup)
  {
    fSmartButton = new StyleSmartButton(this, smartButtonGroup, fAttributeName);
  }

  @Override
  public void setElementContext(IDOMNode ancestor, IDOMElement element)
  {
    // Only the element is registered; the ancestor node is not used here.
    fSmartButton.register(element);
  }

  private static class StyleSmartButton extends SmartButton
  {
    private final String attributeName;

    StyleSmartButton(AbstractSmartButtonDialogField dialogField, ToolBar toolBar, String attributeName)
    {
      super(dialogField, toolBar);
      this.attributeName = attributeName;
      setImage(ImageHelper.getDialogIcon(getParent().getDisplay()));
      setToolTipText("Edit style...");
    }

    /**
     * After OK with changes the style is written to the element; the field gets the element's new
     * style text.
     */
    @Override
    protected BrowserResult browse(Element element)
    {
      IDOMElement domElement = (IDOMElement) element;
      ICSSStyleDeclaration styleDeclaration = CSSStyleDeclarationFactory.getInstance().getStyleDeclaration(domElement,
              attributeName);
      CSSPropertyContext context = new CSSPropertyContext(styleDeclaration);
      StyleDialog dialog = new StyleDialog(getShell(), new PreferenceManager(), domElement, context);
      // Cancel and OK without any modification both give CANCEL with no value, so nothing is
      // written and the field keeps its text.
      if (dialog.open() != Window.OK || !context.isModified())
      {
        return new BrowserResult(Window.CANCEL, null);
      }
      // The new text is read back from the element, not the context, so the field shows what the
      // command actually stored.
      new ChangeStyleCommand(domElement, attributeName, context).execute();
      String style = domElement.getAttribute(attributeName);
      // A missing attribute becomes an empty string, so the field never gets null on OK.
      return new BrowserResult(Window.OK, style == null ? "" : style);
    }
  }
}
