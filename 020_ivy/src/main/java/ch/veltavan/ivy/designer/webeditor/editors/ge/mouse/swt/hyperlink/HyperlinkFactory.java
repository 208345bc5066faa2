/*
 * Builds a file hyperlink to the view file of an embedded component, for an XHTML node whose JSF
 * node has one.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.mouse.swt.hyperlink;

import ch.veltavan.ivy.designer.webeditor.converter.mapping.XHTMLNode;
import ch.veltavan.ivy.designer.webeditor.helpers.ResourcesHelper;
import ch.veltavan.ivy.dialog.jsf.ui.hyperlink.FileHyperlink;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.w3c.dom.Node;

@SuppressWarnings("restriction")
public final class HyperlinkFactory {

  private HyperlinkFactory() {
    // nothing here
  }
  
  public static IHyperlink detectHyperlink(XHTMLNode xhtmlNode) {
    // A null node, or one with no view file, yields null rather than a hyperlink.
    if(xhtmlNode == null) {
      return null;
    }
    Node jsfNode = xhtmlNode.getJSFNode();
    IFile viewFile = ResourcesHelper.getViewFileOfEmbeddedComponent(jsfNode);    
    if(viewFile != null ) {
      return new FileHyperlink(null, viewFile);
    }
    return null;
  }
}
