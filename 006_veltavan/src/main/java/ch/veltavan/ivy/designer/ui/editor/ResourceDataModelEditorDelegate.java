/*
 * Holds the editor-side logic shared by resource data model editors; the editor passes itself in
 * and must also be an IEditorPart. init must come first. It gets the provider from the global
 * injector, loads the edit data model for the editor input, and registers a
 * ResourceDataModelListener on the provider plus an ActivationListener on the part service and the
 * workbench. Model events and activation events then drive reload, refresh, close and the dirty
 * state, while doSave asks about conflicts before saving. dispose removes the listeners, calls
 * decreaseEditors on the model and marks the delegate disposed.
 */
package ch.veltavan.ivy.designer.ui.editor;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.restricted.IApplicationConfigurationManager;
import ch.veltavan.ivy.designer.ide.DesignerIDEPlugin;
import ch.veltavan.ivy.persistence.IResourcePersistencyService;
import ch.veltavan.ivy.resource.datamodel.IEditResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelListener;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProvider;
import ch.veltavan.ivy.resource.datamodel.ISavableResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.log.Logger;
import ch.veltavan.swt.dialogs.SwtCommonDialogs;
import ch.veltavan.util.IvyRuntimeException;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.IFormPage;

@SuppressWarnings("restriction")
public class ResourceDataModelEditorDelegate implements IResourceDataModelEditor, IModifyable
{
  private static final Logger LOGGER = Logger.getPackageLogger(ResourceDataModelEditorDelegate.class);

  private final IResourceDataModelEditor fRdmEditor;
  private final IEditorPart fEditorPart;
  /**
   * Volatile and checked inside refresh's deferred task, so a refresh queued before dispose is
   * dropped.
   */
  private volatile boolean fDisposed = false;
  /**
   * Set while reload runs, so a reload called while one is already running returns at once instead
   * of asking or refreshing twice.
   */
  private boolean fIsReloading = false;
  /**
   * True during doSave; the model listener skips reloading on CHANGED events while it is set.
   */
  private boolean isSaving = false;
  private boolean fEditorActive = false;
  private IEditResourceDataModel<?> editDataModel;
  private IResourceDataModelProvider<?, ?> dataModelProvider;
  private IResourceDataModelListener dataModelListener;
  private ActivationListener fActivationListener;
  /**
   * Modification stamp of the external change the user declined to reload, or null when none has
   * been declined.
   */
  private Long doNotReloadChangesWithModificationStamp;

  public ResourceDataModelEditorDelegate(IResourceDataModelEditor editor)
  {
    fRdmEditor = editor;
    // The same editor object is held under two types; this cast throws ClassCastException if the
    // editor is not an IEditorPart.
    fEditorPart = (IEditorPart) editor;
  }

  @Override
  public ISavableResourceDataModel getDataModel()
  {
    // Needs a loaded model: before loadDataModel sets editDataModel this throws
    // NullPointerException, and the cast assumes the model is savable.
    return (ISavableResourceDataModel) editDataModel.getResourceDataModel();
  }

  @Override
  public void refresh(final Object hint)
  {
    Display display = this.fEditorPart.getSite().getShell().getDisplay();
    // Deferred to the display's event queue so callers need not be on the UI thread; the disposed
    // check drops the task if the editor closed first.
    display.asyncExec(() -> {
      if (!isDisposed())
      {
        doRefresh(hint);
      }
    });
  }

  @Override
  public void doRefresh(Object hint)
  {
    this.fRdmEditor.doRefresh(hint);
  }

  @Override
  public boolean isSaving()
  {
    return isSaving;
  }

  @Override
  public void closeWithoutSave()
  {
    Display display = this.fEditorPart.getSite().getShell().getDisplay();
    display.asyncExec(() -> {

      try
      {
        // false closes the editor without prompting to save, and any failure while closing is
        // swallowed so the deferred task never throws.
        fEditorPart.getSite().getPage().closeEditor(fEditorPart, false);
      }
      catch (Throwable t)
      {
      }
    });
  }

  private boolean shouldReload()
  {
    // In sync means nothing to reload. Out of sync and clean means reload without asking. Out of
    // sync with unsaved edits means asking the user.
    if (!getDataModel().isSynchron())
    {
      if (isDirty())
      {
        return askShouldReload();
      }
      return true;
    }
    return false;
  }

  @Override
  public void reload()
  {
    if (!isReloading())
    {
      // The flag is reset in finally, so even an unchecked exception from refresh cannot leave
      // reload disabled.
      fIsReloading = true;
      try
      {
        if (shouldReload())
        {
          try
          {
            editDataModel.refresh();
          }
          catch (ResourceDataModelException ex)
          {
            // Reload failures are shown in a bug dialog and not rethrown.
            SwtCommonDialogs.openBugDialog(fEditorPart.getSite().getShell(), "Could not reload data model", ex);
          }
        }
      }
      finally
      {
        fIsReloading = false;
      }
    }
  }

  private boolean isReloading()
  {
    return fIsReloading;
  }

  /**
   * @throws PartInitException
   *           if a problem occurs initing the resource data model editor
   */
  void init() throws PartInitException
  {
    // The provider class comes from the editor's getProvider, and its instance from the global
    // injector.
    dataModelProvider = DiCore.getGlobalInjector().getInstance(getProvider());
    try
    {
      loadDataModel();
    }
    catch (Exception ex)
    {
      // Any load failure, checked or not, including IvyRuntimeException from guessProject, becomes
      // a PartInitException carrying the plugin's symbolic name.
      throw new PartInitException(new Status(IStatus.ERROR, //
              DesignerIDEPlugin.getDefault().getBundle().getSymbolicName(), //
              0, "Could not load data model", ex));
    }

    // Registered only after loading, since the listener reads the editor's data model on every
    // event; it reports to the editor, not to this delegate.
    dataModelListener = new ResourceDataModelListener(fRdmEditor);
    dataModelProvider.addResourceDataModelListener(dataModelListener);

    fActivationListener = new ActivationListener();
    // The part listener tracks this editor on its own window, while the window listener sees
    // activation of any workbench window.
    fEditorPart.getSite().getWorkbenchWindow().getPartService().addPartListener(fActivationListener);
    PlatformUI.getWorkbench().addWindowListener(fActivationListener);
  }

  /**
   * Loads the edit data model for the editor input.
   * 
   * @throws ResourceDataModelException
   * @throws CoreException
   */
  void loadDataModel() throws ResourceDataModelException, CoreException
  {
    IEditorInput editorInput = fEditorPart.getEditorInput();
    IResource resource = editorInput.getAdapter(IResource.class);
    // A resource input is resolved first. Only an input without a resource is resolved as a
    // storage input. With neither, editDataModel stays null.
    if (resource != null)
    {
      // A null from the provider becomes an exception, so init fails rather than leaving the
      // editor without a model.
      editDataModel = ((IResourceDataModelProvider) dataModelProvider).getEditDataModelFor(resource);
      if (editDataModel == null)
      {
        throw new ResourceDataModelException("Editor Data Model does not exist for resource " + resource);
      }
    }
    else if (editorInput instanceof IStorageEditorInput)
    {
      IStorageEditorInput storageEditorInput = (IStorageEditorInput) editorInput;
      IStorage storage = storageEditorInput.getStorage();
      editDataModel = dataModelProvider.getEditDataModelFor(storage, guessProject(storage));
      if (editDataModel == null)
      {
        throw new ResourceDataModelException("Editor Data Model does not exist for storage " + storage);
      }
    }
  }

  private static IProject guessProject(IStorage storage)
  {
    // The project is taken from the first path segment, e.g. /Proj/forms/a.xml gives Proj. Failing
    // that, the first workspace project is used, and with no projects opening fails.
    IPath storagePath = storage.getFullPath();
    IResourcePersistencyService resourcePersistencyService = IApplicationConfigurationManager.instance()
            .getResourcePersistencyService();
    IProject project = guessProjectFromWorkspacePath(resourcePersistencyService, storagePath);
    if (project != null)
    {
      return project;
    }
    project = getFirstProject(resourcePersistencyService);
    if (project != null)
    {
      return project;
    }
    throw new IvyRuntimeException("Cannot open editor because no project is available in the workspace");
  }

  /**
   * Attempt to obtain the project from a workspace absolute path.
   * 
   * @param resourcePersistencyService
   *          The resource persistency service.
   * @param storagePath
   *          The workspace absolute path to the editorInput.
   * @return The IProject containing the requested resource.
   */
  private static IProject guessProjectFromWorkspacePath(IResourcePersistencyService resourcePersistencyService, IPath storagePath)
  {
    return resourcePersistencyService.getEclipseProject(storagePath.segment(0));
  }

  private static IProject getFirstProject(IResourcePersistencyService resourcePersistencyService)
  {
    List<IProject> projects = resourcePersistencyService.getEclipseProjects();
    if (!projects.isEmpty())
    {
      return projects.get(0);
    }
    return null;
  }

  @Override
  public boolean canModify()
  {
    try
    {
      // On a ResourceDataModelException the error is logged and shown, and the answer is false.
      return editDataModel.canModify(fEditorPart.getSite().getShell());
    }
    catch (ResourceDataModelException ex)
    {
      LOGGER.warn(ex);
      SwtCommonDialogs.openErrorDialog(fEditorPart.getSite().getShell(), ex);
      return false;
    }
  }

  boolean askShouldReload()
  {
    Long resourceModificationStamp = getDataModel().getStorage().getModificationStamp();
    // Long.equals is false while nothing has been declined. For example, if the user cancels at
    // stamp 42, later activations at stamp 42 return false silently, while a new change to stamp
    // 43 asks again.
    if (resourceModificationStamp.equals(doNotReloadChangesWithModificationStamp))
    {
      // We already asked the question
      return false;
    }

    boolean answer = SwtCommonDialogs.openQuestionDialog(fEditorPart.getSite().getShell(),
            "Resource has been changed", "The resource file has been changed on the file system\n"
                    + "Do you want to reload the changes?", "Reload", "Cancel");
    if (!answer)
    {
      doNotReloadChangesWithModificationStamp = getDataModel().getStorage().getModificationStamp();
    }
    else
    {
      // Choosing Reload clears the remembered stamp, so a later declined change is tracked afresh.
      doNotReloadChangesWithModificationStamp = null;
    }
    return answer;
  }

  boolean askShouldOverwrite()
  {
    // Returns true only if the user picks Overwrite.
    return SwtCommonDialogs.openQuestionDialog(fEditorPart.getSite().getShell(), "Update conflict",
            "The resource file has been changed on the file system\n"
                    + "Do you want to overwrite the changes made on the file system?", "Overwrite", "Cancel");
  }

  void dispose()
  {
    // These checks let dispose run after an init that failed before the listener was created.
    if (dataModelListener != null && dataModelProvider != null)
    {
      dataModelProvider.removeResourceDataModelListener(dataModelListener);
    }
    fEditorPart.getSite().getWorkbenchWindow().getPartService().removePartListener(fActivationListener);
    PlatformUI.getWorkbench().removeWindowListener(fActivationListener);
    if (editDataModel != null)
    {
      editDataModel.decreaseEditors();
    }

    fDisposed = true;
  }

  private boolean isDisposed()
  {
    return fDisposed;
  }

  boolean isDirty()
  {
    // Without a loaded model the editor counts as clean.
    if (editDataModel != null)
    {
      return editDataModel.hasChanged();
    }
    return false;
  }

  /**
   * Tracks whether this editor is the active part, and reloads when it becomes active, or when any
   * workbench window is activated while it is active, so external file changes are picked up on
   * return.
   */
  public class ActivationListener implements IPartListener, IWindowListener
  {

    @Override
    public void partOpened(IWorkbenchPart part)
    {
      // nop
    }

    @Override
    public void partDeactivated(IWorkbenchPart part)
    {
      if (part == fEditorPart)
      {
        fEditorActive = false;
      }
    }

    @Override
    public void partClosed(IWorkbenchPart part)
    {
      // nop
    }

    @Override
    public void partBroughtToTop(IWorkbenchPart part)
    {
      // nop
    }

    @Override
    public void partActivated(IWorkbenchPart part)
    {
      if (part == fEditorPart)
      {
        // The flag is set before reload, so isActive is already true during it.
        fEditorActive = true;
        reload();
      }
    }

    @Override
    public void windowOpened(IWorkbenchWindow window)
    {
      // nop
    }

    @Override
    public void windowDeactivated(IWorkbenchWindow window)
    {
      // nop
    }

    @Override
    public void windowClosed(IWorkbenchWindow window)
    {
      // nop
    }

    @Override
    public void windowActivated(IWorkbenchWindow window)
    {
      // windowDeactivated leaves fEditorActive unchanged, so switching back to the window reloads
      // an editor that was active when the window was left.
      if (fEditorActive)
      {
        reload();
      }
    }

  }

  @Override
  public void fireDirtyStateChanged()
  {
    this.fRdmEditor.fireDirtyStateChanged();
  }

  @Override
  public Class<? extends IResourceDataModelProvider<?, ?>> getProvider()
  {
    return this.fRdmEditor.getProvider();
  }

  public void doSave()
  {
    // Nothing is saved when the editor reports an invalid model.
    if (validateDataModel())
    {
      try
      {
        // Set before the conflict question and cleared in finally, so it also covers the early
        // return when the user cancels.
        this.isSaving = true;
        if (!editDataModel.isSynchron())
        {
          final Flag result = new Flag();
          // syncExec blocks until the dialog is answered; Flag carries the answer out because a
          // lambda cannot assign a local variable.
          fEditorPart.getSite().getShell().getDisplay()
          .syncExec(() -> result.setValue(askShouldOverwrite()));
          if (!result.getValue())
          {
            return;
          }
        }

        if (this.fRdmEditor instanceof FormEditor)
        {
          // Only the active page is asked to save, and before the model itself is saved.
          IFormPage page = ((FormEditor) this.fRdmEditor).getActivePageInstance();
          if (page != null)
          {
            page.doSave(new NullProgressMonitor());
          }
        }
        editDataModel.save();
      }
      catch (ResourceDataModelException ex)
      {
        // Save failures are shown in a bug dialog and not rethrown.
        SwtCommonDialogs.openBugDialog(fEditorPart.getSite().getShell(), "Could not save data model", ex);
      }
      finally
      {
        this.isSaving = false;
      }
    }
  }

  @Override
  public boolean validateDataModel()
  {
    return this.fRdmEditor.validateDataModel();

  }

  @Override
  public boolean isActive()
  {
    return fEditorActive;
  }

  @Override
  public boolean isImmutable()
  {
    return editDataModel.getResourceDataModel().isImmutable();
  }

  /**
   * Mutable holder for the syncExec result; it starts false, so the save goes ahead only when the
   * answer was set to true.
   */
  private static final class Flag
  {
    private boolean value;

    public Flag()
    {
      this(false);
    }

    public Flag(final boolean initValue)
    {
      this.value = initValue;
    }

    public void setValue(final boolean newValue)
    {
      this.value = newValue;
    }

    public boolean getValue()
    {
      return this.value;
    }

    @Override
    public String toString()
    {
      return value ? "Flag(true)" : "Flag(false)";
    }
  }
}
