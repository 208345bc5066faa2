package ch.veltavan.ivy.designer.webeditor.editors.se.formatter;

import org.eclipse.wst.html.core.internal.format.HTMLElementFormatter;
import org.eclipse.wst.html.core.internal.provisional.HTMLFormatContraints;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.w3c.dom.Node;

/**
 * This formatting implementation only formats the root element, not its children.
 */
public final class RootOnlyElementFormatter extends HTMLElementFormatter {

  private RootOnlyElementFormatter() {
  }
  
  public static void formatNode(Node node) {
    new RootOnlyElementFormatter().format(node);
  }
  
  /**
   * Left empty so that formatting the root element touches only its own tag and attributes, and
   * never reformats any descendant markup.
   */
  @Override
  protected void formatChildNodes(IDOMNode node, HTMLFormatContraints contraints) {
    //does nothing to the children
  }
}
