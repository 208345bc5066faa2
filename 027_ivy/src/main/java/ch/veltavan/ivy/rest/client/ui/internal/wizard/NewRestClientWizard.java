/*
 * A two-page wizard that adds a named REST client to the active project's client data model, and
 * optionally generates client classes from an OpenAPI schema. The first page checks the name
 * against existing client names. The generator page accepts a blank schema. performFinish adds and
 * saves the entry; when a schema URI was given, it also starts generation and saves again. The
 * data model's editor is released on cancel, or by the last save of finish. The created config is
 * exposed as the wizard's selection.
 */
package ch.veltavan.ivy.rest.client.ui.internal.wizard;

import ch.veltavan.ivy.designer.DesignerUtil;
import ch.veltavan.ivy.designer.webserviceui.restricted.generator.JaxRsClientGeneratorStarter;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.datamodel.IEditResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.internal.DataModelStorageFactory;
import ch.veltavan.ivy.rest.client.config.restricted.IProjectRestClientsManager;
import ch.veltavan.ivy.rest.client.config.restricted.IRestClientConfig;
import ch.veltavan.ivy.rest.client.config.restricted.IRestClients;
import ch.veltavan.validation.SimpleValidator;

import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class NewRestClientWizard extends Wizard
        implements INewWizard, ISelectionProvider
{
  public static final String WIZARD_ID = "ch.veltavan.ivy.rest.client.ui.internal.wizard.NewRestClientWizard";
  
  protected final NewRestClientWizardPage page;
  private final IEditResourceDataModel<IRestClients> editResourceDataModel;
  private final JaxRsGeneratePage gen;
  /**
   * Null until the first finish; it guards against adding the client twice and supplies the
   * selection.
   */
  public IRestClientConfig created;

  public NewRestClientWizard()
  {
    // Resolves the edit data model of the currently active designer project.
    this(getEditResourceDataModel(DesignerUtil.getActiveProject()));
  }

  public NewRestClientWizard(IEditResourceDataModel<IRestClients> editResourceDataModel)
  {
    setNeedsProgressMonitor(false);
    setHelpAvailable(false);
    setWindowTitle("New REST Client");
    this.editResourceDataModel = editResourceDataModel;
    this.page = new NewRestClientWizardPage(createValidator());
    this.gen = new JaxRsGeneratePage();
    // Lets the wizard finish without a schema, in which case no classes are generated.
    gen.allowEmpty(true);
  }

  @Override
  public void addPages()
  {
    addPage(page);
    addPage(gen);
  }

  @Override
  public boolean performCancel()
  {
    editResourceDataModel.decreaseEditors();
    return super.performCancel();
  }

  @Override
  public boolean performFinish()
  {
    // A repeated finish after success only returns true and adds no second entry.
    if (created == null)
    {
      IRestClientConfig config = save();
      if (gen.hasSchemaUri())
      {
        JaxRsClientGeneratorStarter.generateClient(getShell(), config, gen.getOpenApiConfig());
        // The save after generation is the one that releases the editor.
        persistDataModel(true);
      }
      created = config;
    }
    return true;
  }

  private IRestClientConfig save()
  {
    var restConfig = editResourceDataModel.getResourceDataModel().addNewRestClient();
    restConfig.setName(page.getClientName());
    // With a schema URI the editor is released only by the save after generation.
    persistDataModel(!gen.hasSchemaUri());
    return restConfig;
  }

  private void persistDataModel(boolean release)
  {
    try
    {
      // With release, decreaseEditors in finally runs whether or not save succeeds.
      editResourceDataModel.save();
    }
    catch (ResourceDataModelException ex)
    {
      // Wrapped unchecked so the failure aborts finish; any release still runs in the finally
      // block.
      throw new RuntimeException("Could not save resource data model of REST service clients.", ex);
    }
    finally
    {
      if (release)
      {
        editResourceDataModel.decreaseEditors();
      }
    }
  }

  @Override
  public void init(IWorkbench workbench, IStructuredSelection selection)
  {
  }

  private SimpleValidator createValidator()
  {
    Set<String> existingRestClientNames = editResourceDataModel.getResourceDataModel().getRestClients()
            .stream()
            .map(IRestClientConfig::getName)
            .collect(Collectors.toSet());
    // Blocks names that already exist in the data model and names longer than 200 characters.
    return new SimpleValidator.Builder("REST Client Name")
            .existingValuesToBlock(existingRestClientNames)
            .maxInputLength(200)
            .build();
  }

  private static IEditResourceDataModel<IRestClients> getEditResourceDataModel(IIvyProject project)
  {
    try
    {
      var restServiceManager = IProjectRestClientsManager.of(project.project());
      IFile resource = (IFile) restServiceManager.getRestClients().getResource();
      var dataModelStorage = DataModelStorageFactory.createDataModelStorage(resource);
      // Builds storage on the clients resource and gets its editable data model from the project's
      // manager.
      return restServiceManager.getEditDataModelFor(dataModelStorage);
    }
    catch (ResourceDataModelException ex)
    {
      throw new RuntimeException("Could not load resource data model of REST service clients.", ex);
    }
  }

  /**
   * Listener registration is ignored; callers read the result through getSelection only.
   */
  @Override
  public void addSelectionChangedListener(ISelectionChangedListener listener)
  {}

  @Override
  public ISelection getSelection()
  {
    if (created == null)
    {
      // Empty until finish has created a client; after that it holds the created config.
      return StructuredSelection.EMPTY;
    }
    return new StructuredSelection(created);
  }

  @Override
  public void removeSelectionChangedListener(ISelectionChangedListener listener)
  {}

  @Override
  public void setSelection(ISelection selection)
  {}
}
