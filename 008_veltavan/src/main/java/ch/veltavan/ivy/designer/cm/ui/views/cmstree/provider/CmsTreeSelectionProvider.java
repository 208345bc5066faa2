/*
 * Turns SWT selection events from one tree into a JFace selection of CMS model objects and
 * publishes it through CmsTreeSelectionChangeHandler. That handler stores the selection and
 * manages the listeners. Only systems, content objects and values are kept; items holding other
 * data are dropped both when a selection is captured and when getSelectedElements reads it back.
 */
package ch.veltavan.ivy.designer.cm.ui.views.cmstree.provider;

import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.ContentObjectValue;
import ch.veltavan.ivy.cm.IContentManagementSystem;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class CmsTreeSelectionProvider implements SelectionListener, ISelectionProvider {

  private final Tree tree;
  private final CmsTreeSelectionChangeHandler selectionChangeHandler;

  public CmsTreeSelectionProvider (Tree tree) {
    this.tree = tree;
    // The handler gets this provider so that its events carry this object as their source.
    this.selectionChangeHandler = new CmsTreeSelectionChangeHandler(this);
  }

  @Override
  public void widgetDefaultSelected(SelectionEvent e) {
    // do nothing on default selection
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // Events from any widget other than this tree are ignored.
    if (e.getSource() != tree) {
      return;
    }
    TreeItem[] selection = tree.getSelection();
    // Worked example: three selected items, one holding non-CMS data, give a two-element
    // selection. If every item is filtered out, the result is an empty StructuredSelection rather
    // than EMPTY.
    if (selection.length >= 1) {
      var elements = new ArrayList<>();
      for (TreeItem item : selection) {
        Object obj = item.getData();
        if (isCmsObject(obj)) {
          elements.add(item.getData());
        }
      }
      setSelection(new StructuredSelection(elements));
    }
    else {
      setSelection(StructuredSelection.EMPTY);
    }
  }

  @Override
  public void addSelectionChangedListener(ISelectionChangedListener listener) {
    selectionChangeHandler.addSelectionChangedListener(listener);
  }

  @Override
  public void removeSelectionChangedListener(ISelectionChangedListener listener) {
    selectionChangeHandler.removeSelectionChangedListener(listener);
  }

  @Override
  public void setSelection(ISelection selection) {
    selectionChangeHandler.setSelection(selection);
  }

  @Override
  public ISelection getSelection() {
    return selectionChangeHandler.getSelection();
  }

  /**
   * Returns a new list on each call, empty when the stored selection is not structured. It reads
   * the stored selection directly, which can be newer than what listeners have been told so far.
   */
  public List<Object> getSelectedElements() {
    var selectedElements = new ArrayList<Object>();
    ISelection currentSelection = getSelection();
    if (currentSelection instanceof IStructuredSelection) {
      IStructuredSelection structuredSelection = (IStructuredSelection) currentSelection;
      for (Object o : structuredSelection.toList()) {
        if (isCmsObject(o)) {
          selectedElements.add(o);
        }
      }
      return selectedElements;
    }
    return selectedElements;
  }

  private boolean isCmsObject(Object obj) {
    if (!(obj instanceof IContentManagementSystem)
            && !(obj instanceof ContentObject)
            && !(obj instanceof ContentObjectValue)) {
      return false;
    }
    return true;
  }
}
