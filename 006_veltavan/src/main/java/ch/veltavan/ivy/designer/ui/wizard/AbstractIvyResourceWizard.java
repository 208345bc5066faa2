/*
 * Base for wizards that create new resources. It keeps the workbench and the initial selection,
 * passes that selection to its resource pages, and forwards all selection-provider calls to an
 * internal provider. On finish it schedules a background job just once; the job has the subclass's
 * IResourceCreator create resources inside a single workspace operation. Afterwards, on the UI
 * thread, it selects one created resource in the open views and editors, then opens editors by
 * pairing editor ids with resources by index. When the wizard needs no progress monitor, it also
 * hides the dialog's monitor through reflection.
 */
package ch.veltavan.ivy.designer.ui.wizard;

import ch.veltavan.awt.swt.SwtRunnable;
import ch.veltavan.ivy.designer.ide.DesignerIDEPlugin;
import ch.veltavan.ivy.designer.process.ui.editor.IvyDefaultSelectionProvider;
import ch.veltavan.ivy.resource.IResourceCreator;
import ch.veltavan.ivy.server.IServer;
import ch.veltavan.swt.dialogs.SwtCommonDialogs;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.ISetSelectionTarget;

public abstract class AbstractIvyResourceWizard extends Wizard implements INewWizard, ISelectionProvider
{
  private IWorkbench workbench;
  private final IvyDefaultSelectionProvider selector = new IvyDefaultSelectionProvider();
  /**
   * Set after the first finish, so a repeated performFinish returns true without scheduling a
   * second creation job.
   */
  private boolean done = false;

  @Override
  public void init(IWorkbench wb, IStructuredSelection selection)
  {
    this.workbench = wb;
    setSelection(selection);
    // Only pages already added when init runs, and only those of type
    // AbstractIvyResourceWizardPage, receive the initial selection.
    for (IWizardPage page : getPages())
    {
      if (page instanceof AbstractIvyResourceWizardPage)
      {
        ((AbstractIvyResourceWizardPage) page).setSelection(selection);
      }
    }
  }

  /**
   * Hides the progress monitor of the dialog since JFace does not provide any way to avoid the
   * rendering of the progress monitor as soon as <code>setNeedsProgressMonitor(false)</code>
   * is set
   */
  @Override
  public void createPageControls(Composite pageContainer)
  {
    if (!needsProgressMonitor())
    {
      // Runs before super creates the page controls, so the monitor's layout data is marked
      // excluded before the dialog lays out its pages.
      hideWidget(getProgressMonitorFromDialogByReflection());
    }
    super.createPageControls(pageContainer);
  }

  /**
   * This method gets the progress monitor from the parent dialog. This is only necessary 
   * since jface does not fully support a wizard without progress monitor as soon as it is
   * added to a wizard dialog.
   */
  private ProgressMonitorPart getProgressMonitorFromDialogByReflection()
  {
    IWizardContainer container = getContainer();
    if (container instanceof WizardDialog)
    {
      try
      {
        // getProgressMonitor is looked up with getDeclaredMethod and made accessible because the
        // shown code calls it reflectively rather than directly. Any reflective failure falls
        // through to the catch and returns null, which leaves the monitor visible.
        Method monitorGetter = WizardDialog.class.getDeclaredMethod("getProgressMonitor");
        monitorGetter.setAccessible(true);
        Object progressMonitor = monitorGetter.invoke(container);
        if (!(progressMonitor instanceof ProgressMonitorPart))
        {
          return null;
        }
        return (ProgressMonitorPart) progressMonitor;
      }
      catch (Exception e)
      {
        return null;
      }
    }
    return null;
  }

  private static void hideWidget(Control control)
  {
    if (control == null)
    {
      return;
    }
    Object layoutData = control.getLayoutData();
    // Exclusion works only for GridData; any other kind of layout data leaves the control as it
    // is. The change takes effect when the parent is next laid out.
    if (layoutData instanceof GridData)
    {
      ((GridData) layoutData).exclude = true;
    }
  }

  public IWorkbench getWorkbench()
  {
    return workbench;
  }

  @Override
  public ISelection getSelection()
  {
    return selector.getSelection();
  }

  @Override
  public void setSelection(ISelection selection)
  {
    selector.setSelection(selection);
  }

  @Override
  public void addSelectionChangedListener(ISelectionChangedListener listener)
  {
    selector.addSelectionChangedListener(listener);
  }

  @Override
  public void removeSelectionChangedListener(ISelectionChangedListener listener)
  {
    selector.removeSelectionChangedListener(listener);
  }

  public IServer getServer()
  {
    return DesignerIDEPlugin.getDefault().getServer();
  }

  /**
   * Collects only parts that are already instantiated, since getPart(false) does not restore them,
   * first from views and then from editors. Each part that is, or adapts to, ISetSelectionTarget
   * is given the new resource selection. Null window, resource or active page make this a no-op.
   */
  public void selectAndReveal(IResource resource, IWorkbenchWindow window)
  {
    if (window == null)
    {
      return;
    }
    if (resource == null)
    {
      return;
    }
    IWorkbenchPage page = window.getActivePage();
    if (page == null)
    {
      return;
    }
    List<IWorkbenchPart> parts = new ArrayList<IWorkbenchPart>();
    for (IViewReference ref : page.getViewReferences())
    {
      IWorkbenchPart part = ref.getPart(false);
      if (part != null)
      {
        parts.add(part);
      }
    }
    for (IEditorReference ref : page.getEditorReferences())
    {
      if (ref.getPart(false) != null)
      {
        parts.add(ref.getPart(false));
      }
    }
    final ISelection selection = new StructuredSelection(resource);
    for (IWorkbenchPart part : parts)
    {
      ISetSelectionTarget target = null;
      if (part instanceof ISetSelectionTarget)
      {
        target = (ISetSelectionTarget) part;
      }
      else
      {
        target = part.getAdapter(ISetSelectionTarget.class);
      }
      if (target != null)
      {
        final ISetSelectionTarget finalTarget = target;
        // Queued on the display thread, so the method returns before any part has actually
        // revealed the resource.
        window.getShell().getDisplay().asyncExec(() -> finalTarget.selectReveal(selection));
      }
    }
  }

  @Override
  public boolean performFinish()
  {
    if (!done)
    {
      IResourceCreator resourceCreator = getResourceCreator();
      runCreationJob(resourceCreator);
      done = true;
    }
    return true;
  }

  private void runCreationJob(IResourceCreator resourceCreator)
  {
    // setUser(true) marks the job as user-initiated for the Eclipse job UI.
    Job creationJob = new CreationJob(getCreationJobName(), resourceCreator);
    creationJob.setUser(true);
    creationJob.schedule();
  }

  protected abstract String getCreationJobName();

  protected abstract String[] getIdOfEditorsToOpen();

  /**
   * The returned index must lie within the created-resources array, otherwise the UI runnable
   * fails with an index error before any editor is opened.
   */
  protected int getIndexOfResourceToSelectAndReveal()
  {
    return 0;
  }

  protected abstract IResourceCreator getResourceCreator();

  private class CreationJob extends Job
  {
    private final IResourceCreator creator;

    public CreationJob(String creationJobName, IResourceCreator creator)
    {
      super(creationJobName);
      this.creator = creator;
    }

    @Override
    protected IStatus run(IProgressMonitor monitor)
    {
      // A CoreException becomes the job's result status; no other exception is caught here.
      try
      {
        IResource[] createdResources = createResourcesAndAvoidUpdates(monitor);
        open(createdResources);
        return Status.OK_STATUS;
      }
      catch (CoreException ex)
      {
        return ex.getStatus();
      }
    }

    private IResource[] createResourcesAndAvoidUpdates(IProgressMonitor monitor) throws CoreException
    {
      // A one-element array carries the result out of the lambda, because a local captured by a
      // lambda must be effectively final.
      Object[] createdResources = new Object[1];
      IWorkspaceRunnable createAction = (runnableMonitor) ->
      {
        createdResources[0] = creator.createResources();
      };
      // AVOID_UPDATE defers resource change notifications until the whole runnable ends, so
      // listeners see one batch of changes. The rule passed is this job's own scheduling rule from
      // Job.getRule.
      ResourcesPlugin.getWorkspace().run(createAction,
              getRule(), IWorkspace.AVOID_UPDATE,
              monitor);
      return (IResource[]) createdResources[0];
    }

    private void open(final IResource[] resourcesToOpen)
    {
      // A null or empty result means nothing is selected and no editor is opened.
      if (ArrayUtils.isEmpty(resourcesToOpen))
      {
        return;
      }
      SwtRunnable guiAction = new SwtRunnable()
      {
        @Override
        public void run()
        {
          selectAndReveal(resourcesToOpen[getIndexOfResourceToSelectAndReveal()],
                  getWorkbench().getActiveWorkbenchWindow());

          String[] idOfEditorsToOpen = getIdOfEditorsToOpen();
          if (ArrayUtils.isEmpty(idOfEditorsToOpen))
          {
            return;
          }
          openEditors(idOfEditorsToOpen);
        }

        private void openEditors(String[] idOfEditorsToOpen)
        {
          // Pairs ids and resources by position up to the shorter array. For example, 3 resources
          // and 2 ids consider only resources 0 and 1; null ids, null resources and non-file
          // resources are skipped.
          for (int i = 0; i < Math.min(resourcesToOpen.length, idOfEditorsToOpen.length); i++)
          {
            String editorId = idOfEditorsToOpen[i];
            IResource resource = resourcesToOpen[i];
            if (editorId != null && resource != null && resource.getType() == IResource.FILE)
            {
              try
              {
                IDE.openEditor(getWorkbench().getActiveWorkbenchWindow().getActivePage(),
                        (IFile) resource,
                        editorId);
              }
              catch (PartInitException ex)
              {
                // A failure to open one editor shows a bug dialog, and the loop then continues
                // with the next pair.
                SwtCommonDialogs.openBugDialog(AbstractIvyResourceWizard.this.getShell(), "Could not open editor for file: " + resource, ex);
              }
            }
          }
        }
      };
      guiAction.asyncExec();
    }
  }
}
