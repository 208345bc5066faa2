/*
 * Opens the first hyperlink found among the nodes selected in the graphical editor. Each selected
 * DOM Element is mapped to its XHTMLNode through the controller's model manager and given to
 * HyperlinkFactory; other node kinds are skipped.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.keybinding;

import ch.veltavan.ivy.designer.webeditor.converter.mapping.XHTMLNode;
import ch.veltavan.ivy.designer.webeditor.editors.ge.GEController;
import ch.veltavan.ivy.designer.webeditor.editors.ge.mouse.swt.hyperlink.HyperlinkFactory;

import java.util.List;

import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Handle action to open link
 */
public class OpenDeclarationHandler implements IKeyHandler
{
  private GEController fGEController;

  public OpenDeclarationHandler(GEController geController)
  {
    fGEController = geController;
  }

  @Override
  public void handle()
  {
    if (fGEController == null)
    {
      return;
    }

    List<Node> selectedNodes = fGEController.getSelectedNodes();
    for (Node selectedNode : selectedNodes)
    {
      if (selectedNode instanceof Element)
      {
        XHTMLNode xhtmlNode = fGEController.getModelManager().getXHTMLNodeByHtmlNode(selectedNode);
        IHyperlink hyperLink = HyperlinkFactory.detectHyperlink(xhtmlNode);
        if (hyperLink != null)
        {
          hyperLink.open();
          // Stopping here opens at most one target, even when several selected nodes carry links.
          break;
        }
      }
    }
  }
}
