/*
 * Eclipse command handler that opens the manual product-install dialog, and that counts as enabled
 * only while the workspace root holds at least one project.
 */
package ch.veltavan.ivy.designer.market.installer.cmd;

import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler2;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;

public class InstallCommand extends AbstractHandler implements IHandler2
{
  public static final String ID = "ch.veltavan.ivy.designer.market.install.cmd";

  @Override
  public boolean isEnabled()
  {
    IWorkspaceRoot workspace = ResourcesPlugin.getWorkspace().getRoot();
    // isNotEmpty is false for both an empty array and null, so the command is disabled in a
    // workspace without projects.
    return ArrayUtils.isNotEmpty(workspace.getProjects());
  }

  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException
  {
    var site = EclipseUiUtil.getActiveWorkbenchPartSite();
    // The dialog's parent is the shell of the active workbench part site.
    new ManualInstallCommandDialog(site.getShell()).open();
    return null;
  }
}
