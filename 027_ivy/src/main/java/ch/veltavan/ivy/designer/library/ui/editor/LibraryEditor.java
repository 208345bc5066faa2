/*
 * Form editor for a project's library configuration, backed by a resource data model whose
 * provider is the library configuration manager. addPages builds a deployment page and a
 * required-projects page, and doRefresh forwards each refresh to both of them. If the graph
 * settings ask for it, init also shows the project graph view. When the data model cannot be
 * loaded, init closes this editor and opens the same input in the Maven POM editor instead; other
 * init failures propagate.
 */
package ch.veltavan.ivy.designer.library.ui.editor;

import ch.veltavan.ivy.designer.library.ui.editor.deployment.ProjectDeploymentFormPage;
import ch.veltavan.ivy.designer.library.ui.editor.required.RequiredProjectsFormPage;
import ch.veltavan.ivy.designer.library.ui.graph.ProjectGraphSettings;
import ch.veltavan.ivy.designer.ui.editor.AbstractResourceDataModelFormEditor;
import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;
import ch.veltavan.ivy.library.ILibraryConfiguration;
import ch.veltavan.ivy.library.ILibraryConfigurationManager;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProvider;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.log.Logger;
import ch.veltavan.swt.dialogs.SwtCommonDialogs;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;

/**
 * Form editor of the project deployment descriptor.
 */
public class LibraryEditor extends AbstractResourceDataModelFormEditor
{
  public static final String ID = "ch.veltavan.ivy.designer.library.ui.editor.LibraryEditor"; //$NON-NLS-1$
  
  public static final String TITLE = "Project Deployment Descriptor"; //$NON-NLS-1$

  private static final Logger LOGGER = Logger.getPackageLogger(LibraryEditor.class);
  
  /**
   * Both page fields stay null until addPages assigns them, and doRefresh dereferences them.
   */
  private ProjectDeploymentFormPage deploymentFormPage;
  private RequiredProjectsFormPage requiredProjectsFormPage;
  
  @Override
  protected void addPages()
  {
    try
    {
      // If a page constructor throws, the pages after it are not added; the error is logged and
      // shown in a bug dialog rather than rethrown.
      deploymentFormPage = new ProjectDeploymentFormPage(this);
      addPage(deploymentFormPage);
      requiredProjectsFormPage = new RequiredProjectsFormPage(this);
      addPage(requiredProjectsFormPage);
    }
    catch (PartInitException ex)
    {
      LOGGER.error(ex);
      SwtCommonDialogs.openBugDialog(getSite().getShell(), "Could not initialize the library editor", ex);
    }
  }

  public ILibraryConfiguration getLibraryConfiguration()
  {
    // The cast relies on the data model being produced by the provider that getProvider names.
    return (ILibraryConfiguration)getDataModel();
  }
  
  @Override
  public Class<? extends IResourceDataModelProvider<?, ?>> getProvider()
  {
    return ILibraryConfigurationManager.class;
  }

  @Override
  public void doRefresh(Object hint)
  {
    deploymentFormPage.refresh();
    requiredProjectsFormPage.refresh();
  }

  @Override
  public void init(IEditorSite site, IEditorInput input) throws PartInitException
  {
    try
    {
      super.init(site, input);
      // The graph view is opened only when the graph settings request it on editor activation.
      if (new ProjectGraphSettings().showGraphWhenEditorIsActivated())
      {        
        EclipseUiUtil.EclipseViewUtil.showView("ch.veltavan.ivy.project.graph.view");
      }
    }
    catch (PartInitException ex)
    {
      // A data model load failure arrives as the cause inside the PartInitException status. Only
      // that case falls back to the POM editor; any other cause is rethrown.
      if (ex.getStatus().getException() instanceof ResourceDataModelException)
      {
        // This editor is closed without saving before the same input is handed to the POM editor.
        closeWithoutSave();
        OpenPomEditorAction.openMavenPomEditor(site.getPage(), input);
      }
      else
      {
        throw ex;
      }
    }
    // The title is set when init succeeded or the data model could not be loaded.
    setProjectNameAsEditorTitle();
  }
}
