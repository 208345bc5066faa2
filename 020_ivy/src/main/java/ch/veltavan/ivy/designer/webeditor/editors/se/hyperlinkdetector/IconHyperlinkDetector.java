/*
 * Offers a Ctrl-click hyperlink on the icon attribute value of a PrimeFaces button in the .xhtml
 * source editor, which opens the icon browser and writes the chosen icon back to the element.
 * detectHyperlinks first rules out editors with FX support and non-.xhtml files, then finds the
 * DOM node and text region under the cursor. createHyperlink turns the attribute's value region
 * into an absolute document range without its quotes. The inner IconHyperLink holds that range
 * plus the host element, so open() can set or remove the icon attribute.
 */
package ch.veltavan.ivy.designer.webeditor.editors.se.hyperlinkdetector;

import ch.veltavan.ivy.designer.webeditor.editors.WebEditor;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.icon.IconBrowser;
import ch.veltavan.ivy.designer.webeditor.editors.se.helpers.TextRegionUtil;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.helper.PrimefacesHelper;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.hyperlink.AbstractHyperlinkDetector;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocumentRegion;
import org.eclipse.wst.sse.core.internal.provisional.text.ITextRegion;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class is used to detect the hyperlink target of an icon attribute value e.g., to
 * underline the text (requires ctrl) and initiate the action when clicking on it.
 */
public class IconHyperlinkDetector extends AbstractHyperlinkDetector
{
  /**
   * Cached result of the .xhtml check: null means not yet computed, and once set it is reused for
   * the life of this detector instance.
   */
  private Boolean fDisabled = null;

  /**
   * Returns a single link only when the cursor is on the value of an "icon" attribute of a
   * p:button; every other case returns null, which tells the framework there is no link here.
   */
  @Override
  public IHyperlink[] detectHyperlinks(ITextViewer textViewer, IRegion selectedRegion,
          boolean canShowMultipleHyperlinks)
  {
    if (WebEditor.hasFxSupport())
    {
      return null;
    }
    if (isDisabled(textViewer))
    {
      return null;
    }
    if ((textViewer != null) && (selectedRegion != null))
    {
      IDocument document = textViewer.getDocument();
      int focusOffset = selectedRegion.getOffset();

      Node currentNode = TextRegionUtil.getCurrentNode(document, focusOffset);

      boolean isPButton = PrimefacesHelper.isPButton(currentNode);
      boolean isHoverOnIconValueRegion = TextRegionUtil.isHoverOnValueRegion(document,
              focusOffset, "icon");
      // Both checks are needed: the node test alone would also link other attributes of the
      // button, and the value test alone would link icon attributes on other tags.
      if (isPButton && isHoverOnIconValueRegion)
      {
        // The cast assumes the viewer's document is an SSE structured document.
        IStructuredDocument structuredDocument = (IStructuredDocument) document;
        IStructuredDocumentRegion element = structuredDocument.getRegionAtCharacterOffset(focusOffset);
        ITextRegion valueRegion = TextRegionUtil.getFocusingRegion(document, focusOffset);
        // The region's start offset is absolute in the document, while the value region's start is
        // relative to it, so createHyperlink adds the two.
        return new IHyperlink[] { createHyperlink(element.getStartOffset(), valueRegion, currentNode) };
      }
    }
    return null;
  }

  /**
   * @return true if we edit a file that is not a .xhtml file, otherwise false.
   */
  private boolean isDisabled(ITextViewer textViewer)
  {
    // The check runs once, against the first viewer passed in.
    if (fDisabled == null)
    {
      fDisabled = !isEditingXHTMLFile(textViewer);
    }
    return fDisabled.booleanValue();
  }

  /**
   * @param textViewer
   * @return true if active file is .xhtml, otherwise false.
   */
  private boolean isEditingXHTMLFile(ITextViewer textViewer)
  {
    if (textViewer == null)
    {
      return false;
    }
    IModelManager modelManager = StructuredModelManager.getModelManager();
    if (modelManager == null)
    {
      return false;
    }
    // getExistingModelForRead takes a read reference that must be released, which the finally
    // block does on every path after this point.
    IStructuredModel model = modelManager.getExistingModelForRead(textViewer.getDocument());
    if (model == null)
    {
      return false;
    }
    try
    {
      String baseLocation = model.getBaseLocation();
      // A model without a base location counts as not .xhtml, so the detector then stays disabled.
      return Optional.ofNullable(baseLocation)
              .map(location -> StringUtils.endsWithIgnoreCase(baseLocation, ".xhtml"))
              .orElse(false).booleanValue();
    }
    finally
    {
      model.releaseFromRead();
    }

  }

  /**
   * Creates a hyperlink covering the attribute value without its quotes.
   */
  private IHyperlink createHyperlink(int startElementOffset, ITextRegion valueRegion, Node node)
  {
    // Example: element start 100, value start 12 and text length 8 for "fa-x" with its quotes give
    // a link at 113 with length 6. This relies on the value being quoted on both sides.
    int startOffsetValueRegion = startElementOffset + valueRegion.getStart();
    int offsetWithoutQuote = startOffsetValueRegion + 1;
    int lengthOfValue = valueRegion.getTextLength() - 2;
    Region hyperLinkRegion = new Region(offsetWithoutQuote, lengthOfValue);
    return new IconHyperLink(hyperLinkRegion, (Element) node);
  }

  private class IconHyperLink implements IHyperlink
  {
    private Region fHyperLinkRegion;
    private String fIconValue;
    private Element fHostElement;

    public IconHyperLink(Region hyperLinkRegion, Element currentElement)
    {
      this.fHyperLinkRegion = hyperLinkRegion;
      this.fHostElement = currentElement;
      // The icon value is read once here, so the type label and the dialog's initial value reflect
      // the attribute at the time the link was detected.
      fIconValue = fHostElement.getAttribute("icon");
    }

    @Override
    public IRegion getHyperlinkRegion()
    {
      return fHyperLinkRegion;
    }

    @Override
    public String getHyperlinkText()
    {
      return "Open Icon Browser";
    }

    @Override
    public String getTypeLabel()
    {
      return fIconValue;
    }

    @Override
    public void open()
    {
      // The dialog is parented to the current display's active shell.
      Shell shell = Display.getCurrent().getActiveShell();
      IconBrowser iconDialog = new IconBrowser(shell, fHostElement, fIconValue);
      int open = iconDialog.open();
      if (open == Dialog.OK)
      {
        // On OK the attribute is overwritten with the icon as CSS returned by the browser.
        fHostElement.setAttribute("icon", iconDialog.getIconAsCss());
      }
      // 3: the icon browser asks to remove the icon
      if (open == 3)
      {
        fHostElement.removeAttribute("icon");
      }
    }
  }
}
