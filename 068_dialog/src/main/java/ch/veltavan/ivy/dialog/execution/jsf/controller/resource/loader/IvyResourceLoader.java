/*
 * Acts as the MyFaces resource loader for Ivy libraries. Each library name is parsed, and the
 * parsed type chooses a fresh ILibraryResourceLoader for branding, CMS, web content, HTML dialog
 * or component resources. URL requests, stream requests and libraryExists all go through
 * getLibraryResourceLoader, so an unparsable name or an unknown process model version reads as a
 * missing library. Every resource and library reports version '1'.
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller.resource.loader;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.IApplicationConfigurationManager;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.ivy.cm.exec.ContentManagementManager;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialogManager;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.configuration.IUserDialogManager;
import ch.veltavan.ivy.dialog.execution.jsf.controller.resource.JsfResourceUtil;
import ch.veltavan.ivy.dialog.execution.jsf.controller.resource.LibraryType;
import ch.veltavan.ivy.dialog.execution.jsf.controller.resource.library.parser.IvyResourceLibraryNameParser;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.util.IvyRuntimeException;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.io.InputStream;
import java.net.URL;

import org.apache.myfaces.shared.resource.ResourceLoader;
import org.apache.myfaces.shared.resource.ResourceMeta;
import org.apache.myfaces.shared.resource.ResourceMetaImpl;
import org.eclipse.core.resources.IFolder;

/**
 * jsf resource looker passed to the {@link IvyResourceHandlerSupport}
 */
@Singleton
class IvyResourceLoader extends ResourceLoader
{
  private final IApplicationConfigurationManager appConfigManager;
  private final IUserDialogManager userDialogManager;

  @Inject
  IvyResourceLoader(IApplicationConfigurationManager appConfigManager, IUserDialogManager userDialogManager)
  {
    // This is the prefix handed to the MyFaces base loader.
    super("ivy/resources");
    this.appConfigManager = appConfigManager;
    this.userDialogManager = userDialogManager;
  }

  @Override
  public String getResourceVersion(String resourceName)
  {
    // Returns the constant '1' for every resource name; getLibraryVersion below does the same for
    // every library.
    return "1";
  }

  @Override
  public String getLibraryVersion(String libraryName)
  {
    return "1";
  }

  @Override
  public URL getResourceURL(ResourceMeta resourceMeta)
  {
    ILibraryResourceLoader loader = getLibraryResourceLoader(resourceMeta.getLibraryName());
    if(loader == null) {
      return null;
    }
    return loader.getResourceURL(resourceMeta);
  }

  @Override
  public InputStream getResourceInputStream(ResourceMeta resourceMeta)
  {
    ILibraryResourceLoader loader = getLibraryResourceLoader(resourceMeta.getLibraryName());
    if(loader == null) {
      return null;
    }
    return loader.getResourceInputStream(resourceMeta);
  }

  @Override
  public ResourceMeta createResourceMeta(String prefix, String libraryName, String libraryVersion, String resourceName, String resourceVersion)
  {
    return new ResourceMetaImpl(prefix, libraryName, libraryVersion, resourceName, resourceVersion);
  }

  @Override
  public boolean libraryExists(String libraryName)
  {
    // True only when the name parses and maps to a loader; for HTML dialog libraries a missing
    // dialog throws here instead of giving false.
    if(getLibraryResourceLoader(libraryName) != null)
    {
      return true;
    }

    return false;
  }

  /**
   * Nothing is cached: each call parses the name again and builds a new loader.
   */
  private ILibraryResourceLoader getLibraryResourceLoader(String libraryName)
  {
    IvyResourceLibraryNameParser libraryNameParser = new IvyResourceLibraryNameParser(libraryName);
    if(!libraryNameParser.isValid())
    {
      return null;
    }

    // Branding is handled before the pmv id is read, so branding libraries never depend on a
    // process model version.
    if (libraryNameParser.getLibraryType() == LibraryType.BRANDING)
    {
      return new BrandingResourceLoader(ISecurityContext.current());
    }

    long pmvId = libraryNameParser.getPmvId();
    IProcessModelVersion pmv = appConfigManager.getProcessModelVersion(pmvId);
    if(pmv == null)
    {
      return null;
    }

    ILibraryResourceLoader loader = null;
    // A type with no case here leaves loader null, which callers read as a missing library.
    switch (libraryNameParser.getLibraryType())
    {
      case CMS:
        loader = new CmsResourceLoader(ContentManagementManager.instance().cms(pmv.project()));
        break;
      case WEB_CONTENT:
        // Web content is read from the project's 'webContent' folder.
        loader = new FileResourceLoader(IProcessModelVersionInternal.of(pmv).getEclipseProject().getFolder("webContent"));
        break;
      case HTML_DIALOG:
        // Unlike the other cases, this resolves the dialog immediately and throws if its manager
        // or the dialog itself is missing.
        loader = new FileResourceLoader(getHtmlDialogResourceFolder(pmv, libraryNameParser.getHtmlDialogId()));
        break;
      case COMPONENT:
        loader = new IvyComponentResourceLoader(getProjectUserDialogManager(pmv));
        break;
    }
    return loader;
  }

  /**
   * Returns the view resources folder of the dialog found by id in this version's project.
   */
  private IFolder getHtmlDialogResourceFolder(IProcessModelVersion pmv, String htmlDialogId)
  {
    IProjectUserDialogManager projectUserDialogManager = getProjectUserDialogManager(pmv);
    if(projectUserDialogManager == null)
    {
      throw new IvyRuntimeException("No dialog manager found for pmv " + pmv.getVersionName());
    }
    IUserDialog userDialog = projectUserDialogManager.getUserDialog(htmlDialogId);
    if(userDialog == null)
    {
      throw new IvyRuntimeException("Html Dialog with id " + htmlDialogId + " not found");
    }
    return JsfResourceUtil.getViewResourcesFolder(userDialog);
  }

  private IProjectUserDialogManager getProjectUserDialogManager(IProcessModelVersion pmv)
  {
    try
    {
      // ResourceDataModelException is rethrown as an unchecked IvyRuntimeException, so callers
      // need no checked handling.
      return userDialogManager.getProjectDataModelFor(pmv);
    }
    catch (ResourceDataModelException ex)
    {
      throw new IvyRuntimeException("Could not get project user dialog manager", ex);
    }
  }
}
