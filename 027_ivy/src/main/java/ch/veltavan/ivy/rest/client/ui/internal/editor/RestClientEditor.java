/*
 * Form editor for the REST clients data model, with one main page listing clients and their
 * details. The model comes from the IRestClientsManager provider and is cast to IRestClients for
 * each lookup. Clients are revealed from two sources: selections on the editor site's provider and
 * problem markers whose LOCATION holds a client name, both resolved through findRestClient and
 * handed to mainPage.selectReveal. Saving is followed by a refresh of the active page.
 */
package ch.veltavan.ivy.rest.client.ui.internal.editor;

import ch.veltavan.ivy.designer.ui.editor.AbstractResourceDataModelFormEditor;
import ch.veltavan.ivy.designer.ui.editor.IRefreshable;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProvider;
import ch.veltavan.ivy.rest.client.config.restricted.IRestClientConfig;
import ch.veltavan.ivy.rest.client.config.restricted.IRestClients;
import ch.veltavan.ivy.rest.client.config.restricted.IRestClientsManager;
import ch.veltavan.log.Logger;
import ch.veltavan.swt.SwtSelectionUtil;
import ch.veltavan.swt.dialogs.SwtCommonDialogs;

import java.util.Optional;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IGotoMarker;

/**
 * Editor for the REST client configuration.
 */
@SuppressWarnings("restriction")
public class RestClientEditor extends AbstractResourceDataModelFormEditor implements IGotoMarker {

  /**
   * Also passed, together with the rest-clients.yaml file name, to
   * RestClientEditorAssociationOverride.
   */
  static final String EDITOR_ID = "ch.veltavan.ivy.rest.client.ui.editor.RestClientEditor";
  private static final Logger LOGGER = Logger.getPackageLogger(RestClientEditor.class);
  /**
   * Set in addPages; select reveals clients through it.
   */
  private MainRestClientFormPage mainPage;

  @Override
  protected void addPages() {
    try {
      mainPage = new MainRestClientFormPage(this, getRestClientConfigurationModel());
      addPage(mainPage);
    } catch (PartInitException ex) {
      LOGGER.error(ex);
      SwtCommonDialogs.openBugDialog(getSite().getShell(), "Could not initialize REST client editor", ex);
    }
  }

  @Override
  public void doSave(IProgressMonitor monitor) {
    super.doSave(monitor);
    // After the model is saved the active page is refreshed to show the saved state.
    doRefresh(null);
  }

  @Override
  public Class<? extends IResourceDataModelProvider<?, ?>> getProvider() {
    return IRestClientsManager.class;
  }

  /**
   * Requires the active page to implement IRefreshable; the hint is not used.
   */
  @Override
  public void doRefresh(Object hint) {
    ((IRefreshable) getActivePageInstance()).doRefresh();
  }

  @Override
  public void init(IEditorSite site, IEditorInput input) throws PartInitException {
    super.init(site, input);
    setProjectNameAsEditorTitle();
    // The selected config is looked up again by id in this editor's model, so the revealed object
    // is the one this editor holds; other selection types are ignored.
    site.getSelectionProvider().addSelectionChangedListener(change -> {
      var selection = SwtSelectionUtil.getFirstElement(change.getSelection());
      if (selection instanceof IRestClientConfig) {
        var id = ((IRestClientConfig)selection).getId();
        select(getRestClientConfigurationModel().findRestClient(id));
      }
    });
  }

  public IIvyProject getIIvyProject() {
    return IIvyProject.of(getRestClientConfigurationModel().project());
  }

  public IRestClients getRestClientConfigurationModel() {
    return (IRestClients) getDataModel();
  }

  @Override
  public void gotoMarker(IMarker marker) {
    var client = getClientFromMarker(marker);
    select(client);
  }

  private Optional<IRestClientConfig> getClientFromMarker(IMarker marker) {
    try {
      // LOCATION is expected to hold the client name; a non-string value, an unknown name, or a
      // CoreException all give an empty Optional and no selection.
      var clientObj = marker.getAttribute(IMarker.LOCATION);
      if (clientObj instanceof String) {
        var clientName = (String)clientObj;
        return getRestClientConfigurationModel().findRestClient(clientName);
      }
    } catch (CoreException ex) {
      // no client no selection
    }
    return Optional.empty();
  }
  
  private void select(Optional<IRestClientConfig> config) {
    // Empty lookups do nothing, so an unknown id or name leaves the current selection as it is.
    if (config.isPresent()) {
      mainPage.selectReveal(config.get());      
    }
  }
}
