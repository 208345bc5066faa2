package ch.veltavan.ivy.search.internal;

import ch.veltavan.ivy.search.restricted.exceptions.SearchException;
import ch.veltavan.ivy.search.restricted.indexed.ISearchEngine;
import ch.veltavan.ivy.search.restricted.indexed.ISearchQueryMultipleField;
import ch.veltavan.ivy.search.restricted.indexed.ISearchQueryTerm;
import ch.veltavan.ivy.search.restricted.indexed.SearchOperator;

import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.lucene.search.Query;

/**
 * A search with multiple query terms, each on its own searchable field, joined by an operator
 */
public class SearchQueryMultipleField
		extends AbstractSearchQuery
		implements ISearchQueryMultipleField
{

  private List<ISearchQueryTerm> terms;
  private SearchOperator operator;

  /**
   * Constructs a new search query with multiple query terms joined by an operator
   * 
   * @param terms 
   *            the list of query terms. A term is a search query string associated with a searchable
   *            field
   * @param operator 
   *            the operator to used for multiple search fields
   * @param engine 
   *            the engine that executes the query
   */
  public SearchQueryMultipleField(List<ISearchQueryTerm> terms, SearchOperator operator, ISearchEngine engine)
  {
    super(engine);
    this.terms = terms;
    this.operator = operator;
  }

  /**
   * @see ch.veltavan.ivy.search.restricted.indexed.ISearchQueryMultipleField#getQueryTerms()
   */
  @Override
  public List<ISearchQueryTerm> getQueryTerms()
  {
    return this.terms;
  }

  private String createLuceneQueryString()
  {
    // The operator is padded with spaces so the query parser sees it as its own token.
    String operatorString = " " + this.operator.getStringRepresentation() + " ";
    StringBuffer queryBuffer = new StringBuffer();
    for (ISearchQueryTerm pair : terms)
    {
      queryBuffer.append(pair.getSearchableField().getQueryIndexFieldName());
      queryBuffer.append(":");
      // Example: terms (f1, a) and (f2, b) give "f1:a' <op> f2:b'", where a' and b' are the query
      // strings after addWildcardIfAbsent.
      queryBuffer.append(SearchQueryUtil.addWildcardIfAbsent(pair.getQueryString()));
      queryBuffer.append(operatorString);
    }

    String queryString = queryBuffer.toString();
    // Removes the operator left after the last term; no terms give an empty string.
    if (queryString.toString().endsWith(operatorString))
    {
      queryString = StringUtils.removeEnd(queryString, operatorString);
    }
    return queryString;
  }

  /**
   * @see ch.veltavan.ivy.search.internal.AbstractSearchQuery#createLuceneQuery()
   */
  @Override
  protected Query createLuceneQuery() throws SearchException
  {
    // When assertions are on, fewer than two terms fail here.
    assert this.terms != null && this.terms.size() > 1 : "terms must not be null and there must be at least two terms";
    // The first term's field is the default for any part of the string that names no field.
    String defaultFieldName = this.terms.get(0).getSearchableField().getQueryIndexFieldName();
    return createLuceneQuery(createLuceneQueryString(), defaultFieldName);
  }

  /**
   * @see ch.veltavan.ivy.search.internal.AbstractSearchQuery#getFullQueryAsString()
   */
  @Override
  public String getFullQueryAsString()
  {
    // Every colon is replaced, including colons inside the query strings. Example: "S.f1 = a' <op>
    // f2 = b'" for system name S.
    return getEngine().getSearchSpace().getSearchableSystem().getSystemName() + "." + createLuceneQueryString().replace(":", " = ");
  }

  /**
   * @see ch.veltavan.ivy.search.restricted.indexed.ISearchQuery#validate()
   */
  @Override
  public boolean validate()
  {
    for (ISearchQueryTerm term : terms)
    {
      Set<?> searchableFields =
              getEngine().getSearchSpace()
                      .getSearchableSystem()
                      .getSearchableFields();
      // A term with no query string or no field, or with a field that does not belong to this
      // search space's system, makes the query invalid.
      if(term.getQueryString() == null || term.getSearchableField() == null || !searchableFields.contains(term.getSearchableField()))
      {
        return false;
      }
    }
    try
    {
      // Parsing is done only to see whether it fails; the query itself is thrown away.
      createLuceneQuery();
      return true;
    }
    catch (SearchException ex)
    {
      return false;
    }
  }
  
  @Override
  public SearchOperator getOperator()
  {
    return this.operator;
  }

  /**
   * @see ch.veltavan.ivy.search.restricted.indexed.ISearchQueryMultipleField#setOperator(SearchOperator)
   */
  @Override
  public void setOperator(SearchOperator operator)
  {
    this.operator = operator;
  }

}
