/*
 * A form editor for a resource holding web service configurations, backed by the
 * IWebserviceConfigManager provider. It adds one main form page, uses the project name as its
 * title, and listens on the site's selection provider so that selecting a config reveals it in the
 * main page. After each save it refreshes the active page.
 */
package ch.veltavan.ivy.designer.webserviceui.restricted;

import ch.veltavan.ivy.designer.ui.editor.AbstractResourceDataModelFormEditor;
import ch.veltavan.ivy.designer.ui.editor.IRefreshable;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProvider;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceConfig;
import ch.veltavan.ivy.webservice.datamodel.IWebserviceConfigManager;
import ch.veltavan.ivy.webservice.datamodel.IWebserviceConfigs;
import ch.veltavan.log.Logger;
import ch.veltavan.swt.SwtSelectionUtil;
import ch.veltavan.swt.dialogs.SwtCommonDialogs;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;

public class WebServiceEditor extends AbstractResourceDataModelFormEditor {

  private static final Logger LOGGER = Logger.getPackageLogger(WebServiceEditor.class);

  public static final String EDITOR_ID = "ch.veltavan.ivy.designer.ws.WSEditor";

  private MainWebServiceFormPage mainPage;

  /**
   * Returns the Project of this editor.
   *
   * @return the Project of the edited web service configuration
   */
  public Project project() {
    // Resolved from the data model each time rather than stored in the editor.
    return getWebserviceConfigurationModel().project();
  }

  /**
   * The project which is attached to the edited file
   *
   * @return eclipse project
   * @deprecated use {@link #project()} instead
   */
  @Deprecated(since = "13.2.0", forRemoval = true)
  public IProject eclipseProject() {
    return getWebserviceConfigurationModel().getStorage().getProject();
  }

  @Override
  protected void addPages() {
    try {
      mainPage = new MainWebServiceFormPage(this, getWebserviceConfigurationModel());
      addPage(mainPage);
    } catch (PartInitException ex) {
      LOGGER.error(ex);
      SwtCommonDialogs.openBugDialog(getSite().getShell(), "Could not initialize Web Service Client Editor", ex);
    }
  }

  @Override
  public void doSave(IProgressMonitor monitor) {
    super.doSave(monitor);
    // Refreshes after saving so the page shows the saved model; the hint passed here is not read.
    doRefresh(null);
  }

  @Override
  public Class<? extends IResourceDataModelProvider<?, ?>> getProvider() {
    return IWebserviceConfigManager.class;
  }

  /**
   * Requires the active page to implement IRefreshable; otherwise the cast throws.
   */
  @Override
  public void doRefresh(Object hint) {
    ((IRefreshable) getActivePageInstance()).doRefresh();
  }

  @Override
  public void init(IEditorSite site, IEditorInput input) throws PartInitException {
    super.init(site, input);
    setProjectNameAsEditorTitle();
    installSelectionChangedListenerForWebServiceConfiguration(site);
  }

  private void installSelectionChangedListenerForWebServiceConfiguration(IEditorSite site) {
    // mainPage is assigned in addPages, so this listener relies on the pages existing before a
    // config is selected.
    site.getSelectionProvider().addSelectionChangedListener(change -> {
      Object selection = SwtSelectionUtil.getFirstElement(change.getSelection());
      // Selections that are not a web service config are ignored.
      if (selection instanceof IWebServiceConfig config) {
        mainPage.selectReveal(config);
      }
    });
  }

  public IWebserviceConfigs getWebserviceConfigurationModel() {
    // Casts the generic data model to the configuration collection this editor works on.
    return (IWebserviceConfigs) getDataModel();
  }
}
