/*
 * A toolbar action with a drop-down that shows the DOM ancestor chain of the selected node, from
 * the top element down to the start node. Picking an entry asks the property page to show that
 * node, and the original start node is passed along so the chain stays the same. The property page
 * calls refresh on each selection to update the label and enabled state. The menu is rebuilt every
 * time it opens.
 */
package ch.veltavan.ivy.designer.webeditor.editors.properties;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

@SuppressWarnings("restriction")
public class NavigationHiearchyAction extends Action {

  /**
   * Menu built by the last getMenu call. It is disposed and replaced on the next open or on
   * dispose.
   */
  private Menu fHierarchyMenu;
  /**
   * Deepest node of the listed chain. Ancestors of it are offered in the menu.
   */
  private Node fStartNode;
  /**
   * Node shown as the action text and checked in the menu.
   */
  private Node fCurrentNode;
  private WebEditorTabbedPropertySheetPage fPropertyPage;
  private IMenuCreator fMenuCreator = new MenuCreator();

  public NavigationHiearchyAction(WebEditorTabbedPropertySheetPage propertyPage) {
    super(""); //$NON-NLS-1$
    setEnabled(true);
    setMenuCreator(fMenuCreator);
    fPropertyPage = propertyPage;
  }

  protected void changeSelection(Node selectedNode, Node startNode) {
    fPropertyPage.internalChangeSelection(selectedNode, startNode);
    fCurrentNode = selectedNode;
    fStartNode = startNode;
    setText(fCurrentNode.getNodeName());
  }

  /**
   * Only element and text nodes enable the action. A null node, as passed at page init, shows ---
   * and disables it.
   */
  protected void refresh(Node currentNode, Node startNode) {
    fCurrentNode = currentNode;
    fStartNode = startNode;
    if (fCurrentNode instanceof Text || fCurrentNode instanceof Element) {
      setText(fCurrentNode.getNodeName());
      setEnabled(true);
    }
    else {
      setText("---");
      setEnabled(false);
    }

  }

  public void dispose() {
    if (fMenuCreator != null) {
      fMenuCreator.dispose();
      fMenuCreator = null;
    }
    fStartNode = null;
    fCurrentNode = null;
    fPropertyPage = null;
  }

  /**
   * Clicking the button itself re-applies the current node and start node to the property page.
   */
  public void run() {
    fPropertyPage.internalChangeSelection(fCurrentNode, fStartNode);
  }

  private class MenuCreator implements IMenuCreator {

    /**
     * Clears each item's node reference before disposing the menu. A second call finds no menu and
     * does nothing.
     */
    public void dispose() {
      if (fHierarchyMenu != null) {
        int n = fHierarchyMenu.getItemCount();
        for (int i = 0; i < n; i++) {
          MenuItem menuItem = fHierarchyMenu.getItem(i);
          menuItem.setData(null);
        }
        fHierarchyMenu.dispose();
        fHierarchyMenu = null;
      }
      else {
        return;
      }

    }

    /**
     * No cascading-menu form is offered. Only the control-parented drop-down exists.
     */
    public Menu getMenu(Menu parent) {
      return null;
    }

    /**
     * Drops the previous menu first so that each open shows the chain for the current start node.
     */
    public Menu getMenu(Control parent) {
      dispose();

      fHierarchyMenu = new Menu(parent);

      Node node = fStartNode;
      List<Node> list = new ArrayList<Node>();
      // Walks up from the start node and stops at the Document or DocumentFragment, so neither of
      // them is ever listed.
      while (node != null && !(node instanceof Document) && !(node instanceof DocumentFragment)) {
        list.add(node);
        node = node.getParentNode();
      }

      // Iterates backwards so the outermost ancestor comes first and the start node comes last.
      for (int index = list.size() - 1; index >= 0; index--) {
        Node thenode = list.get(index);
        MenuItem item = new MenuItem(fHierarchyMenu, SWT.CHECK);
        item.setSelection(Objects.equals(thenode, fCurrentNode));
        String text = thenode.getNodeName();
        item.setText(text);
        item.setData(thenode);
        item.addSelectionListener(new SelectionAdapter() {
          public void widgetSelected(SelectionEvent e) {
            Node selectedNode = (Node) e.widget.getData();
            // Keeps fStartNode as the start, so after an ancestor is chosen the menu still lists
            // the full chain down to the original node.
            fPropertyPage.internalChangeSelection(selectedNode, fStartNode);
          }
        });
      }

      return fHierarchyMenu;
    }
  }
}
