/*
 * Serves JSF resources whose library name encodes a process model version id and a library type,
 * as a MyFaces ResourceLoader. Each lookup parses the library name, fetches the process model
 * version from the application configuration manager, and builds a new delegate loader for the
 * type: the version's content management system, its project's webContent folder, one HTML
 * dialog's view resources folder, or its user dialog components. The URL, stream and existence
 * lookups all go through that one resolution step, and each answers null or false when the name is
 * invalid, the version is unknown or the type is not handled.
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller.resource;

import ch.veltavan.ivy.application.IApplicationConfigurationManager;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.cm.ContentManagementNavigationUtil;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialogManager;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.configuration.IUserDialogManager;
import ch.veltavan.ivy.dialog.execution.jsf.controller.resource.library.parser.IvyResourceLibraryNameParser;
import ch.veltavan.ivy.renderer.IRendererManager;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.util.IvyRuntimeException;

import java.io.InputStream;
import java.net.URL;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.myfaces.shared.resource.ResourceLoader;
import org.apache.myfaces.shared.resource.ResourceMeta;
import org.apache.myfaces.shared.resource.ResourceMetaImpl;
import org.eclipse.core.resources.IFolder;

@Singleton
class IvyResourceLoader extends ResourceLoader
{
  private IApplicationConfigurationManager applicationConfigurationManager;
  private IRendererManager rendererManager;
  private IUserDialogManager userDialogManager;

  @Inject
  IvyResourceLoader(IApplicationConfigurationManager applicationConfigurationManager,
      IRendererManager rendererManager, IUserDialogManager userDialogManager)
  {
    // Hands the fixed base path to the MyFaces ResourceLoader; resolution below does not use it,
    // since delegates are chosen by library name alone.
    super("ivy/resources");
    this.applicationConfigurationManager = applicationConfigurationManager;
    this.rendererManager = rendererManager;
    this.userDialogManager = userDialogManager;
  }

  @Override
  public String getResourceVersion(String resourceName)
  {
    // Every resource reports the constant version "1", whatever its name.
    return "1";
  }

  @Override
  public String getLibraryVersion(String libraryName)
  {
    // Libraries are likewise reported with the constant version "1".
    return "1";
  }

  @Override
  public URL getResourceURL(ResourceMeta resource)
  {
    // A new delegate is built on each call, so nothing is cached between lookups; a null result
    // means this loader cannot serve the library.
    ILibraryResourceLoader loader = getLibraryResourceLoader(resource.getLibraryName());
    if (loader==null)
    {
      return null;
    }
    return loader.getResourceURL(resource.getResourceName());
  }
  
  @Override
  public InputStream getResourceInputStream(ResourceMeta resource)
  {
    ILibraryResourceLoader loader = getLibraryResourceLoader(resource.getLibraryName());
    if (loader==null)
    {
      return null;
    }
    return loader.getResourceInputStream(resource.getResourceName());
  }

  @Override
  public ResourceMeta createResourceMeta(String prefix, String libraryName, String libraryVersion,
          String resourceName, String resourceVersion)
  {
    return new ResourceMetaImpl(prefix, libraryName, libraryVersion, resourceName, resourceVersion);
  }

  @Override
  public boolean libraryExists(String libraryName)
  {
    // True only when the name parses, the version id is known and the type is one of the four
    // handled ones; an unknown HTML dialog id throws instead of giving false.
    if (getLibraryResourceLoader(libraryName)!=null)
    {
      return true;
    }
    return false;
  }

  private ILibraryResourceLoader getLibraryResourceLoader(String libraryName)
  {
    IvyResourceLibraryNameParser libraryNameParser = new IvyResourceLibraryNameParser(libraryName);
    if (!libraryNameParser.isValid())
    {
      return null;
    }
    // The version id comes from the library name; an id with no known version gives null rather
    // than an error.
    long pmvId = libraryNameParser.getPmvId();
    IProcessModelVersion pmv = applicationConfigurationManager.getProcessModelVersion(pmvId);
    if (pmv==null)
    {
      return null;
    }
    LibraryType type = libraryNameParser.getLibraryType();
    // A missing type becomes null, so none of the string comparisons below match and the method
    // ends with null.
    String libraryType = type == null ? null : type.libraryType();
    if ("cms".equals(libraryType))
    {
      return new CmsResourceLoader(ContentManagementNavigationUtil.getContentManagementSystem(pmv), rendererManager);
    }
    else if ("webContent".equals(libraryType))
    {
      return new FileResourceLoader(pmv.getProject().getFolder("webContent"));
    }
    else if ("htmlDialog".equals(libraryType))
    {
      // The dialog id also comes from the library name; the folder lookup throws when the dialog
      // cannot be found.
      return new FileResourceLoader(getHtmlDialogResourceFolder(pmv, libraryNameParser.getHtmlDialogId()));
    }
    else if ("component".equals(libraryType))
    {
      return new IvyComponentResourceLoader(getProjectUserDialogManager(pmv));
    }
    // Types other than the four above count as an absent library.
    return null;
  }

  /**
   * Throws IvyRuntimeException instead of returning null, so a known version with a missing dialog
   * manager or dialog id fails the public lookups rather than reporting the resource as missing.
   */
  private IFolder getHtmlDialogResourceFolder(IProcessModelVersion pmv, String htmlDialogId)
  {
    IProjectUserDialogManager projectUserDialogManager = getProjectUserDialogManager(pmv);
    if (projectUserDialogManager==null)
    {
      throw new IvyRuntimeException("No dialog manager found for pmv "+pmv.getVersionName());
    }
    IUserDialog userDialog = projectUserDialogManager.getUserDialog(htmlDialogId);
    if (userDialog==null)
    {
      throw new IvyRuntimeException("Html Dialog with id "+htmlDialogId+" not found");
    }
    return JsfResourceUtil.getViewResourcesFolder(userDialog);
  }

  private IProjectUserDialogManager getProjectUserDialogManager(IProcessModelVersion pmv)
  {
    IProjectUserDialogManager projectUserDialogManager;
    try
    {
      // The project data model is cast to the dialog manager type; the checked
      // ResourceDataModelException is wrapped in an unchecked exception so the overridden MyFaces
      // methods need not declare it.
      projectUserDialogManager = (IProjectUserDialogManager) this.userDialogManager.getProjectDataModelFor(pmv);
    }
    catch (ResourceDataModelException ex)
    {
      throw new IvyRuntimeException("Could not get project user dialog manager", ex);
    }
    return projectUserDialogManager;
  }
}
