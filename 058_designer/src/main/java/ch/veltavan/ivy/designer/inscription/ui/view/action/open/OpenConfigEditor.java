/*
 * Opens the project's web service or REST client configuration file in an editor and, when a
 * specific config entry is given, selects that entry there. Each open overload first finds the
 * file, either from the given config's owning collection or else from the project-wide manager.
 * When no file is found, nothing is opened.
 */
package ch.veltavan.ivy.designer.inscription.ui.view.action.open;

import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.rest.client.config.restricted.IProjectRestClientsManager;
import ch.veltavan.ivy.rest.client.config.restricted.IRestClientConfig;
import ch.veltavan.ivy.webservice.datamodel.IProjectWebserviceProvider;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceConfig;
import ch.veltavan.log.Logger;

import java.util.Optional;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;

public class OpenConfigEditor
{
  private static final Logger LOGGER = Logger.getLogger(OpenConfigEditor.class);
  private final Project project;

  public OpenConfigEditor(Project project)
  {
    this.project = project;
  }

  public void open(IWebServiceConfig config)
  {
    IFile resource = findResourceOf(config);
    if (resource != null)
    {
      openEditor(resource, config);
    }
  }

  public void open(Optional<IRestClientConfig> config)
  {
    IFile resource = findResourceOf(config);
    if (resource != null)
    {
      // An empty optional still opens the project's REST clients file, just without a selection.
      openEditor(resource, config.orElse(null));
    }
  }

  private void openEditor(IFile input, Object config)
  {
    try
    {
      IEditorPart editor = IDE.openEditor(EclipseUiUtil.getActiveWorkbenchPage(), input);
      if (config != null)
      {
        // The config object is wrapped in a structured selection and handed to the editor's
        // selection provider; with a null config the editor is only opened.
        editor.getEditorSite().getSelectionProvider().setSelection(new StructuredSelection(config));
      }
    }
    catch (PartInitException ex)
    {
      // A failed editor opening is only logged, without the exception, and the call returns
      // normally.
      LOGGER.warn("Couldn't open config editor for file: "+input);
    }
  }

  private IFile findResourceOf(IWebServiceConfig config)
  {
    if (config != null)
    {
      return (IFile) config.getWebServiceClients().getResource();
    }
    try
    {
      // Without a given config the file comes from the project's web service provider; a
      // data-model failure yields null, which makes open do nothing.
      IProjectWebserviceProvider webServiceManager = IProjectWebserviceProvider.of(ch.veltavan.ivy.application.project.Project.of(project).model());
      return (IFile) webServiceManager.getWebserviceConfig().getResource();
    }
    catch (ResourceDataModelException ex)
    {
      return null;
    }
  }

  private IFile findResourceOf(Optional<IRestClientConfig> config)
  {
    if (config.isPresent())
    {
      return (IFile) config.get().getRestClients().getResource();
    }
    try
    {
      IProjectRestClientsManager restManager = IProjectRestClientsManager.of(project);
      return (IFile) restManager.getRestClients().getResource();
    }
    catch (ResourceDataModelException ex)
    {
      return null;
    }
  }

}
