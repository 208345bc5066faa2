/*
 * Workbench view that hosts the content management tree. createPartControl builds the composite
 * first, then the tree control, then the action manager, because the manager's constructor reads
 * the first two back through getters. It then restores saved settings and registers a part
 * listener that marks the composite active or inactive. The dispose method saves state, detaches
 * the selection provider and listeners, and disposes the composite. The part adapts to IResource
 * by mapping the selected CMS to its workspace project.
 */
package ch.veltavan.ivy.designer.cm.ui.views.cmstree;

import ch.veltavan.ivy.cm.exec.util.ContentManagementNavigationUtil;

import org.eclipse.core.resources.IResource;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

public class CmsViewPart extends ViewPart
{
  public static final String ID = "ch.veltavan.ivy.designer.cm.ui.views.cmstree.CmsTreeViewPart"; //$NON-NLS-1$
  private CmsTreeComposite cmsTreeComposite;
  private CmsTreeControl treeControl;
  private CmsViewPartActionManager actionManager;
  private CMSViewPartListener viewPartListener;

  /**
   * Only activation and deactivation events for CmsViewPart parts change the composite's activated
   * flag. The other callbacks are left empty.
   */
  private final class CMSViewPartListener implements IPartListener
  {
    @Override
    public void partOpened(IWorkbenchPart part)
    {
      // Empty
    }

    @Override
    public void partDeactivated(IWorkbenchPart part)
    {
      if (part instanceof CmsViewPart)
      {
        cmsTreeComposite.setActivated(false);
      }
    }

    @Override
    public void partClosed(IWorkbenchPart part)
    {
      // Empty
    }

    @Override
    public void partBroughtToTop(IWorkbenchPart part)
    {
      // Empty
    }

    @Override
    public void partActivated(IWorkbenchPart part)
    {
      if (part instanceof CmsViewPart)
      {
        cmsTreeComposite.setActivated(true);
      }
    }
  }

  @Override
  public void createPartControl(final Composite parent)
  {
    cmsTreeComposite = new CmsTreeComposite(parent, SWT.NONE, true);
    treeControl = new CmsTreeControl(cmsTreeComposite, this);

    actionManager = new CmsViewPartActionManager(this);
    // Restoring has to wait until the action manager exists, since the saved state is applied
    // through its actions and handlers.
    actionManager.restoreStateFromDialogSetting();
    PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "ch.veltavan.ivy.designer.help.CmsTreeView");
    cmsTreeComposite.setAllColumnsLoaded(true); 

    viewPartListener = new CMSViewPartListener();
    // The listener is kept in a field so that dispose can remove the same instance from the page.
    getSite().getPage().addPartListener(viewPartListener);
  }

  @Override
  public void setFocus()
  {
    cmsTreeComposite.getTree().setFocus();
  }

  @Override
  public void dispose()
  {
    // State is stored first, while the handlers and toggles still hold their current values and
    // before anything is torn down.
    actionManager.storeStateInDialogSetting();
    getSite().setSelectionProvider(null);
    actionManager.removeLinkListeners();
    // viewPartListener is still null if createPartControl never reached the registration step.
    if (viewPartListener != null)
    {
      getSite().getPage().removePartListener(viewPartListener);
    }
    cmsTreeComposite.dispose();
    super.dispose();
  }

  @Override
  public <T> T getAdapter(Class<T> adapter)
  {
    // With a CMS selected, this returns that CMS's project. With none selected, it falls back to
    // the default adapter lookup.
    if (adapter.equals(IResource.class))
    {
      // delivers selected project as an IResource
      if (treeControl.getSelectedCMS() != null)
      {
        return (T) ContentManagementNavigationUtil.toEclipseProject(treeControl.getSelectedCMS());
      }
    }

    return super.getAdapter(adapter);
  }

  @Override
  public void init(IViewSite site, IMemento memento) throws PartInitException
  {
    super.init(site, memento);
  }

  public CmsTreeControl getTreeControl()
  {
    return treeControl;
  }

  public CmsTreeComposite getTreeComposite()
  {
    return this.cmsTreeComposite;
  }

  public void selectCoFromActivatedEditor(IEditorPart activeEditor)
  {
    actionManager.linkToCoFromActivatedEditor(activeEditor);
  }
  
  public CmsViewPartActionManager getActionManager()
  {
    return actionManager;
  }
}
