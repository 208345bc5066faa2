/*
 * Keeps the registered searchable systems and caches one SearchEngine per ISearchSpace. Engines
 * are created lazily in getSearchEngine, only for a registered system with a project, and
 * releaseSearchEngine drops and closes them. The static root index folder is shared with
 * SearchIndex.findIndexFolder, which builds every index path below it. On start, leftover ".lock"
 * files anywhere under that root are deleted; on stop, every cached engine is closed.
 */
package ch.veltavan.ivy.search.internal;

import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.manager.restricted.AbstractManager;
import ch.veltavan.ivy.search.restricted.ISearchManager;
import ch.veltavan.ivy.search.restricted.ISearchableField;
import ch.veltavan.ivy.search.restricted.ISearchableSystem;
import ch.veltavan.ivy.search.restricted.exceptions.SearchException;
import ch.veltavan.ivy.search.restricted.indexed.IIndexedSearchableSystem;
import ch.veltavan.ivy.search.restricted.indexed.ISearchEngine;
import ch.veltavan.ivy.search.restricted.indexed.ISearchSpace;
import ch.veltavan.ivy.search.restricted.indexed.ISearchableIndexField;
import ch.veltavan.log.Logger;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import javax.inject.Singleton;

import org.apache.commons.io.filefilter.DirectoryFileFilter;
import org.apache.commons.io.filefilter.SuffixFileFilter;
import org.apache.lucene.search.BooleanQuery;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

@Singleton
public class SearchManager extends AbstractManager implements ISearchManager
{

  /**
   * Orders systems by getSystemName using String.compareTo, which is case-sensitive: "Zeta" sorts
   * before "alpha" because 'Z' (90) is lower than 'a' (97).
   */
  private static class SearchableSystemComparator implements
          Comparator<ISearchableSystem<?,?>>
  {
    /*
     * (non-Javadoc)
     * 
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */
    @Override
    public int compare(ISearchableSystem<?,?> o1, ISearchableSystem<?,?> o2)
    {
      return o1.getSystemName().compareTo(o2.getSystemName());
    }

  }

  private final static Logger LOGGER = Logger.getPackageLogger(SearchManager.class);

  private final static String NAME_OF_SEARCH_SERVICE = "Search Manager";
  /**
   * Static, so it is shared by every instance and by SearchIndex.findIndexFolder; it stays null
   * until setIndexRootFolder is called.
   */
  private static File rootIndexFolder;
  /**
   * Holds each system at most once by equals, in registration order;
   * getRegisteredSearchableSystems sorts a copy, not this list.
   */
  private final List<ISearchableSystem<?,?>> searchableSystems;

  /**
   * Keyed by the search space's equals and hashCode; reads and writes in getSearchEngine and
   * releaseSearchEngine happen while holding this manager's lock.
   */
  private final HashMap<ISearchSpace, SearchEngine> engines;

  /**
   * Constructs a new instance.
   */
  public SearchManager()
  {
    this.searchableSystems = new ArrayList<>();
    this.engines = new HashMap<>();
    // The clause limit is a static Lucene setting, so it applies to the whole JVM, and each
    // construction sets it again; queries with up to 100000 clauses no longer throw
    // TooManyClauses.
    BooleanQuery.setMaxClauseCount(100000);
  }

  /**
   * @see ch.veltavan.ivy.search.restricted.ISearchManager#getSearchEngine(ch.veltavan.ivy.search.restricted.indexed.ISearchSpace)
   */
  @Override
  public ISearchEngine getSearchEngine(
          ISearchSpace searchSpace)
          throws SearchException
  {
    if (searchSpace == null)
    {
      throw new SearchException(
              "Getting engine for non exisiting search space");
    }
    SearchEngine engine;
    // Lookup and creation share one lock, so concurrent callers for an equal search space get the
    // same engine instead of two engines on one index folder.
    synchronized (this)
    {
      engine = engines.get(searchSpace);
      if (engine == null)
      {
        // These checks run only when no engine is cached yet; a cached engine is returned without
        // checking its system again.
        if (!isSearchableSystemRegistered(searchSpace
                .getSearchableSystem()))
        {
          throw new SearchException(
                  "Getting engine for Searchable System that is not registered ");
        }
        if (searchSpace.getProject() == null)
        {
          throw new SearchException(
                  "Getting search engine for a unknown project");
        }
        engine = new SearchEngine(searchSpace);
        engines.put(searchSpace, engine);
      }
    }
    return engine;
  }

  /**
   * @see ch.veltavan.ivy.search.restricted.ISearchManager#releaseSearchEngine(ch.veltavan.ivy.search.restricted.indexed.ISearchSpace)
   */
  @Override
  public void releaseSearchEngine(ISearchSpace searchSpace)
  {
    // Only the map change shares the lock with getSearchEngine. The engine is closed outside it,
    // since building an index can ask this manager for the engine while the engine is locked.
    SearchEngine searchEngineToRemove;
    synchronized (this)
    {
      searchEngineToRemove = engines.remove(searchSpace);
    }
    // remove returns null when no engine is cached for the space, so releasing twice or releasing
    // an unknown space does nothing.
    if(searchEngineToRemove != null)
    {
      searchEngineToRemove.close();
    }
  }

  @Override
  protected void doStart(SubMonitor progress) throws Exception
  {
    // Without a root folder there is nothing to clean, so the start skips lock removal.
    if(rootIndexFolder != null)
    {
      deleteOldLockFiles(rootIndexFolder, progress);
    }
  }
  
  /**
   * Attention: Ignores the file locks of an index. Read only the logs of the service to see if
   * a rebuild of indexes is necessary after this start to restore their current state. 
   * @param folder
   * @param monitor
   */
  @SuppressWarnings("ConstantConditions")
  private void deleteOldLockFiles(File folder, IProgressMonitor monitor)
  {
    File[] subFolders = folder.listFiles((FileFilter) DirectoryFileFilter.INSTANCE);
    File[] lockFiles = folder.listFiles((FileFilter) new SuffixFileFilter(".lock"));
    if (subFolders == null || lockFiles == null)
    {
      // folder does not exist or cannot be read
      return;
    }
    // One work unit per lock file plus one per subfolder; for example, 2 lock files and 3
    // subfolders give 5 units, and each subfolder's recursive pass reports through its own
    // one-unit sub monitor.
    monitor = MonitorUtil.begin(monitor, "Delete old lock files", subFolders.length + lockFiles.length);
    try
    {
      for(File lockFile : lockFiles)
      {
        monitor.subTask("Delete ol lock file " + lockFile.getName());
        LOGGER.warn("Delete old search index lock file "+lockFile.getAbsolutePath());
        lockFile.delete();
        monitor.worked(1);
      }
      for(File subFolder : subFolders)
      {
        // Recursion into every subdirectory removes lock files at any depth below the starting
        // folder.
        deleteOldLockFiles(subFolder, MonitorUtil.newSub(monitor, 1));
      }
    }
    finally
    {
      // Runs in finally so the monitor is completed even when a delete or a recursive call throws.
      monitor.done();
    }
  }

  @Override
  protected void doStop(SubMonitor progress) throws Exception
  { 
    // Closes each cached engine without taking the lock or removing the entries from the map.
    for(ISearchSpace searchSpace : engines.keySet())
    {
      engines.get(searchSpace).close();
    }
  }

  /**
   * @see ch.veltavan.ivy.manager.restricted.AbstractManager#getName()
   */
  @Override
  public String getName()
  {
    return NAME_OF_SEARCH_SERVICE;
  }

 
  /**
   * @see ch.veltavan.ivy.search.restricted.ISearchManager#registerSearchableSystem(ch.veltavan.ivy.search.restricted.ISearchableSystem)
   */
  @Override
  public void registerSearchableSystem(ISearchableSystem<?,?> searchSystem)
  {
    if (searchSystem == null)
    {
      return;
    }
    // Null and already registered systems are ignored, so registering twice leaves one entry.
    if (!searchableSystems.contains(searchSystem))
    {
      searchableSystems.add(searchSystem);
    }
  }

  /**
   * @see ch.veltavan.ivy.search.restricted.ISearchManager#unregisterSearchableSystem(ch.veltavan.ivy.search.restricted.ISearchableSystem)
   */
  @Override
  public void unregisterSearchableSystem(ISearchableSystem<?,?> searchSystem)
  {
    if (searchSystem == null)
    {
      return;
    }
    // Removal matches by equals; an unknown or null system leaves the list unchanged.
    if (searchableSystems.contains(searchSystem))
    {
      searchableSystems.remove(searchSystem);
    }
  }

  /**
   * @see ch.veltavan.ivy.search.restricted.ISearchManager#isSearchableSystemRegistered(ch.veltavan.ivy.search.restricted.ISearchableSystem)
   */
  @Override
  public boolean isSearchableSystemRegistered(ISearchableSystem<?,?> searchSystem)
  {
    return searchableSystems.contains(searchSystem);
  }

  /**
   * Sets the static root for all instances; it must be set before an index is created, because
   * SearchIndex.findIndexFolder reads it.
   */
  public static void setIndexRootFolder(File indexRootFolder)
  {
    rootIndexFolder = indexRootFolder;
  }
  
  public static File getRootIndexFolder()
  {
    return rootIndexFolder;
  }

  /* (non-Javadoc)
   * @see ch.veltavan.ivy.search.restricted.ISearchManager#getRegisteredSearchableSystems()
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  @Override
  public List<ISearchableSystem<? extends ISearchableField,?>> getRegisteredSearchableSystems()
  {
    // Sorting a copy keeps the registration list unchanged, and callers can change the returned
    // list without affecting the registry; the raw cast only bridges the differing generic types.
    List<ISearchableSystem<? extends ISearchableField,?>> systems = new ArrayList<ISearchableSystem<? extends ISearchableField,?>>((List)this.searchableSystems);
    Collections.sort(systems, new SearchableSystemComparator());
    return systems ; 
  }
  
  @Override
  public List<IIndexedSearchableSystem<? extends ISearchableIndexField>> getRegisteredIndexBasedSearchableSystems()
  {
    // Filters the sorted copy, so the index-based systems keep name order.
    List<IIndexedSearchableSystem<?>> indexBasedSearchableSystem = new ArrayList<>();
    for(ISearchableSystem<?,?> searchableSystem : getRegisteredSearchableSystems())
    {
      if(searchableSystem instanceof IIndexedSearchableSystem<?>)
      {
        indexBasedSearchableSystem.add((IIndexedSearchableSystem<?>)searchableSystem);
      }
    }
    return (List) indexBasedSearchableSystem;
  }

}
