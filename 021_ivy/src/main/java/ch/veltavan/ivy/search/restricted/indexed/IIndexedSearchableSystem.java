package ch.veltavan.ivy.search.restricted.indexed;

import ch.veltavan.ivy.search.restricted.ISearchableSystem;
import ch.veltavan.ivy.search.restricted.ProjectRelationSearchScope;

import java.util.List;

import org.eclipse.core.resources.IProject;

/**
 * See Javadoc of {@link ISearchableSystem}
 * 
 *
 * @param <T> the type of the searchable index fields
 */
public interface IIndexedSearchableSystem<T extends ISearchableIndexField> extends ISearchableSystem<T, IIndexedObject>
{

  /**
   * Gets all search spaces which exist for this system.
   * 
   */
  public List<ISearchSpace> getAllSearchSpaces();

  /**
   * Gets the search space for a project. The search system allows to search in a specific scope. Typically this
   * is a document search system or different document search systems. Each document search system may have
   * different document search spaces. A search space is this project and all its dependent projects.
   * 
   * @param project which contains the data
   * @see ch.veltavan.ivy.search.restricted.indexed.ISearchSpace#getProject()
   */
  public ISearchSpace getSearchSpaceFor(IProject project);
  
  /**
   * Unlike getSearchSpaceFor, this can return several spaces: the ones reached from
   * searchStartProject under the relation given by searchScope.
   */
  public List<ISearchSpace> getSearchSpacesFor(IProject searchStartProject, ProjectRelationSearchScope searchScope);
}
