/*
 * Contributes the navigator's open handling and context-menu entries. init creates an
 * IvyOpenAction only when the viewer site is backed by a workbench part, and registers it as a
 * selection listener so its enabled state follows the selection. fillActionBars binds that action
 * as the global Open handler, and fillContextMenu appends it to the open group only while it is
 * enabled. The context menu also gets build-group command items for convert project, convert
 * dialog view to JSF and pack/unpack IAR, plus an optional embedded-process open action. Each item
 * is built fresh against the active part site, and its visibility is decided from the current
 * selection.
 */
package ch.veltavan.ivy.designer.project.navigator.action;

import static org.eclipse.ui.navigator.ICommonMenuConstants.GROUP_BUILD;
import static org.eclipse.ui.navigator.ICommonMenuConstants.GROUP_OPEN;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.designer.project.navigator.process.EmbeddedProcessFilter;
import ch.veltavan.ivy.designer.project.ui.internal.command.ConvertDialogViewToJsf;
import ch.veltavan.ivy.designer.project.ui.internal.command.PackAsIar;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialog;
import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.swt.icons.IconFactory;

import java.util.List;

import org.eclipse.jdt.internal.ui.viewsupport.ImageImageDescriptor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;
import org.eclipse.ui.navigator.CommonActionProvider;
import org.eclipse.ui.navigator.ICommonActionConstants;
import org.eclipse.ui.navigator.ICommonActionExtensionSite;
import org.eclipse.ui.navigator.ICommonViewerSite;
import org.eclipse.ui.navigator.ICommonViewerWorkbenchSite;

@SuppressWarnings("restriction")
public class IvyNavigatorActions extends CommonActionProvider
{

  /**
   * Stays null until init runs with a workbench site; fillActionBars and fillContextMenu use it
   * without a null check, so they rely on that path having been taken.
   */
  private IvyOpenAction ivyOpenAction;

  @Override
  public void init(ICommonActionExtensionSite anExtensionSite)
  {
    ICommonViewerSite viewSite = anExtensionSite.getViewSite();
    // Only a workbench-backed viewer site can supply the IWorkbenchPartSite that the open action
    // needs.
    if (viewSite instanceof ICommonViewerWorkbenchSite)
    {
      IWorkbenchPartSite partSite = ((ICommonViewerWorkbenchSite)viewSite).getSite();
      ivyOpenAction = new IvyOpenAction(partSite);
      viewSite.getSelectionProvider()
      .addSelectionChangedListener(ivyOpenAction);
    }
    super.init(anExtensionSite);
  }

  @Override
  public void fillActionBars(IActionBars actionBars)
  {
    // Binding to the OPEN id routes the platform's generic Open command to ivyOpenAction.
    actionBars.setGlobalActionHandler(ICommonActionConstants.OPEN, ivyOpenAction);
  }

  @Override
  public void fillContextMenu(IMenuManager menu)
  {
    // Items are rebuilt each time the menu is filled, so their labels and visibility reflect the
    // selection at that moment.
    IWorkbenchPartSite site = EclipseUiUtil.getActiveWorkbenchPartSite();
    CommandContributionItem convertProject = convertProject(site);
    // Convert Project is skipped entirely when its command is disabled; the other build items are
    // always appended and hide themselves instead.
    if (convertProject.isEnabled())
    {
      menu.appendToGroup(GROUP_BUILD, convertProject);
    }
    menu.appendToGroup(GROUP_BUILD, convertDialogViewToJsf(site));

    menu.appendToGroup(GROUP_BUILD, createPackIarItem(site));

    IAction openSubACtion = EmbeddedProcessFilter.createOpenEmbeddedAction(site);
    if (openSubACtion != null)
    {
      menu.appendToGroup(GROUP_OPEN, openSubACtion);
    }

    // The enabled flag was last set by the action's selectionChanged, which enables it only for a
    // project's top-level cms folder.
    if (ivyOpenAction.isEnabled())
    {
      menu.appendToGroup(GROUP_OPEN, ivyOpenAction);
    }
  }

  private static CommandContributionItem convertProject(IWorkbenchPartSite site)
  {
    // The id is left empty; the third argument is the command id that the item triggers.
    CommandContributionItemParameter command = new CommandContributionItemParameter(
            site,
            "",
            "ch.veltavan.ivy.designer.project.convert",
            CommandContributionItem.STYLE_PUSH);
    command.label = "Convert Project";
    command.icon = describe(IconFactory.get().getIvyProject16());
    return new CommandContributionItem(command);
  }

  private static CommandContributionItem convertDialogViewToJsf(IWorkbenchPartSite site)
  {
    CommandContributionItemParameter command = new CommandContributionItemParameter(
            site, "", "ch.veltavan.ivy.designer.project.convertdialogviewtojsf",
            CommandContributionItem.STYLE_PUSH);
    command.label = "Convert Dialog View to JSF";
    command.icon = describe(IconFactory.get().getDocumentText(Size.SIZE_16));
    
    var item = new CommandContributionItem(command);
    ISelectionProvider sp = site.getSelectionProvider();
    // The selection provider is expected to deliver a TreeSelection here, because the cast would
    // fail on any other selection type.
    var selection = (TreeSelection) sp.getSelection();
    IProjectUserDialog jsfDialog = ConvertDialogViewToJsf.findJsfUserDialog(selection);
    // The item is still added to the menu but hidden when the selection contains no JSF user
    // dialog, meaning the finder returned null.
    if(jsfDialog == null) {
      item.setVisible(false);
    }
    return item;
  }
  
  private static CommandContributionItem createPackIarItem(IWorkbenchPartSite site)
  {
    CommandContributionItemParameter p = new CommandContributionItemParameter(
            site, "", "ch.veltavan.ivy.designer.project.iar.pack",
            CommandContributionItem.STYLE_PUSH);
    p.label = "Pack Project (*.iar)";
    p.icon = describe(IconFactory.get().getIvyProject16());
    
    List<IIvyProject> projects = PackAsIar.getSelectedProjects(site);
    // The label becomes Un-Pack only when the selected projects resolve to the UNPACK mode;
    // otherwise it keeps the Pack text.
    if (PackAsIar.getTransformation(projects) == PackAsIar.Mode.UNPACK)
    {
      p.label = "Un-Pack Project (*.iar)";
    }
    
    var item = new CommandContributionItem(p);
    // With no Ivy projects selected, the item is hidden rather than left out of the menu.
    if (projects.isEmpty())
    {
      item.setVisible(false);
    }
    return item;    
  }

  /**
   * Wraps an SWT image in a JFace descriptor so it can be used as a command item icon.
   */
  private static ImageDescriptor describe(Image img)
  {
    return new ImageImageDescriptor(img);
  }

}
