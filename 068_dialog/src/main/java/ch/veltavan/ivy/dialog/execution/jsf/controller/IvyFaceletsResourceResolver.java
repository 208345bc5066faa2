/*
 * Maps facelet view paths to URLs inside Ivy projects and falls back to the wrapped resolver.
 * Internal dialog view paths resolve to the dialog's view folder, or to the same file under the
 * project's target folder when a ".f.json" form or a target copy exists. Static and form paths are
 * looked up under webContent in the project and its required projects. Each URL it builds uses the
 * "ivyProject" protocol with a stream handler bound to one project. That handler finds the file
 * again when the URL is opened and gives the URL a string form containing the process model
 * version id.
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.OverridePmvConfiguration;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialogManager;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.execution.DialogRuntime;
import ch.veltavan.ivy.dialog.execution.jsf.IvyJsfViewPathHelper;
import ch.veltavan.ivy.dialog.execution.jsf.controller.resource.JsfResourceUtil;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectUtil;
import ch.veltavan.log.Logger;

import jakarta.inject.Inject;
import jakarta.inject.Provider;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import javax.faces.FacesException;
import javax.faces.FacesWrapper;
import javax.faces.view.facelets.ResourceResolver;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class IvyFaceletsResourceResolver extends ResourceResolver implements FacesWrapper<ResourceResolver>
{
  private final static Logger LOGGER = Logger.getLogger(IvyFaceletsResourceResolver.class);
  private static final IPath WEB_CONTENT_PATH = new Path("webContent"); //$NON-NLS-1$

  
  private final ResourceResolver wrapped;

  @Inject
  private Provider<IProjectUserDialogManager> projectUserDialogManagerProvider;
  
  
  public IvyFaceletsResourceResolver(ResourceResolver wrapped)
  {
    this.wrapped = wrapped;
    // Fills projectUserDialogManagerProvider from the global injector. Without this call the field
    // stays null, and getViewSourceFolder fails when no dialog runtime is current.
    DiCore.getGlobalInjector().injectMembers(this);
  }

  @Override
  public ResourceResolver getWrapped()
  {
    return wrapped;
  }

  @Override
  public URL resolveUrl(String path)
  {
    // The checks run in order and the first matching kind wins. Internal and static paths never
    // fall through to the wrapped resolver, even when their lookup returns null. A form path falls
    // through when webContent has no such file.
    if (IvyJsfViewPathHelper.isInternalViewPath(path))
    {
      return resolveHtmlDialogView(path);
    }
    else if (IvyJsfViewPathHelper.isStaticViewPath(path))
    {
      return getResourceFromWebcontent(IvyJsfViewPathHelper.getStaticViewRelativPath(path));
    }
    else if (IvyJsfViewPathHelper.isIvyForm(path))
    {
      URL resource = getResourceFromWebcontent(path);
      if (resource != null)
      {
        return resource;
      }
    }
    // For any other path the wrapped resolver is asked first, and webContent is used only as a
    // fallback.
    URL resourceUrl = wrapped.resolveUrl(path);
    if(resourceUrl != null)
    {
      return resourceUrl;
    }
    return getResourceFromWebcontent(path);
  }

  protected URL resolveHtmlDialogView(String path)
  {
    DialogRuntime dialogRuntime = IvyJsfIntegrationHelper.getCurrentDialogRuntime();
    IFolder viewSourceFolder = getViewSourceFolder(dialogRuntime, path);
    String fileName = IvyJsfViewPathHelper.getFileName(path);
    IIvyProject ivyProject = getIvyProject(dialogRuntime);
    if(ivyProject == null)
    {
      return null;
    }
    
    IFile viewFile = viewSourceFolder.getFile(fileName);
    // The form file shares the view's base name: for "Dialog.xhtml" it is "Dialog.f.json".
    // substringBeforeLast strips only the last extension.
    IFile form = viewSourceFolder.getFile(StringUtils.substringBeforeLast(fileName, ".") + ".f.json"); //$NON-NLS-1$
    IFolder target = ivyProject.getProject().getFolder("target"); //$NON-NLS-1$
    IFile targetFile = target.getFile(viewFile.getProjectRelativePath());
    // If either the form or the target copy exists, the URL points at the target path instead of
    // the source view.
    if (form.exists() || targetFile.exists())
    {
      viewFile = targetFile;
    }
    // The URL is bound to the override of the project's process model version. The file is
    // therefore searched in that version's project, although the folders above came from the
    // runtime or current project.
    IProcessModelVersion pmv = OverridePmvConfiguration.getOverridePmv(IProcessModelVersion.of(ivyProject.project()));
    URL resolvedUrl = createUrl(IIvyProject.of(pmv.project()), viewFile.getProjectRelativePath());
    LOGGER.debug("Resolved dialog view path ''{0}'' to url ''{1}''", path, resolvedUrl); //$NON-NLS-1$
    return resolvedUrl;
  }

  private IFolder getViewSourceFolder(DialogRuntime dialogRuntime, String path)
  {
    if(dialogRuntime != null)
    {
      return JsfResourceUtil.getViewSourceFolder(dialogRuntime.getDialogConfig());
    }
    // Without a dialog runtime, the dialog id is taken as the fourth segment. A leading "/" gives
    // an empty first segment, so "/a/b/id/view.xhtml" yields "id".
    String[] pathSegments = path.split("/");
    String dialogId = pathSegments[3];
    IProjectUserDialogManager projectUserDialogManager = projectUserDialogManagerProvider.get();
    IUserDialog dialog = projectUserDialogManager.findUserDialogRespectOverrides(dialogId);
    return (IFolder)dialog.getResource();
  }

  private URL getResourceFromWebcontent(String path)
  {
    // Only absolute paths are looked up in webContent; relative paths return null.
    if (!path.startsWith("/")) //$NON-NLS-1$
    {
      return null;
    }
    DialogRuntime dialogRuntime = IvyJsfIntegrationHelper.getCurrentDialogRuntime();
    
    IIvyProject ivyProject = getIvyProject(dialogRuntime);
    if(ivyProject == null)
    {
      return null;
    }
    
    // The path is appended below webContent, so "/layouts/page.xhtml" becomes
    // "webContent/layouts/page.xhtml".
    IPath webContentfilePath = WEB_CONTENT_PATH.append(Path.fromPortableString(path));
    // The existence check also searches required projects, but the URL keeps only the relative
    // path. The stream handler repeats the same search when the URL is opened.
    boolean fileExists = IvyProjectUtil.findFileInProjectAndRequiredProjects(ivyProject, webContentfilePath) != null;
    if (!fileExists)
    {
      return null;
    }
    return createUrl(ivyProject, webContentfilePath);
  }
  
  private static URL createUrl(IIvyProject ivyProject, IPath projectRelPath)
  {
    try
    {
      // The null host and port -1 leave only the path in the URL. The handler passed here supplies
      // both the connection and the string form for this protocol.
      return new URL("ivyProject", null, -1, projectRelPath.toPortableString(), new DialogRuntimeSpecificPmvUrlStreamHandler(ivyProject)); //$NON-NLS-1$
    }
    catch (MalformedURLException ex)
    {
      throw new FacesException("Could not create project url from location " + projectRelPath, ex); //$NON-NLS-1$
    }
  }
  
  private static IIvyProject getIvyProject(DialogRuntime dialogRuntime)
  {
    if(dialogRuntime != null)
    {
      return dialogRuntime.getIvyProject();
    }
    else
    {
      return IIvyProject.current();
    }
  }

  private static class DialogRuntimeSpecificPmvUrlStreamHandler extends URLStreamHandler
  {
    private final IIvyProject ivyProject;

    public DialogRuntimeSpecificPmvUrlStreamHandler(IIvyProject ivyProject)
    {
      this.ivyProject = ivyProject;
    }

    @Override
    protected URLConnection openConnection(URL url) throws IOException
    {
      // The file is looked up again on each open, so a file removed since resolution shows up here
      // as an IOException.
      IPath filePath = Path.fromPortableString(url.getFile());
      IFile file = IvyProjectUtil.findFileInProjectAndRequiredProjects(ivyProject, filePath);
      if(file == null)
      {
        throw new IOException("Path '"+filePath+"' not found in project '"+ivyProject+"' and required projects.");
      }
      return file.getLocationURI().toURL().openConnection();
    }

    @Override
    protected String toExternalForm(URL url)
    {
      IProcessModelVersion pmv = IProcessModelVersion.of(ivyProject.project());
      // Including the version id makes the same path differ between versions, for example
      // "ivyproject12:webContent/a.xhtml" for version 12. IvyFaceletCache keys entries by
      // url.toString(), so different versions never share cached facelets.
      return "ivyproject"+pmv.getId()+":"+url.getFile();
    }
    
  }
  
  @Override
  public String toString()
  {
    return IvyFaceletsResourceResolver.class.getSimpleName();
  }
  
}
