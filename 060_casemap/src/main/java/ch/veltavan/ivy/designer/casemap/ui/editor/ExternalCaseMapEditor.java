/*
 * Opens a case map file in the system's external web browser by mapping its absolute file system
 * path back to a workspace file, loading that file's case map data model and opening the
 * application URL built for it. Paths that resolve to no workspace file do nothing; failures while
 * loading or opening are rethrown as runtime exceptions.
 */
package ch.veltavan.ivy.designer.casemap.ui.editor;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.casemap.configuration.restricted.ICaseMap;
import ch.veltavan.ivy.casemap.configuration.restricted.ICaseMapRdmManager;
import ch.veltavan.ivy.persistence.ivyarchive.internal.IvyArchiveFileSystem;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IIvyProjectManager;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import java.net.URI;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.IEditorLauncher;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;

/**
 * Launches the CaseMap editor in an external web browser for a case map resource file.
 */
public class ExternalCaseMapEditor implements IEditorLauncher
{
  @Override
  public void open(IPath file)
  {
    // Null means the path lies in no known project, and the open request is silently dropped.
    ICaseMap caseMap = getCaseMapRdm(file);
    if (caseMap == null)
    {
      return;
    }
    try
    {
      URI cmUri = CaseMapAppUri.getAppUrlForMap(caseMap);
      IWorkbenchBrowserSupport browserSupport = PlatformUI.getWorkbench().getBrowserSupport();
      IWebBrowser externalBrowser = browserSupport.getExternalBrowser();
      externalBrowser.openURL(cmUri.toURL());
    }
    catch (Exception ex)
    {
      throw new RuntimeException("error opening casemap browser", ex);
    }
  }

  private static ICaseMap getCaseMapRdm(IPath file)
  {
    IFile caseMapInWs = findCaseMapFileInWorkspace(file);
    if (caseMapInWs != null)
    {
      return loadCaseMapRdm(caseMapInWs);
    }
    return null;
  }

  /**
   * Files extracted from archives sit in the platform file cache rather than in a project, so they
   * are first mapped back through the archive file system. If that lookup finds no file, the first
   * Ivy project whose location is a prefix of the path is used, and the file is resolved relative
   * to it. Projects without a local location are skipped.
   */
  private static IFile findCaseMapFileInWorkspace(IPath absoluteFilePath)
  {
    if (absoluteFilePath.toPortableString().contains("org.eclipse.core.filesystem/filecache"))
    {
      IResource iarResource = IvyArchiveFileSystem.findCachedResource(absoluteFilePath);
      if (iarResource instanceof IFile)
      {
        return (IFile) iarResource;
      }
    }
    IIvyProjectManager projectManager = DiCore.getGlobalInjector().getInstance(IIvyProjectManager.class);
    for (IIvyProject ivyProject : projectManager.getIvyProjects())
    {
      IPath projectPath = ivyProject.getProject().getLocation();
      if (projectPath != null && projectPath.isPrefixOf(absoluteFilePath))
      {
        IPath relativeTo = absoluteFilePath.makeRelativeTo(projectPath);
        return ivyProject.getProject().getFile(relativeTo);
      }
    }
    return null;
  }

  private static ICaseMap loadCaseMapRdm(IFile caseMapFile)
  {
    try
    {
      // The manager comes from the global injector rather than a field because this launcher is
      // not created by dependency injection.
      var rdmManager = DiCore.getGlobalInjector().getInstance(ICaseMapRdmManager.class);
      // Assumes the data model for this file is an ICaseMap.
      return rdmManager.getDataModelFor(caseMapFile);
    }
    catch (ResourceDataModelException ex)
    {
      throw new RuntimeException("Failed to open case map of " + caseMapFile, ex);
    }
  }

}
