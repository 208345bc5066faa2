/*
 * Command handler that enables itself and opens a conversion wizard for the Ivy projects currently
 * selected. It uses the same selection logic as the pack command, and the converters for those
 * projects decide both enablement and the wizard.
 */
package ch.veltavan.ivy.designer.project.ui.internal.command;

import ch.veltavan.ivy.designer.project.restricted.convert.IvyProjectConverters;
import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler2;
import org.eclipse.ui.IWorkbenchPartSite;

public class ConvertProject extends AbstractHandler implements IHandler2
{
  public static final String ID = "ch.veltavan.ivy.designer.project.convert";

  @Override
  public boolean isEnabled()
  {
    // The selection is read again on each call, so the enabled state follows the current
    // selection.
    return converters(EclipseUiUtil.getActiveWorkbenchPartSite()).canConvert();
  }

  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException
  {
    IWorkbenchPartSite site = EclipseUiUtil.getActiveWorkbenchPartSite();
    converters(site).openConvertWizard(site.getShell());
    return null;
  }

  private IvyProjectConverters converters(IWorkbenchPartSite site)
  {
    return IvyProjectConverters.forProjects(PackAsIar.getSelectedProjects(site));
  }

}
