/*
 * Adds a link on the name attribute of a resource element that opens the resource file it refers
 * to. The file is resolved from the name, the element's library attribute and the edited view
 * file. Resources from the ivy-cms library get no link.
 */
package ch.veltavan.ivy.dialog.jsf.ui.hyperlink;

import ch.veltavan.ivy.dialog.jsf.ui.JsfResourceDesignerUtil;
import ch.veltavan.ivy.dialog.jsf.ui.XmlContentDomUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.hyperlink.AbstractHyperlinkDetector;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMAttr;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;

public class ResourceHyperlinkDetector extends AbstractHyperlinkDetector {
  @Override
  public IHyperlink[] detectHyperlinks(ITextViewer textViewer, IRegion region, boolean canShowMultipleHyperlinks) {
    IDOMNode currentNode = XmlContentDomUtil.getCurrentNode(textViewer, region);
    if (currentNode == null) {
      return null;
    }
    IDOMAttr currentAttrNode = XmlContentDomUtil.getCurrentAttrNode(currentNode, region);
    // Only the "name" attribute is linked. The library attribute is read from the same element and
    // may be absent.
    if (currentAttrNode != null && "name".equals(currentAttrNode.getName())) {
      String library = XmlContentDomUtil.getAttrValue(currentNode, "library");

      IFile viewFile = XmlContentDomUtil.getFile(currentNode);
      // The +1 skips the opening quote, so the region spans just the value. For example,
      // name="css/app.css" gives a region of length 11.
      int startOffset = currentAttrNode.getValueRegionStartOffset() + 1;
      IRegion hyperLinkRegion = new Region(startOffset, currentAttrNode.getValue().length());

      // The library name is compared without regard to case, so "IVY-CMS" is also skipped.
      if ("ivy-cms".equalsIgnoreCase(library)) {
        return null;
      }
      IFile file = JsfResourceDesignerUtil.getResourceFile(viewFile, currentAttrNode.getValue(), library);
      // If the resource cannot be resolved to a file, no link is shown.
      if (file == null) {
        return null;
      }

      return new IHyperlink[] {new FileHyperlink(hyperLinkRegion, file)};
    }
    else {
      return null;
    }
  }
}
