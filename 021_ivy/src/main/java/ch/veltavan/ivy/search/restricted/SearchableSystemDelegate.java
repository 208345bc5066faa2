/*
 * Partial IIndexedSearchableSystem that answers only getSearchableFields, from the set passed to
 * its constructor; every other method throws UnsupportedOperationException. A class holding one of
 * these must supply the name, identifier, search spaces and query creation itself, and forward
 * only the field lookup.
 */
package ch.veltavan.ivy.search.restricted;

import ch.veltavan.ivy.search.restricted.indexed.IIndexedObject;
import ch.veltavan.ivy.search.restricted.indexed.IIndexedSearchableSystem;
import ch.veltavan.ivy.search.restricted.indexed.ISearchSpace;
import ch.veltavan.ivy.search.restricted.indexed.ISearchableIndexField;

import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;

/**
 * Delegate, you have to implement the following methods yourself 
 * {@link #getAllSearchSpaces()}
 * {@link #getSearchSpaceFor(IProject)}
 * {@link #getSearchSpacesFor(IProject, ProjectRelationSearchScope)}
 * {@link #createSearchQuery(String, SearchScope)}
 */
public class SearchableSystemDelegate<T extends ISearchableIndexField> implements IIndexedSearchableSystem<T>
{
  /**
   * Keeps the caller's set reference and returns it as is, so changes the caller makes to that set
   * show through getSearchableFields.
   */
  private Set<T> searchableFields;

  public SearchableSystemDelegate(Set<T> searchableFields) {
    this.searchableFields = searchableFields;
  }
  
  @Override
  public Set<T> getSearchableFields()
  {
    return this.searchableFields;
  }

  @Override
  public String getSystemName()
  {
    // Throwing here makes any call that reaches the delegate fail at once instead of yielding a
    // default name.
    throw new UnsupportedOperationException("Never call this method on a delegate. You have to implement yourself");
  }

  @Override
  public String getSystemIdentifier()
  {
    throw new UnsupportedOperationException("Never call this method on a delegate. You have to implement yourself");
  }

  @Override
  public List<ISearchSpace> getAllSearchSpaces()
  {
    throw new UnsupportedOperationException("This method must be implemented by the delegating class");
  }

  @Override
  public ISearchSpace getSearchSpaceFor(IProject project)
  {
    throw new UnsupportedOperationException("This method must be implemented by delegating class");
  }

  @Override
  public List<ISearchSpace> getSearchSpacesFor(IProject project, ProjectRelationSearchScope projectRelationSearchScope)
  {
    throw new UnsupportedOperationException("This method must be implemented by delegating class");
  }
  
  @Override
  public ISearchQuery<T, IIndexedObject> createSearchQuery(String pattern, SearchScope<T> scope) {
    throw new UnsupportedOperationException("This method must be implemented by delegating class");
  }

}
