/*
 * Static helpers that build the objects of the indexed search: searchable fields, indexed objects,
 * Lucene index fields with different storage and tokenization, query terms and whole queries.
 * createSearchQuery asks SearchUtil which search spaces a scope covers. It builds one sub-query
 * per space through createQueries and wraps them in a SimpleIndexedQuery keyed on the scope's
 * first field. A query built when no space applies carries an empty sub-query list and shows the
 * raw query string as its display text.
 */
package ch.veltavan.ivy.search.restricted;

import ch.veltavan.ivy.search.internal.IndexField;
import ch.veltavan.ivy.search.internal.IndexedObject;
import ch.veltavan.ivy.search.internal.SearchQueryTerm;
import ch.veltavan.ivy.search.internal.SearchableField;
import ch.veltavan.ivy.search.internal.SimpleIndexedQuery;
import ch.veltavan.ivy.search.restricted.indexed.IIndexField;
import ch.veltavan.ivy.search.restricted.indexed.IIndexedObject;
import ch.veltavan.ivy.search.restricted.indexed.IIndexedSearchQuery;
import ch.veltavan.ivy.search.restricted.indexed.IIndexedSearchableSystem;
import ch.veltavan.ivy.search.restricted.indexed.ISearchQueryTerm;
import ch.veltavan.ivy.search.restricted.indexed.ISearchSpace;
import ch.veltavan.ivy.search.restricted.indexed.ISearchableIndexField;
import ch.veltavan.ivy.search.restricted.indexed.SearchOperator;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.lucene.document.FieldType;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;

/**
 * Search Factory
 */
public final class SearchFactory
{
  /**
   * Private, so the class is used only through its static factory methods.
   */
  private SearchFactory()
  {
    // hide instance constructor
  }

  /**
   * Creates a searchable field that should be used for searching in generic systems.
   *
   * @return a new created searchable field. Never returns null.
   */
  public static ISearchableField createSearchableField(String name, String description, boolean useWildcards)
  {
    // The concrete SearchableField implements the indexed field type, but here it is handed out
    // only as the plain searchable field interface.
    ISearchableIndexField searchField = new SearchableField(name, description, useWildcards);
    return searchField;
  }

  public static ISearchableIndexField createSearchableIndexField(String name, String description, boolean useWildcards,
          String indexFieldName, String queryIndexFieldName)
  {
    SearchableField searchField = new SearchableField(name, description, useWildcards, indexFieldName,
            queryIndexFieldName);
    return searchField;
  }

  public static ISearchableIndexField createSearchableIndexField(String name, String description, boolean useWildcards,
          String indexFieldName)
  {
    SearchableField searchField = new SearchableField(name, description, useWildcards, indexFieldName);
    return searchField;
  }

  /**
   * Creates a new indexed search object. This object must be used to create index fields and then must be registered
   * to a {@link ISearchSpace} for indexing.
   *
   * @return newly created indexed object
   */
  public static IIndexedObject createIndexedObject(ISearchSpace searchSpace)
  {
    return new IndexedObject(searchSpace);
  }

  public static IIndexField createIndexFieldForKeywords(String name, String value)
  {
    // Copying StringField.TYPE_STORED and switching tokenization on gives a stored field whose
    // value the analyzer splits into separate terms. In createIndexFieldForField the whole value
    // stays one term instead.
    FieldType type = new FieldType(StringField.TYPE_STORED);
    type.setTokenized(true);
    
    return new IndexField(name, value, type);
  }

  public static IIndexField createIndexFieldForContent(String name, String stringValue)
  {
    // Tokenized and indexed but not stored, so the text can be matched but cannot be read back
    // from the index.
    return new IndexField(name, stringValue, new FieldType(TextField.TYPE_NOT_STORED));
  }

  public static IIndexField createIndexFieldForField(String name, String stringValue)
  {
    // Stored and indexed as one untokenized term, so only the complete value matches.
    return new IndexField(name, stringValue, new FieldType(StringField.TYPE_STORED));
  }

  public static ISearchQueryTerm createSearchQueryTerm(String searchValue, ISearchableIndexField searchableField)
  {
    return new SearchQueryTerm(searchValue, searchableField);
  }
  
  public static <T extends ISearchableIndexField> ISearchQuery<T,IIndexedObject> createSearchQuery(IIndexedSearchableSystem<T> searchableSystem, String queryString, SearchScope<T> scope) {
    Set<ISearchSpace> spaces = SearchUtil.getSearchSpaces(searchableSystem, scope);
    final List<IIndexedSearchQuery> queries = createQueries(queryString, scope, spaces);
    // Takes the first field in the scope's iteration order. With an empty field set this call
    // throws NoSuchElementException, while with at least one space createQueries has already
    // thrown before reaching it.
    T fieldToSearchFor = getFirstSearchableField(scope);
    if (queries.isEmpty()) {
      // The anonymous subclass overrides only the display text; with no sub-queries there is
      // nothing else to describe.
      return new SimpleIndexedQuery<T>(fieldToSearchFor, queries) {
        @Override
        public String getDisplayableQueryString() {
          return queryString; //short cut, no search space could be searched, so display the plain query string
        }
      };
    }
    return new SimpleIndexedQuery<T>(fieldToSearchFor, queries);
  }
  
  private static <T extends ISearchableIndexField> List<IIndexedSearchQuery> createQueries(
          String queryString, SearchScope<T> scope, Set<ISearchSpace> spaces) {
    Set<T> searchableFields = scope.getFieldsToSearchIn();
    List<IIndexedSearchQuery> queries = new ArrayList<IIndexedSearchQuery>();
    for (ISearchSpace space : spaces) {
      // One field yields a plain query on that field. Two or more become one term per field joined
      // with OR, so for fields name and description a hit in either field matches. An empty field
      // set throws, but only once a space is being iterated.
      if (searchableFields.size() == 1) {
        queries.add(space.createSearchQuery(queryString,getFirstSearchableField(scope)));
      } else if (searchableFields.size() >= 2) {
        List<ISearchQueryTerm> terms = new ArrayList<ISearchQueryTerm>();
        for (T field : searchableFields) {
          terms.add(createSearchQueryTerm(queryString, field));
        }
        queries.add(space.createSearchQuery(terms, SearchOperator.OR));
      } else {
        throw new IllegalArgumentException("No searchable field defined for search query");
      }
    }
    return queries;
  }
  
  private static <T extends ISearchableIndexField> T getFirstSearchableField(SearchScope<T> scope) {
    return scope.getFieldsToSearchIn().iterator().next();
  }

}
