/*
 * Exposes the CMS as one searchable system, registered with the search manager, and hands out one
 * ContentManagementSearchSpace per content management system. Spaces are cached in a static
 * concurrent map keyed by the CMS, so repeated lookups reuse the same space and its staleness
 * flag. Lookups can cover all process model versions, a single project, or a project together with
 * its dependent or required projects.
 */
package ch.veltavan.ivy.cm.search;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.ProcessModelVersionRelation;
import ch.veltavan.ivy.application.restricted.IApplicationConfigurationManager;
import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.exec.ContentManagementManager;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.persistence.filesystem.ProjectMapper;
import ch.veltavan.ivy.search.restricted.ProjectRelationSearchScope;
import ch.veltavan.ivy.search.restricted.ISearchManager;
import ch.veltavan.ivy.search.restricted.ISearchQuery;
import ch.veltavan.ivy.search.restricted.SearchFactory;
import ch.veltavan.ivy.search.restricted.SearchScope;
import ch.veltavan.ivy.search.restricted.SearchableSystemDelegate;
import ch.veltavan.ivy.search.restricted.indexed.IIndexedObject;
import ch.veltavan.ivy.search.restricted.indexed.IIndexedSearchableSystem;
import ch.veltavan.ivy.search.restricted.indexed.ISearchSpace;

import org.eclipse.core.resources.IProject;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class ContentManagementSearchableSystem implements IIndexedSearchableSystem<CmsSearchField>
{
  public static String LANGUAGE = "language";

  /**
   * Created lazily inside the synchronized instance(). Because the constructor registers the
   * object with the search manager, registration happens only when the instance is first created.
   */
  private static ContentManagementSearchableSystem instance;

  /**
   * Static and shared by all callers. Each entry lives until clearCache is called.
   */
  private final static Map<ContentManagementSystem, ISearchSpace> searchSpaces = new ConcurrentHashMap<>();

  /**
   * Built from every CmsSearchField constant, so both fields are offered as searchable.
   */
  private final SearchableSystemDelegate<CmsSearchField> searchableSystemDelegate =
          new SearchableSystemDelegate<>(EnumSet.allOf(CmsSearchField.class));

  public static synchronized ContentManagementSearchableSystem instance()
  {
    if (instance == null)
    {
      instance = new ContentManagementSearchableSystem(DiCore.getGlobalInjector().getInstance(ISearchManager.class));
    }
    return instance;
  }

  /**
   * After clearing, the next lookup creates a new space that starts stale, so its index is rebuilt
   * on its first query.
   */
  public void clearCache()
  {
    searchSpaces.clear();
  }

  @Override
  public String getSystemIdentifier()
  {
    return "ch.veltavan.ivy.search.cms";
  }

  @Override
  public String getSystemName()
  {
    return "CMS";
  }

  private ContentManagementSearchableSystem(ISearchManager searchManager)
  {
    searchManager.registerSearchableSystem(this);
  }

  @Override
  public Set<CmsSearchField> getSearchableFields()
  {
    return searchableSystemDelegate.getSearchableFields();
  }

  @Override
  public ISearchQuery<CmsSearchField, IIndexedObject> createSearchQuery(String pattern, SearchScope<CmsSearchField> scope)
  {
    return SearchFactory.createSearchQuery(this, pattern, scope);
  }

  @Override
  public List<ISearchSpace> getAllSearchSpaces()
  {
    // Produces one entry per process model version. Versions that resolve to the same CMS get the
    // same cached space, so the list can hold one object more than once.
    return IApplicationConfigurationManager.instance().getProcessModelVersions().stream()
            .map(pmv -> {return ContentManagementManager.instance().cms(pmv.project());})
            .map(this::toSearchSpace)
            .collect(Collectors.toList());
  }

  @Override
  public ISearchSpace getSearchSpaceFor(IProject eclipseProject)
  {
    Project project = ProjectMapper.from(eclipseProject);
    return toSearchSpace(ContentManagementManager.instance().cms(project));
  }

  private ISearchSpace toSearchSpace(ContentManagementSystem cms)
  {
    // ConcurrentHashMap runs computeIfAbsent atomically, so concurrent callers for one CMS end up
    // sharing a single space.
    return searchSpaces.computeIfAbsent(cms, k -> new ContentManagementSearchSpace(cms));
  }

  @Override
  public List<ISearchSpace> getSearchSpacesFor(IProject eclipseProject, ProjectRelationSearchScope scope)
  {
    Project project = ProjectMapper.from(eclipseProject);
    // The current project's space always comes first, followed by the related ones in the order
    // returned. Duplicates are not removed.
    ArrayList<ISearchSpace> spaces = new ArrayList<>();
    spaces.add(toSearchSpace(ContentManagementManager.instance().cms(project)));
    for (IProcessModelVersion related : getRelatedPMVs(IProcessModelVersion.of(project), scope))
    {
      spaces.add(toSearchSpace(ContentManagementManager.instance().cms(related.project())));
    }
    return spaces;
  }

  /**
   * Any scope other than the two handled ones yields an empty list, so only the current project's
   * space is searched.
   */
  private List<IProcessModelVersion> getRelatedPMVs(IProcessModelVersion pmv, ProjectRelationSearchScope scope)
  {
    if (scope == ProjectRelationSearchScope.CURRENT_AND_ALL_DEPENDENT_PROJECTS)
    {
      return pmv.getAllRelatedProcessModelVersions(ProcessModelVersionRelation.DEPENDENT);
    }
    if (scope == ProjectRelationSearchScope.CURRENT_AND_ALL_REQUIRED_PROJECTS)
    {
      return pmv.getAllRelatedProcessModelVersions(ProcessModelVersionRelation.REQUIRED);
    }
    return List.of();
  }

}
