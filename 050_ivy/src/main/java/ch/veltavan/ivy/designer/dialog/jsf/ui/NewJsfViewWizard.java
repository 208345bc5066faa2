/*
 * Wizard that adds another JSF view file to an existing Html Dialog. Its single page collects the
 * target dialog and the view name. getResourceCreator turns these into a creator that asks the JSF
 * view technology configuration to create the file. The wizard offers the editor preferred by the
 * JSF designer UI as the editor to open.
 */
package ch.veltavan.ivy.designer.dialog.jsf.ui;

import ch.veltavan.ivy.designer.ui.view.IViewTechnologyDesignerUi;
import ch.veltavan.ivy.designer.ui.view.ViewTechnologyDesignerUiRegistry;
import ch.veltavan.ivy.designer.ui.wizard.AbstractIvyResourceWizard;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.configuration.ViewTechnologyConfigurationRegistry;
import ch.veltavan.ivy.dialog.configuration.jsf.JsfViewTechnologyConfiguration;
import ch.veltavan.ivy.resource.AbstractResourceCreator;
import ch.veltavan.ivy.resource.IResourceCreator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;

/**
 * Wizard for creation of new Html Dialog JSF views
 * 
 */
public class NewJsfViewWizard extends AbstractIvyResourceWizard
{
  private NewJsfViewWizardPage page;

  /**
   * Constructs a new wizard.
   */
  public NewJsfViewWizard()
  {
    super();
    setNeedsProgressMonitor(true);
    setWindowTitle("New Html Dialog View");
  }

  /** {@inheritDoc} */
  @Override
  public void addPages()
  {
    // The page gets the workbench selection so it can prefill the Html Dialog field.
    page = new NewJsfViewWizardPage(getSelection());
    addPage(page);
  }

  /** {@inheritDoc} */
  @Override
  protected String getCreationJobName()
  {
    return "Create Html Dialog View";
  }

  @Override
  protected String[] getIdOfEditorsToOpen()
  {
    IViewTechnologyDesignerUi viewTechnology = ViewTechnologyDesignerUiRegistry.getViewTechnology("JSF");
    return new String[] { viewTechnology.getPreferredEditorId() };
  }

  @Override
  protected IResourceCreator getResourceCreator()
  {
    // The view name and dialog are read from the page when the creator is built, not when it runs,
    // so the creator keeps the values shown at that moment.
    String jsfViewFileName = page.getJsfViewName();
    final IUserDialog userDialog = page.getUserDialog();

    return new AbstractResourceCreator()
    {
      @Override
      protected IResource[] createResourcesInternal() throws Exception
      {
        JsfViewTechnologyConfiguration jsfViewTechConfig = (JsfViewTechnologyConfiguration) ViewTechnologyConfigurationRegistry
                .getInstance().getViewTechnologyConfiguration("JSF");
        IFile jsfViewFile = jsfViewTechConfig.createAdditionalJsfViewFile(userDialog,
                jsfViewFileName);
        return new IResource[] { jsfViewFile };
      }
    };
  }
}
