/*
 * Acts as the Eclipse file-system provider for iar URIs. getStore maps a URI to its archive's root
 * store and then to the entry at the URI's content path, falling back to a null-file-system store.
 * Root stores live in a static map keyed by iar root URI, which all instances share. An entry is
 * added under a lock the first time an existing archive file is reached. A workspace listener
 * evicts and closes cached roots when projects are removed or closed. findCachedResource maps a
 * local cached copy back to a workspace member.
 */
package ch.veltavan.ivy.persistence.ivyarchive.internal;

import ch.veltavan.ivy.persistence.ivyarchive.IvyArchiveUtils;
import ch.veltavan.log.Logger;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.filesystem.provider.FileSystem;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Ivy Archive File System provider
 *
 */
public class IvyArchiveFileSystem extends FileSystem
{
  /**
   * Prefix of the nested project layout. Content paths below it are stored relative to it, and
   * AbstractIvyArchiveStore.toURI adds it back.
   */
  private static final Path NESTED_PROJECT_ROOT_DIR = new Path("META-INF/ivy/");

  private static final Logger LOGGER = Logger.getClassLogger(IvyArchiveFileSystem.class);
  
  private static Map<URI, IvyArchiveRootStore> ivyArchiveFileStoreCache = new ConcurrentHashMap<>();
  /**
   * Serialises creation and eviction of root stores; plain lookups read the concurrent map without
   * it.
   */
  private static Object cacheLock = new Object();

  private static IResourceChangeListener workspaceResourceChangeListener;
  
  @Override
  public IFileStore getStore(URI uri) {
    IFileStore rootStore = getRootStore(uri);
    if (rootStore != null) {
      IPath path = IvyArchiveInternalUtils.getContentPath(uri);
      if (NESTED_PROJECT_ROOT_DIR.isPrefixOf(path)) {
        path = path.removeFirstSegments(NESTED_PROJECT_ROOT_DIR.segmentCount());        
      }
      return rootStore.getFileStore(path);
    }
    // Reached when no archive file exists at the URI. A URI without a .iar/ segment throws
    // IllegalArgumentException from getRootStore before this point.
    return IvyArchiveInternalUtils.getNullFileSystemItem(uri);
  }
  
  /**
   * @param uri The uri (find the corresponding root)
   * @return The related root store
   */
  private IFileStore getRootStore(URI uri)
  {
    URI iarUri = IvyArchiveInternalUtils.getIvyArchiveRootUri(uri);
    // Lock-free fast path. The repeated lookup inside the lock lets only one of two racing threads
    // build the root for the same archive.
    IvyArchiveRootStore rootStore = ivyArchiveFileStoreCache.get(iarUri);
    if (rootStore != null) {
      return rootStore;
    }
    
    synchronized (cacheLock)
    {
      rootStore = ivyArchiveFileStoreCache.get(iarUri);
      if (rootStore != null) {
        return rootStore;
      }
      URI ivyArchiveFileUri = IvyArchiveInternalUtils.getIvyArchiveFileUri(uri);
      File localFile = new File(ivyArchiveFileUri);
      
      // Only an existing regular file is opened. A missing path or a directory returns null and
      // caches nothing, so a later call tries again.
      if (localFile.exists() && !localFile.isDirectory()) {
        try
        {
          rootStore = new IvyArchiveRootStore(uri, localFile);
          ivyArchiveFileStoreCache.put(iarUri, rootStore);
          return rootStore;
        }
        catch (Exception ex)
        {
          // Any failure opening the archive becomes an unchecked exception that names only the
          // file name.
          throw new IllegalStateException("Could not load Ivy Archive File: " + localFile.getName(), ex);
        }
      }
    }
    return null;
  }

  public static void addWorkspaceListener(IWorkspace workspace) {
    try{
      // The listener is kept in the field so removeWorkspaceListener unregisters the same
      // instance. A registration failure is only logged.
      workspaceResourceChangeListener = new WorkspaceResourceChangeListener();
      workspace.addResourceChangeListener(workspaceResourceChangeListener);
    }
    catch(Exception ex)
    {
      LOGGER.error("Could not register workspace listener (Workspace is closed).", ex);
    }
  }
  
  public static void removeWorkspaceListener(IWorkspace workspace) {
    if (workspace != null)
    {
      workspace.removeResourceChangeListener(workspaceResourceChangeListener);
    }
  }
  
  public Collection<IvyArchiveRootStore> getCachedIvyArchiveRootStores() {
    // A live view of the shared map, so it reflects later additions and evictions.
    return ivyArchiveFileStoreCache.values();
  }
  
  public static void cleanupCache(IWorkspace workspace) throws IllegalStateException {
    try
    {
      synchronized (cacheLock)
      {
        // Starts from every cached key and removes the locations of workspace projects that are
        // iar archives; whatever remains is evicted and closed.
        Set<URI> removeCacheEntries = new HashSet<>(ivyArchiveFileStoreCache.keySet());
        IProject[] projects = workspace.getRoot().getProjects();
        for (IProject wsProject : projects)
        {
          URI projectUri = wsProject.getLocationURI();
          if (IvyArchiveUtils.isIvyArchive(projectUri)) {
            removeCacheEntries.remove(projectUri);
          }
        }

        for (URI uri : removeCacheEntries) {
          IvyArchiveRootStore removedStore = ivyArchiveFileStoreCache.remove(uri);
          removedStore.close();
        }
      }
    }
    catch (IOException ex)
    {
      throw new IllegalStateException("Can not cleanup ivy archive cache.", ex);
    }
  }
  
  /**
   * Evicts only the archive at this project's location; if nothing is cached for it, nothing
   * happens.
   */
  private static void cleanupCache(IProject project) throws IllegalStateException {
    try
    {
      synchronized (cacheLock) {
        URI projectUri = project.getLocationURI();
        if (IvyArchiveUtils.isIvyArchive(projectUri)) {
          IvyArchiveRootStore removedStore = ivyArchiveFileStoreCache.remove(projectUri);
          if (removedStore != null) {
            removedStore.close();
          }
        }
      }
    }
    catch (IOException ex)
    {
      throw new IllegalStateException("Can not cleanup ivy archive cache for project: " + project.getName(), ex);
    }
  }
  
  
  /**
   * Removing any project triggers a full reconciliation against the workspace. Closing a project
   * evicts just that project's archive.
   */
  private static class WorkspaceResourceChangeListener implements IResourceChangeListener
  {
    @SuppressWarnings("deprecation")
    @Override
    public void resourceChanged(IResourceChangeEvent event)
    {
      try
      {
        if (event.getDelta() != null)
        {
          event.getDelta().accept(delta -> 
          {
            // Returning true at the workspace root lets the visitor reach project deltas.
            // Returning false below that stops descent into project members.
            if (delta.getResource().getType() == IResource.ROOT)
            {
              return true;
            }
            else if (delta.getResource().getType() == IResource.PROJECT)
            {
              if ((delta.getKind() & IResourceDelta.REMOVED) > 0)
              {
                cleanupCache(delta.getResource().getWorkspace());
              }
              else if ((delta.getKind() & IResourceDelta.CHANGED) > 0)
              {
                // The OPEN flag marks both opening and closing, so the project's current isOpen
                // state tells them apart; only a close evicts.
                if ((delta.getFlags() & IResourceDelta.OPEN) > 0) {
                  if (!delta.getResource().getProject().isOpen()) {
                    cleanupCache(delta.getResource().getProject());
                  }
                }
              }
            }
            return false;
          });
        }
      }
      catch (Exception ex)
      {
        // Failures are logged so they do not escape the resource-change notification.
        LOGGER.error("Could not cleanup ivy archive cache.", ex);
      }
    }
  }

  /**
   * Finds a {@link IResource} from a {@link AbstractIvyArchiveStore} by given {@link AbstractIvyArchiveStore} local-cached absolute {@link IPath}. 
   * This method relies on the assumption that the iar project ({@link IProject}) is already part of the Eclipse workspace.
   * 
   * @param absoluteFilePathToCache The absolute path to the cached localFile of the iar store
   * @return The {@link IResource} or null if nothing was found.
   */
  public static IResource findCachedResource(IPath absoluteFilePathToCache)
  {
    // Only iar projects whose root is already cached are searched. The first root holding a
    // matching local copy has its entry path resolved as a member of that project.
    for (IProject wsProject : ResourcesPlugin.getWorkspace().getRoot().getProjects())
    {
      URI projectUri = wsProject.getLocationURI();
      if (IvyArchiveUtils.isIvyArchive(projectUri)) {
        IvyArchiveRootStore store = ivyArchiveFileStoreCache.get(projectUri);
        if (store == null) {
          continue;
        }
        IPath localFile = store.getLocalStorePath(absoluteFilePathToCache);
        if (localFile != null) {
          return wsProject.findMember(localFile);
        }
      }
    }
    return null;
  }
}
