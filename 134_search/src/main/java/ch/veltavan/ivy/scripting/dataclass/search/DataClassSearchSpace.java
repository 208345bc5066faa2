/*
 * Turns a project's data classes into indexed search objects and gives access to the search engine
 * that the search manager keeps for this space. createSearchIndex loads every data class from the
 * project's manager, converts each one with createIndexedObject, and replaces the index wholesale.
 * The data-class listener calls createIndexedObject for single added, changed or removed entries.
 * Every query, index and readiness call looks the engine up again through getSearchEngine.
 */
package ch.veltavan.ivy.scripting.dataclass.search;

import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.dataclass.IDataClassField;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.ivy.search.restricted.SearchFactory;
import ch.veltavan.ivy.search.restricted.SearchManagerFactory;
import ch.veltavan.ivy.search.restricted.exceptions.IndexException;
import ch.veltavan.ivy.search.restricted.exceptions.SearchException;
import ch.veltavan.ivy.search.restricted.indexed.IIndexedObject;
import ch.veltavan.ivy.search.restricted.indexed.IIndexedSearchQuery;
import ch.veltavan.ivy.search.restricted.indexed.IIndexedSearchableSystem;
import ch.veltavan.ivy.search.restricted.indexed.ISearchEngine;
import ch.veltavan.ivy.search.restricted.indexed.ISearchIndex;
import ch.veltavan.ivy.search.restricted.indexed.ISearchQueryTerm;
import ch.veltavan.ivy.search.restricted.indexed.ISearchSpace;
import ch.veltavan.ivy.search.restricted.indexed.ISearchableIndexField;
import ch.veltavan.ivy.search.restricted.indexed.SearchOperator;
import ch.veltavan.ivy.search.restricted.indexed.SearchQueryBuilder;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IPath;

public class DataClassSearchSpace implements ISearchSpace
{
  private final IProjectDataClassManager manager;

  public DataClassSearchSpace(IProjectDataClassManager manager)
  {
    this.manager = manager;
  }

  @Override
  public IIndexedObject createIndexedObject(Object object)
  {
    IIndexedObject searchObject = SearchFactory.createIndexedObject(this);

    // A bare resource is what the listener passes for a removed data class. It gets only an id, a
    // name and a path, with no index fields, and its id is derived the same way as for a data
    // class below, so both forms of one file share an id.
    if (object instanceof IResource resource)
    {
      IPath fullPath = resource.getFullPath();
      // For example, "/proj/a/Person.x" becomes "/proj/a/Person" and then ".proj.a.Person"; the
      // leading slash turns into a leading dot.
      String id = fullPath.removeFileExtension().toString().replace('/', '.');
      searchObject.setPathToResource(fullPath.toString());
      searchObject.setId(id);
      searchObject.setName(resource.getName());
      return searchObject;
    }

    // Anything that is not a resource is cast unchecked, so any other type fails with
    // ClassCastException.
    IDataClass dataClass = (IDataClass) object;
    searchObject.setId(dataClass.getStorage().getFullPath().removeFileExtension().toString().replace('/', '.'));
    searchObject.setName(dataClass.getSimpleName());
    searchObject.setNamespace(dataClass.getNamespace());
    searchObject.setPathToResource(dataClass.getStorage().getFullPath().toString());
    // NAME is indexed twice: the simple name goes under its index field, and the qualified name
    // goes under its query field in slash-separated lowercase form, so "com.acme.Person" becomes
    // "com/acme/person".
    searchObject.addIndexField(SearchFactory.createIndexFieldForKeywords(DataClassSearchField.NAME.getIndexFieldName(),
            dataClass.getSimpleName()));

    searchObject.addIndexField(SearchFactory.createIndexFieldForKeywords(DataClassSearchField.NAME.getQueryIndexFieldName(),
            dataClass.getName().replace('.', '/').toLowerCase()));

    // The class comment is lowercased, so it must not be null here.
    searchObject.addIndexField(SearchFactory.createIndexFieldForContent(DataClassSearchField.DESCRIPTION.getIndexFieldName(),
            dataClass.getClassComment().toLowerCase()));

    // Each field adds three entries, so a class with n fields gets 3n more. Field comments are
    // stored as given, and field types are slash-separated, so "java.lang.String" becomes
    // "java/lang/String".
    for (IDataClassField field : dataClass.getFields())
    {
      searchObject.addIndexField(SearchFactory.createIndexFieldForKeywords(DataClassSearchField.FIELD_NAME.getIndexFieldName(),
              field.getName()));

      searchObject.addIndexField(SearchFactory.createIndexFieldForContent(DataClassSearchField.FIELD_DESCRIPTION.getIndexFieldName(),
              field.getComment()));

      searchObject.addIndexField(SearchFactory.createIndexFieldForKeywords(DataClassSearchField.FIELD_TYPE.getIndexFieldName(),
              field.getType().replace('.', '/')));
    }
    return searchObject;
  }

  @Override
  public void createSearchIndex(IProgressMonitor monitor) throws IndexException
  {
    createSearchIndex();
  }

  public void createSearchIndex() throws IndexException
  {
    Set<IDataClass> dataClasses;
    try
    {
      dataClasses = manager.getDataClasses();
    }
    catch (ResourceDataModelException ex)
    {
      // A failure to load the data classes is rethrown unchecked, not as IndexException.
      throw new RuntimeException(ex);
    }

    List<IIndexedObject> objectsToIndex = new LinkedList<IIndexedObject>();
    for (IDataClass dataClass : dataClasses)
    {
      objectsToIndex.add(createIndexedObject(dataClass));
    }
    // Replaces the whole index with exactly this list; a project without data classes gets an empty
    // index, so a search over it finds nothing instead of failing on a missing index.
    getSearchEngine().getIndex().recreateIndex(objectsToIndex);
  }

  public IIndexedSearchQuery createSearchQuery(List<ISearchQueryTerm> terms, SearchOperator operator)
  {
    return getSearchEngine().createQuery(terms, operator);
  }

  public IIndexedSearchQuery createSearchQuery(String queryString, ISearchableIndexField searchableField)
  {
    return getSearchEngine().createSingleFieldQuery(queryString, searchableField);
  }
  
  public SearchQueryBuilder.Field createSearchQueryBuilder()
  {
    return getSearchEngine().createSearchQueryBuilder();
  }

  @Override
  public ISearchIndex getIndex()
  {
    return getSearchEngine().getIndex();
  }

  /**
   * Every space returns the same singleton system.
   */
  public IIndexedSearchableSystem<?> getSearchableSystem()
  {
    return DataClassSearchableSystem.instance();
  }

  @Override
  public boolean isReadyForSearching()
  {
    return getSearchEngine().isReadyForSearch();
  }

  /**
   * The engine is not cached; each call asks the search manager again and turns a SearchException
   * into an IllegalStateException.
   */
  private ISearchEngine getSearchEngine()
  {
    try
    {
      return SearchManagerFactory.getSearchManager().getSearchEngine(this);
    }
    catch (SearchException ex)
    {
      throw new IllegalStateException("Could not get search engine for data classes", ex);
    }
  }
  
  public IProject getProject() {
    return manager.getProject();
  }
}
