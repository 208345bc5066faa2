/*
 * A singleton that registers the data-class search with the search manager and maps each project
 * to one DataClassSearchSpace, cached by the project's portable full path. Space lookups go
 * through the data-class manager's per-project models. The inner listener keeps a ready index in
 * step with data-class add, change and remove events, skipping transient changes. Queries are
 * built by SearchFactory against this system and its searchable fields.
 */
package ch.veltavan.ivy.scripting.dataclass.search;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.persistence.filesystem.ProjectMapper;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelEvent;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelEvent.ResourceDataModelEventKind;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelListener;
import ch.veltavan.ivy.search.restricted.ProjectRelationSearchScope;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.scripting.dataclass.IDataClassManager;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.ivy.search.restricted.ISearchManager;
import ch.veltavan.ivy.search.restricted.ISearchQuery;
import ch.veltavan.ivy.search.restricted.SearchFactory;
import ch.veltavan.ivy.search.restricted.SearchScope;
import ch.veltavan.ivy.search.restricted.SearchableSystemDelegate;
import ch.veltavan.ivy.search.restricted.exceptions.IndexException;
import ch.veltavan.ivy.search.restricted.indexed.IIndexedObject;
import ch.veltavan.ivy.search.restricted.indexed.IIndexedSearchableSystem;
import ch.veltavan.ivy.search.restricted.indexed.ISearchIndex;
import ch.veltavan.ivy.search.restricted.indexed.ISearchSpace;
import ch.veltavan.log.Logger;
import ch.veltavan.util.IvyRuntimeException;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

public class DataClassSearchableSystem implements IIndexedSearchableSystem<DataClassSearchField>
{
  private static DataClassSearchableSystem instance;

  /**
   * Created lazily on the first call. The lock ensures only one instance is built, so the search
   * manager registration and the listener setup in the constructor happen once.
   */
  public static synchronized DataClassSearchableSystem instance()
  {
    if (instance == null)
    {
      instance = new DataClassSearchableSystem(DiCore.getGlobalInjector().getInstance(ISearchManager.class));
    }
    return instance;
  }

  private static final Logger LOGGER = Logger.getLogger(DataClassSearchableSystem.class);

  private final SearchableSystemDelegate<DataClassSearchField> searchableSystemDelegate;
  private final IDataClassManager dataClassManager;
  /**
   * Static and keyed by portable project path such as "/proj". computeIfAbsent on this concurrent
   * map keeps a single space per path even when calls race.
   */
  private final static Map<String, ISearchSpace> searchSpaces = new ConcurrentHashMap<>();

  private DataClassSearchableSystem(ISearchManager searchManager)
  {
    // All five DataClassSearchField constants are searchable.
    searchableSystemDelegate = new SearchableSystemDelegate<>(EnumSet.allOf(DataClassSearchField.class));
    searchManager.registerSearchableSystem(this);

    dataClassManager = DiCore.getGlobalInjector().getInstance(IDataClassManager.class);
    dataClassManager.addResourceDataModelListener(new DataClassDataModelResourceListener());
  }

  public List<ISearchSpace> getAllSearchSpaces()
  {
    try
    {
      // Builds one space per project data model, reusing cached ones. A model lookup failure is
      // rethrown unchecked.
      return dataClassManager.getProjectDataModels().stream()
              .map(this::toSearchSpace)
              .collect(Collectors.toList());
    }
    catch (ResourceDataModelException ex)
    {
      throw new RuntimeException(ex);
    }
  }

  private ISearchSpace toSearchSpace(IProjectDataClassManager manager)
  {
    IProject project = manager.getProject();
    String path = project.getFullPath().toPortableString();
    // If a space is already cached for the path, it is returned and keeps the manager it was first
    // built with; the manager passed now is not used.
    return searchSpaces.computeIfAbsent(path, k -> new DataClassSearchSpace(manager));
  }

  /**
   * Returns null when the project has no data-class model, or when the lookup fails, in which case
   * the failure is logged.
   */
  public ISearchSpace getSearchSpaceFor(IProject project)
  {
    try
    {
      IProjectDataClassManager manager = dataClassManager.getProjectDataModelFor(project);

      if (manager == null)
      {
        return null;
      }

      return toSearchSpace(manager);
    }
    catch (ResourceDataModelException ex)
    {
      LOGGER.warn("Could not get data class search space for project ''{0}''", ex, project.getName());
    }

    return null;
  }

  public List<ISearchSpace> getSearchSpacesFor(IProject project, ProjectRelationSearchScope projectRelationSearchScope)
  {
    try
    {
      // The scope is converted between the two ProjectRelationSearchScope types by constant name,
      // so both must declare the same names or valueOf throws IllegalArgumentException.
      return dataClassManager.getProjectAndAllRelatedProjectDataModelsFor(project,
              ch.veltavan.ivy.resource.datamodel.ProjectRelationSearchScope.valueOf(projectRelationSearchScope.name())).stream()
              .map(this::toSearchSpace)
              .collect(Collectors.toList()
              );
    }
    catch (ResourceDataModelException ex)
    {
      throw new IvyRuntimeException(ex);
    }
  }

  public Set<DataClassSearchField> getSearchableFields()
  {
    return searchableSystemDelegate.getSearchableFields();
  }

  public String getSystemIdentifier()
  {
    return "ch.veltavan.ivy.search.dataclass";
  }

  public String getSystemName()
  {
    return "Data Class";
  }

  /**
   * Keeps an existing index current per event, instead of rebuilding it.
   */
  public class DataClassDataModelResourceListener implements IResourceDataModelListener
  {
    public void dataModelChanged(IResourceDataModelEvent event)
    {
      // Transient changes never touch the index.
      if (event.getKind() == ResourceDataModelEventKind.TRANSIENT_CHANGED)
      {
        return;
      }

      Project project = ProjectMapper.from(event.getDataModelResource().getProject());
      ISearchSpace searchSpace = getSearchSpaceFor(event.getDataModelResource().getProject());
      // Events for projects without a space, or for a space whose engine is not ready for search,
      // are dropped.
      if (searchSpace != null && searchSpace.isReadyForSearching())
      {
        IResource resource = event.getDataModelResource();
        IIndexedObject dataClass = null;
        // A removed file is indexed as a bare resource, which yields the same id as its earlier
        // data-class entry. Removals in closed projects are skipped.
        if (event.getKind() == ResourceDataModelEventKind.REMOVED)
        {
          if (!resource.getProject().isOpen())
          {
            return;
          }
          dataClass = searchSpace.createIndexedObject(resource);
        }
        else
        {
          try
          {
            // Added or changed classes are reloaded through the global manager so their fields are
            // indexed afresh. A load failure is rethrown unchecked.
            dataClass = searchSpace.createIndexedObject(DiCore.getGlobalInjector().getInstance(IDataClassManager.class).getDataModelFor(resource));
          }
          catch (ResourceDataModelException ex)
          {
            throw new RuntimeException(ex);
          }
        }

        try
        {
          if (event.getKind() == ResourceDataModelEventKind.REMOVED)
          {
            ISearchIndex searchIndex = searchSpace.getIndex();
            // Only the remove path tolerates a missing index; add and update call it directly.
            if (searchIndex != null)
            {
              searchIndex.delete(dataClass);
            }
          }
          else if (event.getKind() == ResourceDataModelEventKind.ADDED)
          {
            searchSpace.getIndex().add(dataClass);
          }
          else if (event.getKind() == ResourceDataModelEventKind.CHANGED)
          {
            searchSpace.getIndex().update(dataClass);
          }
        }
        catch (IndexException ex)
        {
          // Index write failures are logged and not propagated, so one failed update does not stop
          // event handling.
          LOGGER.warn("could not manipulate search index for data class {0}", ex, dataClass.getName());
        }
      }
    }
  }

  /**
   * The query runs against this system with the given pattern and scope.
   */
  public ISearchQuery<DataClassSearchField, IIndexedObject> createSearchQuery(String pattern,
          SearchScope<DataClassSearchField> scope)
  {
    return SearchFactory.createSearchQuery(this, pattern, scope);
  }
}
