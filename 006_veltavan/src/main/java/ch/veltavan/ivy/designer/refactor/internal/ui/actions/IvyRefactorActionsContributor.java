/*
 * Adjusts a common navigator's context menu so that Ivy refactoring commands replace their Eclipse
 * or JDT counterparts where an Ivy handler can act. fillContextMenu installs an override object
 * built from the current selection; the override then answers visibility queries for the menu's
 * items. It also adds a Move action to the reorganize group when the move handler accepts the
 * selection. The paste, delete and rename flags are computed when the override is constructed,
 * while the move flag is assigned afterwards.
 */
package ch.veltavan.ivy.designer.refactor.internal.ui.actions;

import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;

import org.eclipse.jdt.internal.ui.refactoring.actions.RenameResourceAction;
import org.eclipse.jdt.internal.ui.refactoring.reorg.DeleteAction;
import org.eclipse.jdt.ui.actions.RenameAction;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.ContributionManager;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IContributionManagerOverrides;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ResourceLocator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.navigator.CommonActionProvider;

public class IvyRefactorActionsContributor extends CommonActionProvider
{
  /**
   * orElseThrow makes class initialization fail if the icon cannot be located in the bundle.
   */
  private static final ImageDescriptor MOVE_IMG =
          ResourceLocator.imageDescriptorFromBundle(IvyRefactorActionsContributor.class, "icons/move_16.png").orElseThrow();

  @Override
  public void fillContextMenu(IMenuManager menu)
  {
    super.fillContextMenu(menu);
    ISelection selection = getContext().getSelection();
    // The cast assumes the menu is a ContributionManager. The override is installed before
    // ivyMoveable is set, so the flag stays false until the next line.
    IvyRefactorOverride overrides = new IvyRefactorOverride(selection);
    ((ContributionManager) menu).setOverrides(overrides);

    MoveRefactoringHandler moveIT = new MoveRefactoringHandler();
    // Setting the flag also hides the Eclipse move item in getVisible, so the Ivy Move action and
    // the Eclipse one never appear together.
    overrides.ivyMoveable = moveIT.canRefactor(selection);
    if (overrides.ivyMoveable)
    {
      Action action = toAction("Move", moveIT);
      action.setImageDescriptor(MOVE_IMG);
      action.setId(ActionFactory.MOVE.getId());
      menu.appendToGroup("group.reorganize", action);
    }
  }

  private Action toAction(String name, final AbstractRefactoringHandler handler)
  {
    return new Action(name)
    {
      @Override
      public void runWithEvent(Event event)
      {
        // The selection is read again when the action runs, not reused from fillContextMenu. The
        // site passed on is the active workbench part's site.
        handler.delegateRefactoring(getContext().getSelection(), EclipseUiUtil.getActiveWorkbenchPartSite());
      }
    };
  }

  private static final class IvyRefactorOverride implements IContributionManagerOverrides
  {
    interface ID {
      String JDT_PASTE = "org.eclipse.jdt.internal.ui.refactoring.reorg.PasteAction.id";
      String IVY_PASTE = "ch.veltavan.ivy.edit.paste";
      String IVY_RENAME = "ch.veltavan.ivy.edit.rename";
      String ECLIPSE_RENAME = "org.eclipse.ui.RenameResourceAction";
      String ECLIPSE_MOVE = "org.eclipse.ui.MoveResourceAction";
      String IVY_DELETE = "ch.veltavan.ivy.edit.delete";
    }

    /**
     * Each flag is fixed at construction from a fresh handler's canRefactor. For a resource in a
     * project without the Ivy nature, the paste and delete handlers return true, which swaps in
     * the Ivy items.
     */
    private final boolean ivyPastable;
    private final boolean ivyDeletable;
    private final boolean ivyRenameable;
    /**
     * Left non-final because fillContextMenu assigns it after construction.
     */
    private boolean ivyMoveable;

    private IvyRefactorOverride(ISelection selection)
    {
      this.ivyPastable = new PasteRefactoringHandler().canRefactor(selection);
      this.ivyDeletable = new DeleteRefactoringHandler().canRefactor(selection);
      this.ivyRenameable = new RenameRefactoringHandler().canRefactor(selection);
    }

    @Override
    public String getText(IContributionItem item)
    {
      // Returning null means no override, so the item keeps its own text; the same applies to the
      // three methods below.
      return null;
    }

    @Override
    public Boolean getEnabled(IContributionItem item)
    {
      return null;
    }

    @Override
    public Integer getAccelerator(IContributionItem item)
    {
      return null;
    }

    @Override
    public String getAcceleratorText(IContributionItem item)
    {
      return null;
    }

    @Override
    public Boolean getVisible(IContributionItem item)
    {
      // Order matters. Id matches are checked first, then the class of a wrapped action, then the
      // remaining ids. For example, with ivyPastable true, the JDT paste item returns false and
      // the Ivy paste item returns true.
      if (ID.JDT_PASTE.equals(item.getId()))
        return !this.ivyPastable;
      else
      if (ID.IVY_PASTE.equals(item.getId()))
        return this.ivyPastable;
      else
      if (ID.IVY_DELETE.equals(item.getId()))
        return this.ivyDeletable;

      // Delete and rename items are also recognized by the JDT action class, so they are hidden
      // whenever the matching Ivy flag is true, whatever their id.
      if (item instanceof ActionContributionItem)
      {
        ActionContributionItem contrib = (ActionContributionItem) item;
        IAction action = contrib.getAction();
        if (action instanceof DeleteAction)
          return !ivyDeletable;
        if (action instanceof RenameAction || action instanceof RenameResourceAction)
          return !ivyRenameable;
      }

      if (ID.IVY_RENAME.equals(item.getId()))
        return this.ivyRenameable;
      else
      if (ID.ECLIPSE_RENAME.equals(item.getId()))
        return !this.ivyRenameable;
      else
      if (ID.ECLIPSE_MOVE.equals(item.getId()))
        return !this.ivyMoveable;

      // null leaves the item's visibility unchanged.
      return null;
    }
  }
}
