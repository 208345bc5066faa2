/*
 * Keeps content management caches and search indexes in step with workspace changes by walking
 * each resource delta twice. The first pass clears the cache of each CMS whose top-level folder
 * changed or was removed. The second pass collects index updates and hands them to one
 * IndexElementVisitor per CMS. Each visitor opens at most one index transaction, and all of them
 * are committed in the finally block after both passes. Adding a top-level "cms" folder schedules
 * a full reindex job, and removing it closes that CMS index. Resources are mapped to a CMS through
 * getCms, which uses the owning process model version and the first project-relative segment.
 */
package ch.veltavan.ivy.cm.internal;

import ch.veltavan.ivy.application.ApplicationConfigurationManagerNavigationUtil;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.cm.CmsSearchField;
import ch.veltavan.ivy.cm.IContentManagementSystem;
import ch.veltavan.ivy.cm.IContentObject;
import ch.veltavan.ivy.cm.IContentObjectValue;
import ch.veltavan.ivy.cm.internal.eclipse.ContentDataAccessor;
import ch.veltavan.ivy.search.internal.SearchIndex;
import ch.veltavan.ivy.search.restricted.exceptions.IndexException;
import ch.veltavan.ivy.search.restricted.indexed.IIndexTransaction;
import ch.veltavan.ivy.search.restricted.indexed.IIndexedObject;
import ch.veltavan.ivy.search.restricted.indexed.ISearchableIndexField;
import ch.veltavan.log.Logger;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class ContentManagementResourceListener  implements IResourceChangeListener
{
  private static final Logger LOGGER = Logger.getClassLogger(ContentManagementResourceListener.class);
  private static final IPath CMS_PREFIX = new Path("cms");

  private ContentManagement contentManagement;

  public ContentManagementResourceListener(ContentManagement contentManagement)
  {
    super();
    this.contentManagement = contentManagement;
  }

  @Override
  public void resourceChanged(IResourceChangeEvent event)
  {
    // Events without a delta are ignored, so no visitor is created and no transaction is opened.
    if (event.getDelta() != null)
    {
      processDeltas(event.getDelta());
    }
  }

  private void processDeltas(IResourceDelta delta)
  {
    // The updater is created outside the try so the finally block can commit whatever it
    // collected. If the cache pass throws, the index pass is skipped and the commit finds no open
    // transactions.
    SearchIndexUpdater searchIndexUpdater = new SearchIndexUpdater();
    try
    {
      // The cache pass runs to completion first, so the index pass reads content objects through
      // caches that were already cleared.
      delta.accept(new CacheInvalidator());
      delta.accept(searchIndexUpdater);
    }
    catch (CoreException ex)
    {
      LOGGER.warn("Could not process resource change event", ex);
    }
    finally
    {
      searchIndexUpdater.commitIndexChanges();
    }
  }

  /**
   * Clears the cache of the CMS affected by the resource deltas.
   */
  public class CacheInvalidator implements IResourceDeltaVisitor
  {
    @Override
    public boolean visit(IResourceDelta delta) throws CoreException
    {
      IResource resource = delta.getResource();
      // Only the workspace root and open projects are descended into. Members of closed projects
      // are never visited.
      if (isWorkspaceRoot(resource) || isOpenProject(resource))
      {
        return true;
      }
      // A removed top-level folder no longer has its meta file, so it is treated as a possible CMS root.
      if (isCmsRootResource(resource) || (delta.getKind() == IResourceDelta.REMOVED
              && resource.getType() == IResource.FOLDER && resource.getFullPath().segmentCount() == 2))
      {
        clearCache(resource);
      }
      // Returning false stops descent below the project's top-level members, so each top-level
      // folder clears a cache at most once per event.
      return false;
    }

    private boolean isWorkspaceRoot(IResource resource)
    {
      if (resource.getType() == IResource.ROOT)
      {
        return true;
      }
      return false;
    }

    private boolean isOpenProject(IResource resource)
    {
      if (resource.getType() == IResource.PROJECT)
      {
        if (resource.getProject().isOpen())
        {
          return true;
        }
      }
      return false;
    }

    private boolean isCmsRootResource(IResource resource)
    {
      if (resource.getType() == IResource.FOLDER)
      {
        // A full path with two segments, such as /project/folder, is a folder placed directly in a
        // project.
        if (resource.getFullPath().segmentCount() == 2)
        {
          if (containsCmsMeta((IFolder)resource))
          {
            return true;
          }
        }
      }
      return false;
    }

    private boolean containsCmsMeta(IFolder cmsFolder)
    {
      return ContentDataAccessor.getCmsMetaFile(cmsFolder).exists();
    }

    private void clearCache(IResource resource)
    {
      try
      {
        IContentManagementSystem cms = getCms(resource);
        if (cms != null)
        {
          contentManagement.clearCache(cms);
        }
        else
        {
          contentManagement.clearCache(null); //Clear for deleted CMS
        }
      }
      catch (Exception ex)
      {
        // Any exception is logged and swallowed, so one failing CMS does not abort the rest of the
        // visit.
        LOGGER.warn("Failed to clear cms cache", ex);
      }
    }

  }

  private static void traceLog(Class<?> clazz, String logMessage)
  {
    // The message is prefixed with the simple class name, so trace output from the updater and the
    // index visitor can be told apart.
    LOGGER.trace(clazz.getSimpleName() + ": " + logMessage);
  }

  /**
   * Collects the changed Cms index objects to be modified, then updates
   * or deletes the objects accordingly.
   */
  public class SearchIndexUpdater implements IResourceDeltaVisitor
  {
    /**
     * Holds one visitor per CMS, keyed by the CMS object, for the life of this updater, which
     * serves a single event. Because of this, all changes to one CMS share one transaction.
     */
    private Map<IContentManagementSystem, IndexElementVisitor> cmsIndexVisitors = new HashMap<IContentManagementSystem, ContentManagementResourceListener.IndexElementVisitor>();

    public SearchIndexUpdater()
    {
      trace("new instance created");
    }

    private void trace(String logMessage)
    {
      traceLog(SearchIndexUpdater.class, logMessage);
    }

    @Override
    public boolean visit(IResourceDelta delta) throws CoreException
    {
      trace("visiting delta");

      IResource resource = delta.getResource();

      // A full path with zero segments is the workspace root and one segment is a project. Both
      // are always descended into.
      boolean isRootOrProject = (delta.getFullPath().segmentCount() < 2);
      if (isRootOrProject)
      {
        return true;
      }

      IPath projectPath = resource.getProjectRelativePath();
      // IPath prefixes compare whole segments. A top-level "cms" folder therefore passes, while
      // "cms_de" or a config folder is skipped along with everything below it.
      if (projectPath.segmentCount() == 1)
      {
        // top-level resource of the project
        if (!CMS_PREFIX.isPrefixOf(projectPath))
        {
          // not the cms folder
          return false;
        }

        if (delta.getKind() == IResourceDelta.REMOVED)
        {
          // For a removed cms folder the index is closed and no per-file deletes are recorded,
          // because false stops descent into its children.
          closeIndexWriter(resource);
          return false;
        }
        else if (delta.getKind() == IResourceDelta.ADDED)
        {
          // For an added cms folder a full reindex job replaces per-file updates, and false again
          // skips the children. A CHANGED cms folder falls through and is descended into as a
          // folder.
          IContentManagementSystem cms = getCms(resource);
          if (cms != null)
          {
            trace("schedulding full index recreation update job");
            SearchIndexUpdateJob searchIndexUpdateJob = new SearchIndexUpdateJob(cms);
            searchIndexUpdateJob.schedule();
          }
          return false;
        }
      }

      if (delta.getResource().getType() == IResource.FOLDER)
      {
        return true;
      }

      // Changed files without the CONTENT flag are skipped. Added and removed files always go on
      // to indexing.
      if (delta.getKind() == IResourceDelta.CHANGED)
      {
        if (!hasFlag(delta, IResourceDelta.CONTENT))
        {
          return false;
        }
      }

      IContentManagementSystem cms = getCms(delta.getResource());
      if (cms == null)
      {
        return false;
      }
      // A file delta has no children, so the per-CMS visitor sees exactly this one delta.
      delta.accept(getIndexVisitor(cms));
      return false;
    }

    private IndexElementVisitor getIndexVisitor(IContentManagementSystem cms)
    {
      IndexElementVisitor indexElementVisitor = cmsIndexVisitors.get(cms);
      if (indexElementVisitor == null)
      {
        indexElementVisitor = new IndexElementVisitor(cms);
        cmsIndexVisitors.put(cms, indexElementVisitor);
      }
      return indexElementVisitor;
    }

    public void commitIndexChanges()
    {
      // Visitors that never opened a transaction do nothing here.
      for (IndexElementVisitor indexVisitor : cmsIndexVisitors.values())
      {
        indexVisitor.commitIndexTransaction();
      }
    }

    private boolean hasFlag(IResourceDelta delta, int flag)
    {
      // Tests the flag bit within the delta's flag mask.
      if ((delta.getFlags() & flag) > 0)
      {
        return true;
      }
      return false;
    }

    private void closeIndexWriter(IResource resource)
    {
      try
      {
        IContentManagementSystem cms = getCms(resource);
        if (cms == null)
        {
          return;
        }
        // The cast to SearchIndex gives access to close(). A CMS without an index is left alone.
        SearchIndex index = (SearchIndex) cms.getIndex();
        if (index == null)
        {
          return;
        }
        trace("close index writer manually to ensure that DI test code runs");
        index.close();
      }
      catch (IndexException ex)
      {
        LOGGER.error("Failed to close search index writer on CMS deletion", ex);
      }
    }

  }

  /**
   * Updates the search index for changed content object meta files and deletes
   * the index entries of removed content objects and values.
   */
  private static class IndexElementVisitor  implements IResourceDeltaVisitor
  {
    private IContentManagementSystem cms;
    /**
     * The transaction stays null until the first index write, and is reset to null after each
     * commit.
     */
    private IIndexTransaction transaction;

    public IndexElementVisitor(IContentManagementSystem cms)
    {
      super();
      this.cms = cms;
    }

    @Override
    public boolean visit(IResourceDelta delta) throws CoreException
    {
      if (delta.getResource().getType() == IResource.FOLDER)
      {
        return true;
      }
      try
      {
        // A "co.meta" file stands for a content object's metadata. Every other file is treated as
        // a value file.
        String filename = delta.getProjectRelativePath().lastSegment();
        if ("co.meta".equals(filename))
        {
          IContentObject contentObject = cms.getContentObject("/" + getCoPath(delta));
          if (contentObject == null)
          {
            // Delete
            handleNotExistingCo(delta);
            return false;
          }
          handleMetaChange(contentObject);
        }
        else
        {
          handleValueChange(delta);
        }
      }
      catch (IndexException ex)
      {
        // Only IndexException is caught per file. A CoreException still propagates and ends the
        // whole visit.
        LOGGER.warn("Failed to process CMS index update.", ex);
      }
      return false;
    }

    private void handleNotExistingCo(IResourceDelta delta) throws IndexException
    {
      // A missing content object only leads to deletion when the delta is a removal.
      if (IResourceDelta.REMOVED != delta.getKind())
      {
        return;
      }
      ISearchableIndexField field = CmsSearchField.NAME_AND_PATH;
      // Deletes every entry whose name-and-path field contains the object path phrase. The path
      // has no leading slash here, for example "a/b".
      getTransaction().delete(cms.createSearchQueryBuilder().field(field).containsPhrase(getCoPath(delta)).toQuery());
    }

    private void handleMetaChange(IContentObject contentObject) throws IndexException
    {
      for (IContentObjectValue coValue : contentObject.getValues())
      {
        IIndexedObject object = cms.createIndexedObject(coValue);
        // A value that yields no indexed object has its existing entry removed by GUID instead of
        // being updated.
        if (object != null)
        {
          getTransaction().update(object);
        }
        else
        {
          getTransaction().delete(coValue.getGuid());
        }
      }
    }

    private void handleValueChange(IResourceDelta delta) throws IndexException
    {
      if (IResourceDelta.REMOVED != delta.getKind())
      {
        return;
      }

      String filename = delta.getFullPath().lastSegment();
      // The value file's base name is the GUID. For example, "abc.html" gives "abc".
      String GUID = FilenameUtils.getBaseName(filename);
      getTransaction().delete(GUID);
      //Ignore update value event; content gets updated by update of meta file
    }

    private String getCoPath(IResourceDelta delta)
    {
      IPath cmsPath = delta.getResource().getProjectRelativePath().removeFirstSegments(1);
      return cmsPath.removeLastSegments(1).toPortableString();
    }

    private IIndexTransaction getTransaction() throws IndexException
    {
      if (transaction == null)
      {
        transaction = cms.getIndex().openTransaction();
        traceLog(IndexElementVisitor.class, ": opened new search index transaction");
      }
      return transaction;
    }

    public void commitIndexTransaction()
    {
      if (transaction != null)
      {
        traceLog(IndexElementVisitor.class, ": commit search index changes from transaction");
        transaction.commitQuietly();
        // Resetting to null lets a later write on the same visitor open a fresh transaction.
        transaction = null;
      }
    }
  }

  private IContentManagementSystem getCms(IResource resource)
  {
    // Resources outside any process model version map to no CMS, and callers skip them.
    IProcessModelVersion pmv = ApplicationConfigurationManagerNavigationUtil.getProcessModelVersion(resource);
    if (pmv == null)
    {
      return null;
    }
    // The resource must lie below a project, since a project itself has no project-relative
    // segments. For example, /proj/cms/a/co.meta yields "cms".
    String configOrCms = resource.getProjectRelativePath().segments()[0];
    return contentManagement.findCms(pmv, configOrCms);
  }

}
