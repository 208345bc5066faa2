/*
 * A two-page wizard that creates a new User Dialog: the first page collects the name, namespace,
 * view technology and editors to open, and the second defines the caller data mapping. Both pages
 * and the resource creator share one NewUserDialogWizardData object. Through IUserDialogCreator,
 * callers may preset view technologies, resources to open and a calling process before the pages
 * are added. On finish, UserDialogResourceCreator builds creation parameters from the shared data
 * inside a workspace runnable, creates the dialog, notifies listeners and records the view,
 * process and data class resources in a fixed order.
 */
package ch.veltavan.ivy.designer.dialog.ui.wizard;

import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.ivy.IvyConstants;
import ch.veltavan.ivy.designer.ide.DesignerIDEPlugin;
import ch.veltavan.ivy.designer.ui.view.IViewTechnologyDesignerUi;
import ch.veltavan.ivy.designer.ui.view.ViewTechnologyDesignerUiRegistry;
import ch.veltavan.ivy.designer.ui.wizard.AbstractIvyResourceWizard;
import ch.veltavan.ivy.dialog.configuration.DialogCreationParameters;
import ch.veltavan.ivy.dialog.configuration.DialogCreatorUtil;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialog;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialogManager;
import ch.veltavan.ivy.dialog.view.layout.ViewLayout;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.userdialog.IUserDialogCreator;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.resource.AbstractResourceCreator;
import ch.veltavan.ivy.resource.IResourceCreator;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.ivy.scripting.dataclass.inoutmapping.InOutMappingModel;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.IDialogSettings;

/**
 * New User Dialog Wizard.
 */
@SuppressWarnings("restriction")
public class NewUserDialogWizard extends AbstractIvyResourceWizard implements IUserDialogCreator, IExecutableExtension
{
  /**
   * Key under which the view technology from the extension configuration is stored in this
   * wizard's dialog settings section.
   */
  static final String VIEW_TECHNOLOGY = "ViewTechnology";
  private NewUserDialogWizardPage mainPage;
  /**
   * Set by the resource creator and holds the most recently created dialog.
   */
  private IProjectUserDialog newDialog;
  /**
   * The single data object passed to both pages and read by the resource creator.
   */
  private final NewUserDialogWizardData data = new NewUserDialogWizardData();
  private NewUserDialogInOutMappingWizardPage inOutMappingPage;
  private List<String> selectableViewTechnologies;
  private final List<IUserDialogCreateListener> createListeners = new ArrayList<IUserDialogCreator.IUserDialogCreateListener>();
  /**
   * Null unless a caller preset it; addPages passes it on only when set.
   */
  private EnumSet<DialogResource> resourcesToOpenFinally;

  public NewUserDialogWizard()
  {
    setNeedsProgressMonitor(true);
    setWindowTitle("New User Dialog");
    // Done in the constructor so setInitializationData can write into the settings section right
    // after instantiation.
    ensureDialogSettings();
  }

  @Override
  public void selectableViewTechnologies(List<String> viewTechnologies)
  {
    // Only takes effect when called before addPages, which passes it to the main page.
    this.selectableViewTechnologies = viewTechnologies;
  }

  @Override
  public void selectResourcesToOpenFinally(EnumSet<DialogResource> resourcesToPreSelectForOpenOperation)
  {
    this.resourcesToOpenFinally = resourcesToPreSelectForOpenOperation;
  }

  @Override
  public void setCallingProcess(IProcess callingProcess)
  {
    // Stored in the shared data; the mapping page reads it to fix and disable the caller class.
    data.setCallingProcess(callingProcess);
  }

  /**
   * Ensures section in dialog settings
   */
  private void ensureDialogSettings()
  {
    IDialogSettings workbenchSettings = DesignerIDEPlugin.getDefault().getDialogSettings();
    // The section is named after this class, created on first use and reused later.
    IDialogSettings wizardSettings = workbenchSettings.getSection(NewUserDialogWizard.class.getName());
    if (wizardSettings == null)
    {
      wizardSettings = workbenchSettings.addNewSection(NewUserDialogWizard.class.getName());
    }
    setDialogSettings(wizardSettings);
  }

  @Override
  public void addPages()
  {
    mainPage = new NewUserDialogWizardPage(getSelection(), data);
    if (resourcesToOpenFinally != null)
    {
      mainPage.setResourcesToOpenFinally(resourcesToOpenFinally);
    }
    if (selectableViewTechnologies != null)
    {
      mainPage.setSelectableViewTechnologies(selectableViewTechnologies);
    }
    addPage(mainPage);
    
    inOutMappingPage = new NewUserDialogInOutMappingWizardPage(getSelection(), data);
    addPage(inOutMappingPage);
  }

  @Override
  protected IResourceCreator getResourceCreator()
  {
    return new UserDialogResourceCreator();
  }
  
  @Override
  public boolean canFinish()
  {
    // Finish is disabled while the first page is shown, so the mapping page must be visited and
    // its completion respected.
    boolean onFirstPage = getContainer().getCurrentPage() == mainPage;
    if (!onFirstPage && super.canFinish())
    {
      return true;
    }
    return false;
  }
  
  @Override
  public boolean performFinish()
  {
    // The main page's choices are saved before the base wizard runs the creation.
    mainPage.saveUserSelections();
    return super.performFinish();
  }

  @Override
  protected String getCreationJobName()
  {
    return "Create User Dialog";
  }

  @Override
  protected String[] getIdOfEditorsToOpen()
  {
    // Fixed order of view, logic and data editors; an editor the user did not choose is left as
    // null.
    String[] editorIds = new String[]
    {
            mainPage.isOpenViewEditor() ? getPreferredViewTechnologyEditorId() : null,
            mainPage.isOpenLogicEditor() ? "ch.veltavan.glsp.eclipse.editor" : null,
            mainPage.isOpenDataEditor() ? "ch.veltavan.ivy.designer.dataClasses.ui.editor.client.DataClassEditorClient" : null
    };
    return editorIds;
  }

  private String getPreferredViewTechnologyEditorId()
  {
    String viewTechId = getViewTechnology();
    IViewTechnologyDesignerUi viewTech = ViewTechnologyDesignerUiRegistry.getViewTechnology(viewTechId);
    return viewTech.getPreferredEditorId();
  }

  private String getViewTechnology()
  {
    return data.getPanelGenData().getViewTechnology();
  }

  @Override
  protected int getIndexOfResourceToSelectAndReveal()
  {
    // Index 1 of the created resources is the process resource.
    return 1; // reveal process
  }

  class UserDialogResourceCreator extends AbstractResourceCreator implements IWorkspaceRunnable
  {
    /**
     * Slots are filled in the order view file, process and data class, which
     * getIndexOfResourceToSelectAndReveal relies on.
     */
    private final IResource createdResources[] = new IResource[3];

    @Override
    public IResource[] createResourcesInternal() throws ResourceDataModelException
    {
      try
      {
        // Runs this object's run method as one workspace operation.
        ResourcesPlugin.getWorkspace().run(this, new NullProgressMonitor());
        return createdResources;
      }
      catch (CoreException ex)
      {
        // A ResourceDataModelException wrapped as the cause is rethrown unchanged; any other
        // CoreException is wrapped into a new ResourceDataModelException.
        if (ex.getCause() != null && ex.getCause() instanceof ResourceDataModelException)
        {
          throw (ResourceDataModelException) ex.getCause();
        }
        throw new ResourceDataModelException(ex);
      }
    }

    @Override
    public void run(IProgressMonitor progressMonitor) throws CoreException
    {
      try
      {
        DialogCreationParameters creationParameters = getCreationParameters();
        newDialog = createDialog(creationParameters);
        // Listeners run before the resources are recorded; an exception from a listener fails the
        // whole creation.
        notifyDialogCreated(creationParameters);

        createdResources[0] = newDialog.getViewFile();
        createdResources[1] = newDialog.getProcess().getResource();
        createdResources[2] = newDialog.getDataClass().getResource();
      }
      catch (Exception ex)
      {
        // Every failure leaves run as a CoreException so createResourcesInternal can unwrap it.
        throw EclipseUtil.createCoreException(ex);
      }
    }

    private DialogCreationParameters getCreationParameters() throws Exception
    {
      String dialogName = data.getPanelGenData().getUserDialogName();
      // The id joins the namespace and the name, for example "a.b" and "Form" give "a.b.Form".
      String userDialogId = data.getPanelGenData().getUserDialogNamespace() + "." + dialogName;

      InOutMappingModel inOutDataMappingModel = data.getInOutDataMappingModel();
      // Stays null when no caller class was chosen, so no form fields are passed to the layout.
      List<VariableDesc> formFields = null;
      if (inOutDataMappingModel != null)
      {
        formFields = inOutDataMappingModel.getUiFields();
      }

      String viewTech = data.getPanelGenData().getViewTechnology();
      DialogCreationParameters.Builder builder = new DialogCreationParameters.Builder(data.getProject().project(), userDialogId)
              .viewTechId(viewTech);
      // View content is generated only for XHTML view technologies that have a layout; otherwise
      // the builder gets no view content.
      if (IvyConstants.ViewTechnology.XHTML.contains(viewTech))
      {
        ViewLayout viewLayout = data.getPanelGenData().getViewLayout();
        if (viewLayout != null)
        {
          String layout = data.getPanelGenData().getLayout();
          builder.viewContent(viewLayout.getViewContent(dialogName, layout, formFields));
        }
      }

      if (inOutDataMappingModel != null)
      {
        // Mappings are resolved against the class repository of the target project.
        IIvyScriptClassRepository scriptRepo = IProjectDataClassManager.of(data.getProject().project())
                .getIvyScriptEngine().getClassRepository();
        DialogCreatorUtil.addMapping(builder, inOutDataMappingModel, scriptRepo);
      }

      return builder.toCreationParams();
    }

    private IProjectUserDialog createDialog(DialogCreationParameters createParams) throws Exception
    {
      return IProjectUserDialogManager.of(
              data.getProject().project())
              .createNewDataModelFor(createParams.getDialogRootFolder(), createParams.getDialogId(), new Object[]
              {
                      createParams
              });
    }

    private void notifyDialogCreated(DialogCreationParameters creationParameters)
    {
      // Listeners are notified in the order they were added.
      for (IUserDialogCreateListener listener : createListeners)
      {
        listener.dialogCreated(creationParameters);
      }
    }
  }

  @Override
  public void addCreationListener(IUserDialogCreateListener newUserDialogButton)
  {
    this.createListeners.add(newUserDialogButton);
  }

  @Override
  public void setInitializationData(IConfigurationElement config, String propertyName, Object data) throws CoreException
  {
    // The configuration value is converted to a string and must be a supported view technology;
    // any other value raises an IllegalArgumentException.
    String viewTechnology = data.toString();
    if (IvyConstants.ViewTechnology.SUPPORTED.contains(viewTechnology))
    {
      getDialogSettings().put(VIEW_TECHNOLOGY, viewTechnology);
    }
    else
    {
      throw new IllegalArgumentException(viewTechnology + " is not a valid view technology");
    }
  }

}
