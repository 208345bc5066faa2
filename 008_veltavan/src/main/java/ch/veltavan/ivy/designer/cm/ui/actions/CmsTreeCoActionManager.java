/*
 * Builds the context menu of the content management tree and passes refresh and select requests on
 * to registered views. Each action is created once in the constructor with this manager as its
 * owner, so actions read the current targets from it. Before the menu is shown, updateMenuActions
 * turns the selection into target content objects and then fills the menu according to the type of
 * the first selected element. Registered refreshables and selectables receive each call in the
 * order they were added.
 */
package ch.veltavan.ivy.designer.cm.ui.actions;

import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.IContentManagementSystem;
import ch.veltavan.ivy.designer.cm.ui.IRefreshable;
import ch.veltavan.ivy.designer.cm.ui.ISelectable;
import ch.veltavan.ivy.designer.cm.ui.actions.coactions.AddContentObjectsAction;
import ch.veltavan.ivy.designer.cm.ui.actions.coactions.AddContentObjectsFromFileAction;
import ch.veltavan.ivy.designer.cm.ui.actions.coactions.AddContentObjectsFromUrlAction;
import ch.veltavan.ivy.designer.cm.ui.actions.coactions.AddFolderContentObjectAction;
import ch.veltavan.ivy.designer.cm.ui.actions.coactions.CopyContentObjectAction;
import ch.veltavan.ivy.designer.cm.ui.actions.coactions.CopyContentObjectUriAction;
import ch.veltavan.ivy.designer.cm.ui.actions.coactions.CopyContentObjectUriAction.CopyMode;
import ch.veltavan.ivy.designer.cm.ui.actions.coactions.DeleteContentObjectAction;
import ch.veltavan.ivy.designer.cm.ui.actions.coactions.OpenContentObjectAction;
import ch.veltavan.ivy.designer.cm.ui.actions.coactions.RenameContentObjectAction;
import ch.veltavan.ivy.designer.cm.ui.helper.CmsHelper;
import ch.veltavan.ivy.designer.cm.ui.views.cmstree.CmsTreeControl;
import ch.veltavan.ivy.designer.cm.ui.views.cmstree.CmsViewPart;
import ch.veltavan.ivy.designer.cm.ui.views.cmstree.provider.CmsTreeSelectionProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class CmsTreeCoActionManager extends ActionManager implements IRefreshable<ContentObject>, ISelectable<Object>
{

  private DeleteContentObjectAction fDeleteObjectAction;

  private CopyContentObjectAction fCopyObjectAction;

  private CopyContentObjectUriAction fCopyUriAction;

  private CopyContentObjectUriAction fCopyUriAsIvyScriptAction;

  private CopyContentObjectUriAction fCopyUriAsIvyScriptMacroAction;

  private PasteContentAction fPasteAction;

  private RenameContentObjectAction fRenameObjectAction;

  private RefreshContentAction fRefreshAction;

  private OpenContentObjectAction fOpenAction;

  private AddContentObjectsAction fAddCoAction;
  private AddFolderContentObjectAction fAddFolderCoAction;
  private AddContentObjectsFromFileAction fAddCoFromFileAction;
  private AddContentObjectsFromUrlAction fAddCoFromUrlAction;

  /**
   * Views to refresh; add ignores null and duplicates, so each view is notified once per call.
   */
  private final List<IRefreshable<ContentObject>> fRefreshables = new ArrayList<>();
  
  private final List<ISelectable<Object>> fSelectables = new ArrayList<>();

  public CmsTreeCoActionManager(Shell shell)
  {
    super(shell);
    createCoActions();
  }

  /**
   * Creation order has no effect on menu order, which the setupMenuFor methods decide.
   */
  private void createCoActions()
  {
    fDeleteObjectAction = new DeleteContentObjectAction(this);
    fCopyObjectAction = new CopyContentObjectAction(this);
    fCopyUriAction = new CopyContentObjectUriAction(this, CopyMode.URI);
    fCopyUriAsIvyScriptAction = new CopyContentObjectUriAction(this, CopyMode.URI_AS_IVYSCRIPT);
    fCopyUriAsIvyScriptMacroAction = new CopyContentObjectUriAction(this, CopyMode.URI_AS_IVYSCRIPT_MACRO);
    fPasteAction = new PasteContentAction(this);
    fRenameObjectAction = new RenameContentObjectAction(this);
    fRefreshAction = new RefreshContentAction(this);
    fOpenAction = new OpenContentObjectAction(this);
    
    fAddCoFromUrlAction = new AddContentObjectsFromUrlAction(this);
    fAddCoFromFileAction = new AddContentObjectsFromFileAction(this);
    fAddFolderCoAction = new AddFolderContentObjectAction(this);
    fAddCoAction = new AddContentObjectsAction(this);
  }

  public ContentAction getDeleteObjectAction()
  {
    return fDeleteObjectAction;
  }

  public ContentAction getCopyObjectAction()
  {
    return fCopyObjectAction;
  }

  public ContentAction getPasteAction()
  {
    return fPasteAction;
  }

  public ContentAction getRenameObjectAction()
  {
    return fRenameObjectAction;
  }

  public ContentAction getRefreshAction()
  {
    return fRefreshAction;
  }

  public ContentAction getOpenAction()
  {
    return fOpenAction;
  }

  public ContentAction getAddFolderAction()
  {
    return fAddFolderCoAction;
  }

  public ContentAction getAddCoAction()
  {
    return fAddCoAction;
  }

  public ContentAction getAddCoFromFileAction()
  {
    return fAddCoFromFileAction;
  }

  public Action getAddCoFromURLAction()
  {
    return fAddCoFromUrlAction;
  }

  public void addRefreshable(IRefreshable<ContentObject> refreshable)
  {
    if (refreshable != null && !fRefreshables.contains(refreshable))
    {
      fRefreshables.add(refreshable);
    }
  }

  public void removeRefreshable(IRefreshable<ContentObject> refreshable)
  {
    if (refreshable != null)
    {
      fRefreshables.remove(refreshable);
    }
  }

  @Override
  public void refresh()
  {
    for (IRefreshable<ContentObject> r : fRefreshables)
    {
      r.refresh();
    }
  }

  @Override
  public void refresh(ContentObject data)
  {
    // data may be null, for instance when refreshTargetObject runs with no targets.
    for (IRefreshable<ContentObject> r : fRefreshables)
    {
      r.refresh(data);
    }
  }
  
  public void addSelectable(ISelectable<Object>  selectable)
  {
    if (selectable != null && !fSelectables.contains(selectable))
    {
      fSelectables.add(selectable);
    }
  }

  public void removeSelectable(ISelectable<Object>  selectable)
  {
    if (selectable != null)
    {
      fSelectables.remove(selectable);
    }
  }

  @Override
  public void select(Object entity)
  {
    for (ISelectable<Object>  s : fSelectables)
    {
      s.select(entity);
    }
  }
  
  /**
   * Unlike select, this reaches only selectables that are CmsTreeControl instances, passing 1 as
   * the extra argument to their two-argument select; other selectables are skipped.
   */
  public void selectWithExpandChildren(Object entity)
  {
    for (ISelectable<Object> s : fSelectables)
    {
      if(s instanceof CmsTreeControl)
      {
        CmsTreeControl c = (CmsTreeControl) s;
        c.select(entity, 1);
      }
    }
  }

  /**
   * When the selection is empty the previous targets are kept, because
   * updateContentManagementEntity returns at once on null, and nothing is added to the menu.
   */
  public void updateMenuActions(IMenuManager manager, CmsTreeSelectionProvider selectionProvider)
  {
    List<Object> selection = selectionProvider.getSelectedElements();
    if(!selection.isEmpty())
    {
      // Targets are set first so that every action sees the current selection when addAction asks
      // isPermitted.
      updateContentManagementEntity(selection);
      // Only the first element's type picks the menu; a selection of a CMS followed by content
      // objects gets the CMS menu while all elements become targets.
      setupMenuFor(selection.get(0), manager);
    }
    else
    {
      updateContentManagementEntity(null);
    }
  }

  /**
   * An element that is neither a content object nor a CMS leaves the menu empty.
   */
  private void setupMenuFor(Object target, IMenuManager manager)
  {
    if (target instanceof ContentObject)
    {
      setupMenuForCo(manager);
    }
    else if (target instanceof IContentManagementSystem)
    {
      setupMenuForCms(manager);
    }
  }

  /**
   * The CMS menu offers the add, paste and refresh groups, with no open, rename, copy or delete.
   */
  private void setupMenuForCms(IMenuManager manager)
  {
    addAction(manager, fAddCoAction, fAddFolderCoAction, fAddCoFromFileAction, fAddCoFromUrlAction);
    addAction(manager, fPasteAction);
    addAction(manager, fRefreshAction);
  }

  private void setupMenuForCo(IMenuManager manager)
  {
    // Open is offered only when the active part is the CMS tree view, not in other parts that use
    // this manager.
    if(isActionInCmsTreeView())
    {
      addAction(manager, fOpenAction);
    }
    addAction(manager, fAddCoAction, fAddFolderCoAction, fAddCoFromFileAction, fAddCoFromUrlAction);
    addAction(manager, fCopyObjectAction, fDeleteObjectAction, fPasteAction, fRenameObjectAction);
    addAction(manager, fCopyUriAction, fCopyUriAsIvyScriptAction, fCopyUriAsIvyScriptMacroAction);
    // Added directly rather than through addAction, so its enabled state is not recomputed here
    // and no separator follows it.
    manager.add(fRefreshAction);
  }
  
  /**
   * False when there is no active workbench page.
   */
  private boolean isActionInCmsTreeView()
  {
    IWorkbenchPage wb = CmsHelper.getActivePage();
    if (wb != null)
    {
      return wb.getActivePart() instanceof CmsViewPart;
    }
    return false;
  }

  /**
   * Adds the actions as one group, enables each by its isPermitted result, then closes the group
   * with a separator; called with no actions it adds nothing, not even a separator.
   */
  private void addAction(IMenuManager manager, ContentAction... modifyAction)
  {
    boolean seperateIsOn = false;
    for (ContentAction action : modifyAction)
    {
      {
        manager.add(action);
        action.setEnabled(action.isPermitted());
        seperateIsOn = true;
      }
    }
    if (seperateIsOn)
    {
      manager.add(new Separator());
    }
  }

  /**
   * Converts selected elements to content objects: a CMS is replaced by its root object and other
   * types are dropped. Example: [cms, coA, "text"] becomes [cms.root(), coA]. A null list leaves
   * the current targets untouched; an empty list clears them.
   */
  public void updateContentManagementEntity(List<Object> targets)
  {
    if (targets == null)
    {
      return;
    }
    ArrayList<ContentObject> result = new ArrayList<>();
    for (Object target : targets)
    {
      if (target instanceof ContentObject)
      {
        result.add((ContentObject)target);
        continue;
      }
      if (target instanceof IContentManagementSystem)
      {
        result.add(((IContentManagementSystem) target).root());
      }
    }
    setTargetObjects(result);
  }

  /**
   * Refreshes views for the first target only, or with null when there are no targets.
   */
  public void refreshTargetObject()
  {
    refresh(getTargetObject());
  }
}
