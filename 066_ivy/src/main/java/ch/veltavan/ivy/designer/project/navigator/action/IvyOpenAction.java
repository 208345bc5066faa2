/*
 * An Open action that acts only on a folder named cms sitting directly under a project root.
 * selectionChanged enables it when the first selected element is an IFolder whose project-relative
 * path equals "cms". run checks the same path again and executes the open command built in the
 * constructor. Command failures are logged as warnings and are not rethrown.
 */
package ch.veltavan.ivy.designer.project.navigator.action;

import ch.veltavan.eclipse.util.EclipseSelectionUtil;
import ch.veltavan.log.Logger;

import java.util.Objects;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.internal.ui.actions.ActionMessages;
import org.eclipse.jdt.ui.actions.SelectionDispatchAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;

/**
 * The "Open" action.
 *
 */
@SuppressWarnings("restriction")
class IvyOpenAction extends SelectionDispatchAction
{
  private static final Logger LOGGER = Logger.getLogger(IvyOpenAction.class);
  /**
   * Created once per action instance from its site; run executes this command for a matching
   * selection.
   */
  private final CommandContributionItem openCms;

  private static interface NODE {
    /**
     * Compared as a project-relative path, so only a top-level "cms" folder matches, not a nested
     * one such as "a/cms".
     */
    static final IPath CMS = new Path("cms");
  }

  public IvyOpenAction(IWorkbenchSite site)
  {
    super(site);
    copyJdtDescriptors();

    // The cast requires the given site to be a part site; IvyNavigatorActions passes an
    // IWorkbenchPartSite.
    openCms = toCommand((IWorkbenchPartSite) site, "ch.veltavan.ivy.designer.cm.ui.editor.open");
  }

  private final void copyJdtDescriptors()
  {
    // Reuses JDT's Open label, tooltip and description strings so the entry reads like the
    // standard Open action.
    setText(ActionMessages.OpenAction_label);
    setToolTipText(ActionMessages.OpenAction_tooltip);
    setDescription(ActionMessages.OpenAction_description);
  }

  private static CommandContributionItem toCommand(IWorkbenchPartSite site, String command)
  {
    CommandContributionItemParameter params = new CommandContributionItemParameter(
            site,
            "",
            command,
            CommandContributionItem.STYLE_PUSH);
    return new CommandContributionItem(params);
  }

  @Override
  public void selectionChanged(IStructuredSelection selection)
  {
    setEnabled(isSupported(selection));
  }

  private static boolean isSupported(ISelection selection)
  {
    var selected = getPath(selection);
    // A null path, which comes from a non-folder or empty selection, never equals CMS, so the
    // action is disabled.
    return Objects.equals(NODE.CMS, selected);
  }

  private static IPath getPath(ISelection selection)
  {
    // Only the first element counts, so a multi-selection whose first entry is the cms folder
    // still qualifies.
    Object sel = EclipseSelectionUtil.getFirstElement(selection);
    if (sel instanceof IFolder)
    {
      return ((IFolder)sel).getProjectRelativePath();
    }
    return null;
  }

  @Override
  public void run(IStructuredSelection selection)
  {
    CommandContributionItem action = getOpener(selection);
    if (action != null)
    {
      execute(action);
    }
  }

  private CommandContributionItem getOpener(IStructuredSelection selection)
  {
    var selected = getPath(selection);
    // run receives the selection directly, so the path is checked again here; any other selection
    // yields null and run does nothing.
    if (Objects.equals(NODE.CMS, selected))
    {
      return openCms;
    }
    return null;
  }

  private void execute(CommandContributionItem action)
  {
    try
    {
      // executeWithChecks passes this action as the trigger with no application context; an
      // undefined, disabled or unhandled command surfaces as one of the caught exceptions.
      action.getCommand().executeWithChecks(this, null);
    }
    catch (ExecutionException | NotDefinedException | NotEnabledException | NotHandledException e)
    {
      LOGGER.warn("Failed to run open command: " + e);
    }
  }
}
