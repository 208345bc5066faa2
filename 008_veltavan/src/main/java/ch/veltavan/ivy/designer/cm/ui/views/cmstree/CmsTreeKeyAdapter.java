/*
 * Maps keyboard shortcuts in the content tree to actions held by the tree's action manager. On
 * each key press over a tree that has a selection, the selected elements are first handed to the
 * action manager. The key code then chooses a handler, which checks for the exact modifier
 * combination before running its action. Key presses with nothing selected do nothing.
 */
package ch.veltavan.ivy.designer.cm.ui.views.cmstree;

import ch.veltavan.ivy.designer.cm.ui.actions.CmsTreeCoActionManager;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Tree;

public class CmsTreeKeyAdapter extends KeyAdapter
{
  private final CmsTreeCoActionManager actionManager;
  private final CmsTreeControl treeControl;

  public CmsTreeKeyAdapter(CmsTreeControl treeControl)
  {
    this.actionManager = treeControl.getActionManager();
    this.treeControl = treeControl;
  }

  @Override
  public final void keyPressed(KeyEvent event)
  {
    if (event.widget instanceof Tree)
    {
      Tree tree = (Tree) event.widget;

      if (tree.getSelectionCount() > 0)
      {
        List<Object> elements = treeControl.getCmsTreeComposite().getSelectionProvider().getSelectedElements();
        // This must run before the dispatch below, because every action that follows acts on
        // whatever entity the manager currently holds.
        actionManager.updateContentManagementEntity(elements);
        // Letter keys are matched against lower-case characters, which is how SWT reports them in
        // keyCode. Keys not listed here pass through without effect.
        switch (event.keyCode)
        {
          case 'n':
            handleAddFolder(event);
            break;

          case 'u':
            handleAddFromURL(event);
            break;

          case SWT.DEL:
            handleDelete(event);
            break;

          case SWT.F2:
            handleRename(event);
            break;

          case SWT.F5:
            handleRefresh(event);
            break;

          case SWT.CR:
          case SWT.KEYPAD_CR:
            handleReturn(event);
            break;

          case 'c':
            handleCopy(event);
            break;

          case 'v':
            handlePaste(event);
            break;
        }
      }
    }
  }

  private void handleAddFromURL(KeyEvent event)
  {
    // Testing with equality rather than a bit mask means only exactly Ctrl+Shift triggers the
    // action. For example, Ctrl+Alt+Shift+U does nothing.
    if (event.stateMask == (SWT.CTRL | SWT.SHIFT))
    {
      actionManager.getAddCoFromURLAction().run();
    }
  }

  private void handleAddFolder(KeyEvent event)
  {
    if (event.stateMask == (SWT.CTRL | SWT.SHIFT))
    {
      actionManager.getAddFolderAction().run();
    }
  }

  private void handlePaste(KeyEvent event)
  {
    // Only a bare Ctrl matches, so Ctrl+Shift+V is ignored.
    if (event.stateMask == SWT.CTRL)
    {
      actionManager.getPasteAction().run();
    }
  }

  private void handleCopy(KeyEvent event)
  {
    if (event.stateMask == SWT.CTRL)
    {
      actionManager.getCopyObjectAction().run();
    }
  }

  /**
   * Plain Enter opens the selection and then toggles its expansion. Ctrl+Enter and
   * Ctrl+Shift+Enter run the two add actions. Any other modifier combination is ignored.
   */
  private void handleReturn(KeyEvent event)
  {
    switch (event.stateMask)
    {
      case 0:
        actionManager.getOpenAction().run();
        treeControl.toggleExpansionOfSelectedItem();
        break;

      case SWT.CTRL:
        actionManager.getAddCoAction().run();
        break;

      case SWT.CTRL | SWT.SHIFT:
        actionManager.getAddCoFromFileAction().run();
        break;
    }
  }

  private void handleRefresh(KeyEvent event)
  {
    // F5, F2 and Delete each act only when no modifier is held.
    if (event.stateMask == 0)
    {
      actionManager.getRefreshAction().run();
    }
  }

  private void handleRename(KeyEvent event)
  {
    if (event.stateMask == 0)
    {
      actionManager.getRenameObjectAction().run();
    }
  }

  private void handleDelete(KeyEvent event)
  {
    if (event.stateMask == 0)
    {
      actionManager.getDeleteObjectAction().run();
    }
  }
}
