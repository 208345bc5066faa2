/*
 * Finds JSF composite component view files under the web content 'resources' folder of an Ivy
 * project and of every project it requires, and turns them into Facelet tag records. Library
 * folders are the direct subfolders of 'resources'; view files are .xhtml files found recursively
 * beneath them, kept only when the component taglib locator accepts them as component sources.
 * Each kept file becomes a CompositeResource whose library name is its folder path relative to
 * 'resources'. createTagRecords then builds one record per composite namespace prefix, keyed by
 * that prefix plus the library name. Resource errors while listing folders are swallowed, yielding
 * partial or empty lists.
 */
package ch.veltavan.ivy.pagedesigner.extensions.taginfo.composite;

import ch.veltavan.ivy.dialog.jsf.taglib.IvyComponentTaglibLocator;
import ch.veltavan.ivy.pagedesigner.extensions.taginfo.composite.builder.CompositeComponentTagBuilder;
import ch.veltavan.ivy.pagedesigner.extensions.utils.XMLNamespaceURI;
import ch.veltavan.ivy.project.IIvyProject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jst.jsf.common.ui.internal.utils.WebrootUtil;
import org.eclipse.jst.jsf.designtime.internal.resources.LibraryResourceIdentifier;
import org.eclipse.jst.jsf.facelet.core.internal.registry.taglib.IFaceletTagRecord;
import org.eclipse.jst.jsf.facelet.core.internal.registry.taglib.JSFResourceBasedTagRecord;
import org.eclipse.jst.jsf.facelet.core.internal.registry.taglib.faceletTaglib.FaceletTaglibTag;

public final class CompositeComponentHelper
{

  private final static String RESOURCES = "resources";

  public final static String FACELET_FILE_CONTENT_TYPE = "org.eclipse.wst.html.core.htmlsource";

  private CompositeComponentHelper()
  {
    // avoid instantiation
  }

  /**
   * Returns a handle to 'resources' under the project's web content container, or null when no
   * container is found; the handle may point at a folder that does not exist, so callers check
   * exists().
   */
  public static IFolder getResourcesFolder(IProject project)
  {
    IContainer webContentPath = WebrootUtil.getWebContentContainer(project);
    if (webContentPath != null)
    {
      return webContentPath.getFolder(new Path(RESOURCES));
    }

    return null;
  }

  public static IPath getResourcesPath(IProject project)
  {
    IPath webContentPath = WebrootUtil.getWebContentPath(project);
    if (webContentPath != null)
    {
      return webContentPath.append(RESOURCES);
    }

    return null;
  }

  /**
   * Only immediate subfolders of 'resources' count as libraries; plain files directly inside it
   * are skipped. A CoreException from members() leaves the list with whatever was collected before
   * it.
   */
  public static List<IFolder> findLibraryFolders(IIvyProject ivyProject)
  {
    List<IFolder> libraryFolders = new ArrayList<>();

    IFolder resourcesFolder = getResourcesFolder(ivyProject.getProject());
    if ((resourcesFolder != null) && resourcesFolder.exists())
    {
      try
      {
        for (IResource resource : resourcesFolder.members())
        {
          if ((resource instanceof IFolder) && resource.exists())
          {
            libraryFolders.add((IFolder) resource);
          }
        }
      }
      catch (CoreException e)
      {
        // ignore
      }
    }
    return libraryFolders;
  }

  /**
   * Appends the library folders of all required projects in the order the required-project set
   * iterates.
   */
  public static List<IFolder> findExternalLibraryFolders(IIvyProject ivyProject)
  {
    List<IFolder> rootFolders = new ArrayList<IFolder>();
    Set<IIvyProject> allRequiredProjects = ivyProject.getAllRequiredProjects();
    for (IIvyProject requiredIvyProject : allRequiredProjects)
    {
      rootFolders.addAll(findLibraryFolders(requiredIvyProject));
    }
    return rootFolders;
  }

  public static List<IFile> findAllViewFilesInFolders(List<IFolder> libraryFolders)
  {
    List<IFile> viewFiles = new ArrayList<>();
    for (IFolder folder : libraryFolders)
    {
      viewFiles.addAll(getAllViewFiles(folder));
    }
    return viewFiles;
  }

  /**
   * Uses the resources folder of the file's own project, so files from required projects resolve
   * against their own 'resources'. Example: resources/mylib/sub/button.xhtml relativizes to
   * mylib/sub/button.xhtml, giving resource name button.xhtml and library name mylib/sub.
   */
  public static CompositeResource createCompositeComponent(IFile viewFile)
  {
    IFolder resourcesFolder = getResourcesFolder(viewFile.getProject());
    if ((resourcesFolder != null) && resourcesFolder.exists())
    {
      IPath relativePath = viewFile.getFullPath().makeRelativeTo(resourcesFolder.getFullPath());
      String pathString = relativePath.toString();
      int lastIndexOfSlash = pathString.lastIndexOf('/');
      // No slash (index -1) or a leading slash (index 0) means there is no library segment, so
      // null is returned.
      if (lastIndexOfSlash > 0)
      {
        String resourceName = pathString.substring(lastIndexOfSlash + 1);
        String libraryName = pathString.substring(0, lastIndexOfSlash);
        LibraryResourceIdentifier resourceId = new LibraryResourceIdentifier(resourceName, libraryName);
        return new CompositeResource(viewFile, resourceId);
      }
    }
    return null;
  }

  /**
   * The project's own library folders come first, then those of required projects; view files are
   * collected from all of them before filtering.
   */
  public static List<CompositeResource> createAllCompositeResources(IIvyProject ivyProject)
  {
    List<IFile> viewFiles = findAllViewFilesInFolders(findAllLibraryFolders(ivyProject));
    List<IFile> filteredFiles = filterCompositeFiles(viewFiles);
    return createCompositeResources(filteredFiles);
  }

  /**
   * Returns an empty map when the resource has no library name. Otherwise each prefix in
   * COMPOSITE_LIB_NS_PREFIXES yields one URI, for example prefix P and library mylib give Pmylib,
   * and a record is stored only when the file has the HTML source content type and is accessible.
   */
  public static Map<String, IFaceletTagRecord> createTagRecords(CompositeResource composite)
  {
    Map<String, IFaceletTagRecord> tagRecords = new HashMap<>();
    String libraryName = composite.getId().getLibraryName();
    if (libraryName == null)
    {
      return tagRecords;
    }
    for (String nsPrefix : XMLNamespaceURI.COMPOSITE_LIB_NS_PREFIXES)
    {
      String uri = nsPrefix + libraryName;

      if (composite.isContentType(FACELET_FILE_CONTENT_TYPE))
      {
        if (composite.isAccessible())
        {
          // Each URI gets a record wrapping exactly one tag built from the view file, plus a
          // workspace descriptor pointing at that same file.
          List<FaceletTaglibTag> tags = new ArrayList<>(1);
          tags.add(CompositeComponentTagBuilder.buildFrom(composite.getViewFile()));
          tagRecords.put(uri, new JSFResourceBasedTagRecord(uri, tags, createDescriptor(composite)));
        }
      }
    }
    return tagRecords;
  }

  public static IFaceletTagRecord.TagRecordDescriptor createDescriptor(CompositeResource jsfResource)
  {
    return new IFaceletTagRecord.WorkspaceTagRecordDescriptor(jsfResource.getViewFile());
  }

  /**
   * getFileExtension returns the extension without the dot, so only names ending in .xhtml match,
   * compared case-sensitively. Each recursive call catches its own CoreException, so a failing
   * subfolder only loses its own remaining files.
   */
  private static List<IFile> getAllViewFiles(IFolder folder)
  {
    List<IFile> viewFiles = new ArrayList<>();
    try
    {
      for (IResource resource : folder.members())
      {
        if (resource instanceof IFolder)
        {
          viewFiles.addAll(getAllViewFiles((IFolder) resource));
        }
        else if ((resource instanceof IFile) && "xhtml".equals(resource.getFileExtension())) //$NON-NLS-1$
        {
          viewFiles.add((IFile) resource);
        }
      }
    }
    catch (CoreException e)
    {
      // ignore
    }
    return viewFiles;
  }

  /**
   * Removes non-component files in place, so the list passed in is itself modified and then
   * returned.
   */
  private static List<IFile> filterCompositeFiles(List<IFile> viewFiles)
  {
    for (Iterator<IFile> iterator = viewFiles.iterator(); iterator.hasNext();)
    {
      IFile viewFile = iterator.next();
      if (!IvyComponentTaglibLocator.isComponentSource(viewFile))
      {
        iterator.remove();
      }
    }
    return viewFiles;
  }

  private static List<IFolder> findAllLibraryFolders(IIvyProject ivyProject)
  {
    List<IFolder> rootFolders = new ArrayList<IFolder>(findLibraryFolders(ivyProject));
    rootFolders.addAll(findExternalLibraryFolders(ivyProject));
    return rootFolders;
  }

  private static List<CompositeResource> createCompositeResources(List<IFile> viewFiles)
  {
    List<CompositeResource> resources = new ArrayList<>();
    for (IFile viewFile : viewFiles)
    {
      resources.add(createCompositeComponent(viewFile));
    }
    return resources;
  }

}
