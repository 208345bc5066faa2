/*
 * A workbench wizard that adds a new web service client to a project's shared client
 * configuration. The page creates the client in the edit model as soon as its control is built,
 * and the section edits that client directly. Finish saves the whole model. Cancel removes the
 * client and then saves, so the stored configuration again matches the state before the wizard.
 * Either way the save also lowers the model's editor count. init only warns when the model already
 * has unsaved changes from the editor; it does not stop the wizard.
 */
package ch.veltavan.ivy.designer.webserviceui.restricted;

import ch.veltavan.ivy.designer.DesignerUtil;
import ch.veltavan.ivy.designer.ui.editor.IModifyable;
import ch.veltavan.ivy.designer.webserviceui.restricted.generator.WebServiceClientGeneratorStarter;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.IEditResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.internal.DataModelStorageFactory;
import ch.veltavan.ivy.webservice.datamodel.IProjectWebserviceProvider;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceConfig;
import ch.veltavan.ivy.webservice.datamodel.IWebserviceConfigs;
import ch.veltavan.ivy.webservice.datamodel.IWebserviceConfigManager;
import ch.veltavan.swt.dialogs.SwtCommonDialogs;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class NewWebServiceClientWizard extends Wizard implements INewWizard
{
  private final Project project;
  /**
   * Shared with the page, which adds the new client to this model and later saves or rolls it
   * back.
   */
  private final IEditResourceDataModel<IWebserviceConfigs> editResourceDataModel;
  private WebServiceWizardPage webServiceWizardPage;

  /**
   * The no-argument constructor the workbench uses; it takes both the project and the edit model
   * from the active project.
   */
  public NewWebServiceClientWizard()
  {
    this(DesignerUtil.getActiveProject().project(),
            getEditResourceDataModel(DesignerUtil.getActiveProject()));
  }

  public NewWebServiceClientWizard(Project project, IEditResourceDataModel<IWebserviceConfigs> editResourceDataModel)
  {
    this.project = project;
    this.editResourceDataModel = editResourceDataModel;
    setWindowTitle("New Web Service Client");
    setNeedsProgressMonitor(false);
    setHelpAvailable(false);
  }

  @Override
  public void addPages()
  {
    this.webServiceWizardPage = new WebServiceWizardPage(this.project, this.editResourceDataModel);
    addPage(this.webServiceWizardPage);
  }

  @Override
  public boolean performFinish()
  {
    // Always reports success, because a failed save comes out as a RuntimeException from the page
    // instead.
    save();
    return true;
  }

  @Override
  public boolean performCancel()
  {
    // Saving after the removal writes the model back without the new client and lowers the editor
    // count, just as finishing does.
    rollback();
    return super.performCancel();
  }

  private IWebServiceConfig save()
  {
    return webServiceWizardPage.save();
  }

  private void rollback()
  {
    webServiceWizardPage.rollback();
    webServiceWizardPage.save();
  }

  /**
   * Goes from the project's web service provider to its configuration resource, cast to IFile,
   * then to a storage for that file and its edit data model. A checked load failure is wrapped in
   * an unchecked exception, so constructing the wizard fails.
   */
  private static IEditResourceDataModel<IWebserviceConfigs> getEditResourceDataModel(IIvyProject project)
  {
    try
    {
      IProjectWebserviceProvider webServiceManager = IWebserviceConfigManager.instance().getProjectDataModelFor(project.project());
      IFile resource = (IFile) webServiceManager.getWebserviceConfig().getResource();
      IDataModelStorage dataModelStorage = DataModelStorageFactory.createDataModelStorage(resource);
      return webServiceManager.getEditDataModelFor(dataModelStorage);
    }
    catch (ResourceDataModelException ex)
    {
      throw new RuntimeException("Could not load resource data model of web service clients.", ex);
    }
  }

  @Override
  public void init(IWorkbench workbench, IStructuredSelection selection)
  {
    // Only a warning: the wizard still opens on a model that holds the editor's unsaved changes.
    if (this.editResourceDataModel.hasChanged())
    {
      SwtCommonDialogs.openWarningDialog(Display.getDefault().getActiveShell(),
              "Web Service Client Editor has not yet saved changes",
              "The Web Service Client Editor has not yet saved changes. Please open the Web Service Client Editor and save your changes. After that try again.");
    }
  }

  public static class WebServiceWizardPage extends WizardPage
  {
    private final Project project;
    private final IEditResourceDataModel<IWebserviceConfigs> editResourceDataModel;
    /**
     * Null until createControl builds the new client, and used by rollback, save and generation
     * afterwards.
     */
    private IWebServiceConfig webServiceConfig;

    protected WebServiceWizardPage(Project project, IEditResourceDataModel<IWebserviceConfigs> editResourceDataModel)
    {
      super("New Web Service Client");
      setTitle("New Web Service Client");
      setDescription("Define a new Web Service Client.");
      this.project = project;
      this.editResourceDataModel = editResourceDataModel;
    }

    @Override
    public void createControl(Composite parent)
    {
      parent.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
      // The section takes a modifiable adapter that reads immutability from the storage and asks
      // the model for permission.
      WebServiceSection section = new WebServiceSection(parent, toModifyable(parent.getShell(), this.editResourceDataModel), this.editResourceDataModel.getStorage().project());
      // The client is created in the shared model at once under the name "Web Service", so
      // cancelling has to remove it again.
      webServiceConfig = this.editResourceDataModel.getResourceDataModel().createClient("Web Service");
      // The generator reads the client's configuration and library name at the moment it is
      // called, so it uses whatever the user has edited by then.
      section.setGenerator(() -> generateWebServiceClasses(parent.getShell()));
      section.selectionChanged(this.webServiceConfig.getWebServiceInfo());
      setControl(section.getPanel());
      // The page is complete right away, so Finish is available without any validation.
      setPageComplete(true);
    }

    private void rollback()
    {
      this.editResourceDataModel.getResourceDataModel().removeClient(webServiceConfig);
    }

    /**
     * Saves the whole configuration model, not just this client, and then lowers the edit model's
     * editor count.
     */
    private IWebServiceConfig save()
    {
      try
      {
        this.editResourceDataModel.getResourceDataModel().save();
        this.editResourceDataModel.decreaseEditors();
        return webServiceConfig;
      }
      catch (ResourceDataModelException ex)
      {
        throw new RuntimeException("Could not save resource data model of web service clients.", ex);
      }
    }

    private void generateWebServiceClasses(Shell shell)
    {
      WebServiceClientGeneratorStarter.startGeneration(this.project,
              shell,
              webServiceConfig.getConfig(),
              webServiceConfig.getWebServiceInfo().getLibrary());
    }

    /**
     * Adapts the edit data model to IModifyable: immutability comes from its storage, and a
     * ResourceDataModelException from canModify counts as not modifiable.
     */
    private static IModifyable toModifyable(Shell shell, IEditResourceDataModel<IWebserviceConfigs> resourceDataModel)
    {
      return new IModifyable()
      {
        @Override
        public boolean isImmutable()
        {
          return resourceDataModel.getStorage().isImmutable();
        }

        @Override
        public boolean canModify()
        {
          try
          {
            return resourceDataModel.canModify(shell);
          }
          catch (ResourceDataModelException ex)
          {
            return false;
          }
        }
      };
    }
  }
}
