/*
 * Wraps the MyFaces resource handler so that resources in "ivy-" libraries, and resources with no
 * library, are mapped to internal library names built by LibraryBuilder and wrapped in
 * IvyResource, whose paths carry version and locale parameters. Construction installs an injected
 * support object into the innermost ResourceHandlerImpl and registers a cache invalidator for
 * configuration changes. In createResource, libraries prefixed "xpertivy-" go straight to the
 * wrapped handler, with only a missing content type filled in; every other request is looked up by
 * findIvyResource and then created by the wrapped handler. Several fallbacks follow: the
 * PrimeFaces dynamic-content wrapper, then a webContent search for named libraries, then tagging
 * with the product version.
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller.resource;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.ProcessModelVersionRelation;
import ch.veltavan.ivy.application.branding.BrandingResolver;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.ivy.application.restricted.OverridePmvConfiguration;
import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.ContentObjectValue;
import ch.veltavan.ivy.cm.exec.ContentManagement;
import ch.veltavan.ivy.cm.exec.ContentManagementManager;
import ch.veltavan.ivy.cm.impl.CmUtil;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialog;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialogManager;
import ch.veltavan.ivy.dialog.execution.DialogRuntime;
import ch.veltavan.ivy.dialog.execution.jsf.controller.IvyJsfIntegrationHelper;
import ch.veltavan.ivy.dialog.execution.jsf.controller.resource.library.LibraryBuilder;
import ch.veltavan.ivy.dialog.execution.jsf.controller.resource.loader.CmsResourceLoader;
import ch.veltavan.ivy.dialog.execution.jsf.controller.resource.loader.IvyResourceHandlerSupport;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.impl.ApplicationRequest;
import ch.veltavan.ivy.request.impl.Request;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.restricted.ISecurityContextInternal;
import ch.veltavan.log.Logger;
import ch.veltavan.util.IvyRuntimeException;
import ch.veltavan.util.mime.MimeTypeEvaluator;

import java.io.IOException;
import java.nio.file.Files;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import javax.faces.application.Resource;
import javax.faces.application.ResourceHandler;
import javax.faces.application.ResourceHandlerWrapper;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.apache.myfaces.application.ResourceHandlerImpl;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class IvyResourceHandler extends ResourceHandlerWrapper
{
  public static final String RESOURCES_FOLDER = "resources";

  private static final Logger LOGGER = Logger.getLogger(IvyResourceHandler.class);
  /**
   * Project-relative folder that is prefixed to resource paths when checking whether a process
   * model version holds a webContent file.
   */
  private static final IPath PATH_WEB_CONTENT = new Path("webContent");

  private final ResourceHandler wrappedResourceHandler;

  public IvyResourceHandler(ResourceHandler resourceHandler)
  {
    // Only logs the misuse; construction continues and wraps the given handler anyway.
    if (resourceHandler instanceof IvyResourceHandler)
    {
      String message = "IvyResourceHandler should never wrap another IvyResourceHandler";
      LOGGER.error(message, new IllegalStateException(message));
    }

    this.wrappedResourceHandler = resourceHandler;

    addIvyResourceLoader(resourceHandler);

    registerApplicationConfigurationManagerListener();
  }

  private void registerApplicationConfigurationManagerListener()
  {
    // The invalidator receives the wrapped handler, not this wrapper, so clearing goes straight to
    // the MyFaces layer.
    new ResourceCacheInvalidator(wrappedResourceHandler).register();
  }

  @SuppressWarnings("deprecation")
  private void addIvyResourceLoader(ResourceHandler resourceHandler)
  {
    // Unwraps every decorator layer; the cast below fails with ClassCastException unless the
    // innermost handler is the MyFaces ResourceHandlerImpl.
    while (resourceHandler instanceof ResourceHandlerWrapper)
    {
      resourceHandler = ((ResourceHandlerWrapper)resourceHandler).getWrapped();
    }
    IvyResourceHandlerSupport ivyResourceHandlerSupport = DiCore.getGlobalInjector().getInstance(IvyResourceHandlerSupport.class);
    ((ResourceHandlerImpl)resourceHandler).setResourceHandlerSupport(ivyResourceHandlerSupport);
  }

  @Override
  public ResourceHandler getWrapped()
  {
    return wrappedResourceHandler;
  }

  @Override
  public Resource createResource(String resourceName)
  {
    return createResource(resourceName, null);
  }

  @Override
  public Resource createResource(String resourceName, String libraryName)
  {
    return createResource(resourceName, libraryName, null);
  }

  @Override
  public Resource createResource(String resourceName, String libraryName, String contentType)
  {
    // Strings.CS.startsWith is null-safe, so a null library name falls through to the Ivy lookup.
    if (Strings.CS.startsWith(libraryName, "xpertivy-"))
    {
      return evaluateIvyResource(resourceName, libraryName, contentType);
    }
    return createIvyResource(resourceName, libraryName, contentType);
  }

  /**
   * Searches the resource meta information and creates the resource with it.
   * @param resourceName
   * @param libraryName
   * @param contentType
   * @return the resource or null if the resource does not exist
   */
  private Resource createIvyResource(String resourceName, String libraryName, String contentType)
  {
    // A null result, for example a library that does not start with "ivy-", means the wrapped
    // handler gets the original names.
    IvyResourceMeta resourceMeta = findIvyResource(resourceName, libraryName);
    String ivyResourceName = resourceMeta != null ? resourceMeta.getResourceName() : resourceName;
    String ivyLibraryName = resourceMeta != null ? resourceMeta.getLibraryName() : libraryName;

    contentType = evaluateContentTypeForCmsResources(ivyResourceName, ivyLibraryName, contentType);
    Resource resource = superCreateResource(ivyResourceName, ivyLibraryName, contentType);
    // First match wins: a found Ivy resource, then the PrimeFaces dynamic-content case, then the
    // webContent fallback, then the version-tagged plain resource.
    if (resource != null && resourceMeta != null)
    {
      return new IvyResource(resource, resourceMeta);
    }
    // Tested against the names the caller passed, not the mapped ones.
    if (isPrimefacesDynamicContentResource(resourceName, libraryName))
    {
      return new DialogInstanceResource(resource); //wraps the primefaces dynamiccontent.properties resource to append the dialog instance id to the path as parameter
    }
    // The fallback applies only when a library name was given, looking under webContent's
    // resources/<library>/<name>.
    if (resource == null && StringUtils.isNotEmpty(libraryName))
    {
      return searchResourceInWebContent(ivyResourceName, ivyLibraryName, contentType);
    }
    if (resource == null)
    {
      return null;
    }
    // Resources found without Ivy meta are tagged with the product version revision instead of a
    // change date.
    return new IvyResource(resource, Advisor.getAdvisor().getVersion());
  }

  private Resource evaluateIvyResource(String resourceName, String libraryName, String contentType)
  {
    contentType = evaluateContentTypeForCmsResources(resourceName, libraryName, contentType);
    return superCreateResource(resourceName, libraryName, contentType);
  }

  private Resource searchResourceInWebContent(String resourceName, String libraryName, String contentType)
  {
    IvyResourceMeta resourceInWebContentPath = findResourceInWebContentResources(resourceName, libraryName);
    if (resourceInWebContentPath == null)
    {
      return null;
    }
    String ivyResourceName = resourceInWebContentPath.getResourceName();
    String ivyLibraryName = resourceInWebContentPath.getLibraryName();
    Resource resource = superCreateResource(ivyResourceName, ivyLibraryName, contentType);
    return new IvyResource(resource, resourceInWebContentPath);
  }

  @SuppressWarnings("deprecation")
  private Resource superCreateResource(String resourceName, String libraryName, String contentType)
  {
    return super.createResource(resourceName, libraryName, contentType);
  }

  private static boolean isPrimefacesDynamicContentResource(String resourceName, String libraryName)
  {
    // Both names are compared case-insensitively.
    if ("dynamiccontent.properties".equalsIgnoreCase(resourceName) &&
            LibraryType.PRIMEFACES.libraryType().equalsIgnoreCase(libraryName))
    {
      return true;
    }
    return false;
  }

  /**
   * Evaluate content type using fileExtension
   *
   * @param resourceName
   * @param libraryName
   * @param contentType
   * @return contentType or evaluated content type if it's null
   */
  private static String evaluateContentTypeForCmsResources(String resourceName, String libraryName, String contentType)
  {
    if (contentType != null)
    {
      return contentType;
    }

    // Both the "xpertivy-" prefix and the CMS library suffix are required; any other library keeps
    // the null content type.
    boolean parsedCmsResource = Strings.CS.endsWith(libraryName, LibraryType.CMS.libraryType()) && Strings.CS.startsWith(libraryName, "xpertivy-");
    if (parsedCmsResource)
    {
      ContentObject contentObject = getContentObject(resourceName);
      if (contentObject != null)
      {
        // The MIME type is derived from the content object's file extension; an empty result
        // leaves the content type null.
        String mimeType = MimeTypeEvaluator.ofFileExtension(contentObject.meta().fileExtension());
        if (StringUtils.isNotEmpty(mimeType))
        {
          return mimeType;
        }
      }
    }
    return contentType;
  }

  private static ContentObject getContentObject(String resourceName)
  {
    // Uses IProcessModelVersion.current directly, unlike getCmsResource, which first asks the
    // current dialog runtime.
    IProcessModelVersion pmv = IProcessModelVersion.current();
    if (pmv == null)
    {
      return null;
    }
    ContentManagementSystem cms = ContentManagementManager.instance().cms(pmv.project());
    if (cms == null)
    {
      return null;
    }
    return ContentManagement.of(cms)
            .findObject(CmsResourceLoader.toCmsPath(resourceName))
            .orElse(null);
  }

  private static IvyResourceMeta findIvyResource(String resourceName, String libraryName)
  {
    // Lower-casing makes "Ivy-Dialog" route to the "ivy-dialog" case; a null or empty library
    // triggers a lookup by resource name alone.
    String normalizedLibraryName = libraryName != null ? libraryName.toLowerCase() : null;
    if (normalizedLibraryName == null || normalizedLibraryName.isEmpty())
    {
      return findResourceDynamically(resourceName);
    }
    if (!normalizedLibraryName.startsWith("ivy-"))
    {
      return null;
    }
    switch (normalizedLibraryName)
    {
      case "ivy-cms" -> {
        return getCmsResource(resourceName);
      }
      case "ivy-dialog" -> {
        return getLocalResource(resourceName);
      }
      case "ivy-branding" -> {
        return findBrandingResource(resourceName);
      }
      case "ivy-component" -> {
        return getIvyComponent(resourceName);
      }
      case "ivy-webcontent" -> {
        return findWebContentResource(resourceName);
      }
      default -> {
        return null;
      }
    }
  }

  private static IvyResourceMeta getIvyComponent(String resourceName)
  {
    // The returned override of the current version is used both for the library name and for the
    // change date.
    var pmv = OverridePmvConfiguration.getOverridePmv(getCurrentPmv());
    String libName = LibraryBuilder.create(LibraryType.COMPONENT)
            .pmv(pmv)
            .toString();
    return new IvyResourceMeta(resourceName, libName, pmv.getLastChangeDate());
  }

  private static IvyResourceMeta findResourceDynamically(String resourceName)
  {
    // A file in the current dialog's own resources folder takes precedence over a webContent file
    // with the same name.
    if (isLocalHtmlDialogResource(resourceName))
    {
      return getLocalResource(resourceName);
    }
    return findWebContentResource(resourceName);
  }

  private static boolean isLocalHtmlDialogResource(String resourceName)
  {
    IFolder dialogResourcesFolder = getDialogResourcesFolder();
    if (dialogResourcesFolder == null)
    {
      return false;
    }
    return dialogResourcesFolder.getFile(new Path(resourceName)).exists();
  }

  private static IFolder getDialogResourcesFolder()
  {
    IRequest request = IRequest.current();
    // During a JSF resource request the dialog comes from the request; otherwise it comes from the
    // current dialog view.
    if (request instanceof JsfResourceRequest)
    {
      return getDialogResourceFolderFromResourceRequest((JsfResourceRequest)request);
    }
    return IvyJsfIntegrationHelper.getCurrentDialogViewResourcesFolder();
  }

  private static IFolder getDialogResourceFolderFromResourceRequest(JsfResourceRequest resourceRequest)
  {
    try
    {
      // Non-dialog resource requests give null, so isLocalHtmlDialogResource returns false and
      // lookup moves on to webContent.
      if (!resourceRequest.isDialogResourceRequest())
      {
        return null;
      }
      IProjectUserDialog userDialog = IProjectUserDialogManager.of(resourceRequest.project()).getUserDialog(resourceRequest.getHtmlDialogId());
      return JsfResourceUtil.getViewResourcesFolder(userDialog);
    }
    catch (ResourceDataModelException ex)
    {
      // The checked data-model exception is rethrown unchecked, because none of the callers
      // declare it.
      throw new IvyRuntimeException(ex);
    }
  }

  private static IvyResourceMeta getCmsResource(String resourceName)
  {
    IProcessModelVersion pmv = getCurrentPmv();
    if (pmv == null)
    {
      return null;
    }
    ContentManagementSystem cms = ContentManagementManager.instance().cms(pmv.project());
    if (cms == null)
    {
      return null;
    }
    String cmsPath = CmsResourceLoader.toCmsPath(resourceName);
    ContentObject co = ContentManagement.of(cms).findObject(cmsPath).orElse(null);
    if (co == null)
    {
      return null;
    }
    // use the pmv the content object originates from
    IProcessModelVersion originPmv = ContentManagementManager.pmv(co.cms());
    // When the origin version is unknown, the current version is kept for the library name.
    if (originPmv != null)
    {
      pmv = originPmv;
    }
    Locale locale = getRequestLocale();
    ContentObjectValue cov = ContentManagement.of(co.cms())
            .findValue(co)
            .resolve(locale)
            .orElse(null);
    // The locale the value actually resolved to is recorded, not the one requested, so each stored
    // language gets its own URL.
    Locale evaluatedLocale = (cov != null) ? cov.locale() : null;
    // No value means a null date, which IvyResource turns into the baseline version.
    Date timestamp = evaluteTimestamp(cov);
    String libName = LibraryBuilder.create(LibraryType.CMS)
            .pmv(pmv)
            .toString();
    return new IvyResourceMeta(resourceName, libName, timestamp, evaluatedLocale);
  }

  private static Date evaluteTimestamp(ContentObjectValue cov)
  {
    if (cov != null)
    {
      return Date.from(CmUtil.timestamp(cov));
    }
    return null;
  }

  private static Locale getRequestLocale()
  {
    IRequest request;
    // Only application requests carry a content locale; any other request yields null.
    if ((request = Request.current()) instanceof ApplicationRequest)
    {
      ApplicationRequest currentAppRequest = (ApplicationRequest)request;
      return currentAppRequest.getContentLocale();
    }
    else
    {
      return null;
    }

  }

  private static IvyResourceMeta getLocalResource(String resourceName)
  {
    IProcessModelVersion pmv = getCurrentPmv();
    String libName = LibraryBuilder.create(LibraryType.HTML_DIALOG)
            .pmv(pmv)
            .htmlDialogId(getHtmlDialogId())
            .toString();
    // A null process model version gives a null date, and so the baseline version.
    return new IvyResourceMeta(resourceName, libName, (pmv != null) ? pmv.getLastChangeDate() : null);
  }

  private static String getHtmlDialogId()
  {
    IRequest request = IRequest.current();
    // A resource request names its dialog directly; otherwise the running dialog's name is used.
    if (request instanceof JsfResourceRequest jsfRequest)
    {
      return jsfRequest.getHtmlDialogId();
    }
    return IvyJsfIntegrationHelper.getCurrentDialogRuntime().getDialogName();
  }

  private static IvyResourceMeta findResourceInWebContentResources(String resourceName, String libraryName)
  {
    // For example, library "mylib" and name "css/a.css" give "/resources/mylib/css/a.css", which
    // is checked as webContent/resources/mylib/css/a.css.
    String resourcePath = "/" + RESOURCES_FOLDER + "/" + libraryName + "/" + resourceName;
    IProcessModelVersion pmv = findPmvThatHasWebContentResource(resourcePath);
    if (pmv == null)
    {
      return null;
    }
    // The meta carries the full resources path as its resource name, not the original name.
    return getWebContentresourceMeta(resourcePath, pmv);
  }

  private static IvyResourceMeta findWebContentResource(String resourceName)
  {
    IProcessModelVersion pmv = findPmvThatHasWebContentResource(resourceName);
    if (pmv == null)
    {
      return null;
    }
    return getWebContentresourceMeta(resourceName, pmv);
  }

  private static IvyResourceMeta getWebContentresourceMeta(String resourceName, IProcessModelVersion pmv)
  {
    String libName = LibraryBuilder.create(LibraryType.WEB_CONTENT)
            .pmv(pmv)
            .toString();
    return new IvyResourceMeta(resourceName, libName, pmv.getLastChangeDate());
  }

  private static IProcessModelVersion findPmvThatHasWebContentResource(String resourceName)
  {
    // The current version is searched first, then its required versions in iteration order; the
    // first that has the file wins.
    IProcessModelVersion localPmv = IProcessModelVersion.current();
    if (localPmv == null)
    {
      return null;
    }
    IPath resourceMeta = PATH_WEB_CONTENT.append(new Path(resourceName));
    if (hasWebContentResource(localPmv, resourceMeta))
    {
      return localPmv;
    }
    Iterator<?> iterator = localPmv.getAllRelatedProcessModelVersions(ProcessModelVersionRelation.REQUIRED).iterator();
    while (iterator.hasNext())
    {
      IProcessModelVersion requiredPmv = (IProcessModelVersion)iterator.next();
      if (hasWebContentResource(requiredPmv, resourceMeta))
      {
        return requiredPmv;
      }
    }
    return null;
  }

  private static boolean hasWebContentResource(IProcessModelVersion pmv, IPath resourceMeta)
  {
    // Checks that the file exists in the version's Eclipse project.
    return IProcessModelVersionInternal.of(pmv)
            .getEclipseProject()
            .getFile(resourceMeta)
            .exists();
  }

  private static IvyResourceMeta findBrandingResource(String resourceName)
  {
    ISecurityContext security = ISecurityContext.current();
    // The system security context skips application branding and looks only at system resources.
    if (security instanceof ISecurityContextInternal secInternal && secInternal.isSystem())
    {
      return findSystemResourceMeta(resourceName);
    }
    String libName = LibraryBuilder.create(LibraryType.BRANDING)
            .toString();
    // Falls back to system resources both when no resolver exists for the context and when the
    // resolver lacks the file, because a null from the inner map makes the outer Optional empty.
    return BrandingResolver.of(security)
            .map(res -> res.findResource(resourceName)
                    .map(r -> toAppResourceMeta(r, libName))
                    .orElse(null))
            .orElseGet(() -> findSystemResourceMeta(resourceName));
  }

  private static IvyResourceMeta findSystemResourceMeta(String resourceName)
  {
    // System branding resources get a "branding/" prefix and a null library name.
    return BrandingResolver.findSystemResource(resourceName)
            .map(r -> toResourceMeta(r, "branding/", null))
            .orElse(null);
  }

  private static IvyResourceMeta toAppResourceMeta(java.nio.file.Path path, String libName)
  {
    return toResourceMeta(path, "", libName);
  }

  private static IvyResourceMeta toResourceMeta(java.nio.file.Path path, String resourceNamePrefix, String libName)
  {
    // Only the file name is kept, so a path ending in "img/logo.png" gives "branding/logo.png" for
    // system resources.
    String resourceName = resourceNamePrefix + path.getFileName().toString();
    try
    {
      return new IvyResourceMeta(
              resourceName,
              libName,
              Date.from(Files.getLastModifiedTime(path).toInstant()));
    }
    catch (IOException ex)
    {
      // When the modification time cannot be read, the meta has no date, so the version falls back
      // to the baseline.
      return new IvyResourceMeta(resourceName, libName);
    }
  }

  private static IProcessModelVersion getCurrentPmv()
  {
    // The running dialog's project takes priority over the request's current process model
    // version.
    DialogRuntime currentDialogRuntime = IvyJsfIntegrationHelper.getCurrentDialogRuntime();
    if (currentDialogRuntime != null)
    {
      return IProcessModelVersion.of(currentDialogRuntime.getIvyProject().project());
    }
    else
    {
      return IProcessModelVersion.current();
    }
  }

}
