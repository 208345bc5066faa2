/*
 * Builds a Lucene-style query string step by step through a fluent chain: Field.field appends
 * "name:", a Contains method appends the term and returns the outer builder, and and()/or() append
 * an operator and open the next Field step. All steps write into the enclosing builder's shared
 * StringBuilder and update its valid and onlyNot flags. toQuery checks those flags before wrapping
 * the text, the engine and the first field used into a SearchQuery. Sub queries are separate
 * builders, joined in brackets by the and/or overloads that take a builder.
 */
package ch.veltavan.ivy.search.restricted.indexed;

import ch.veltavan.ivy.search.internal.AbstractSearchQuery;
import ch.veltavan.ivy.search.internal.SearchQueryUtil;
import ch.veltavan.ivy.search.restricted.exceptions.SearchException;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.search.Query;

/**
 * Builds and generates a {@link IIndexedSearchQuery} with a fluid API.
 * <p/>
 * Note that not all valid queries could be generated.
 * <p/>
 * The builder starts with a field definition:
 * <p/>
 * <code><pre>
 *  	IIndexedSearchQuery query = SearchQueryBuilder.create(engine)
 * 				.field(startedByUserField).containsTerm("dhe")
 * 				.and()
 * 					.field(requestField).containsTermWhichStartsWith("cust").or().field(requestField).containsPhrase("cust")
 * 				.toQuery();
 * </pre></code>
 */
public class SearchQueryBuilder
{
	private ISearchableIndexField defaultField;
	private ISearchEngine engine;
	private StringBuilder query = new StringBuilder();
	/**
	 * False while a Field step is open and true once a term or a sub query has closed it; toQuery
	 * refuses the query while it is false.
	 */
	private boolean valid = false;
	/**
	 * Set when NOT is the very first token of the query; any and/or clears it again.
	 */
	private boolean onlyNot = false;

	private SearchQueryBuilder(ISearchEngine engine)
	{
		this.engine = engine;
	}

	/**
	 * Starts a new single query
	 * @param engine the search engine the query is created for
	 * @return the field step of the new query
	 */
	static public Field create(ISearchEngine engine)
	{
		return new SearchQueryBuilder(engine).createField();
	}

	/**
	 * Starts a new sub query (wrapped into brackets)
	 * @return a new sub query
	 */
	public Field createSub()
	{
		// Returns an independent builder on the same engine; its text reaches this builder only
		// when passed to and(SearchQueryBuilder) or or(SearchQueryBuilder).
		return create(engine);
	}

	public Field and()
	{
		appendSpace();
		query.append("AND");
		onlyNot = false;
		return createField();
	}

	public Field or()
	{
		appendSpace();
		query.append("OR");
		onlyNot = false;
		return createField();
	}

	public SearchQueryBuilder and(SearchQueryBuilder subQuery)
	{
		appendSpace();
		query.append("AND");
		// Example: "a:x" joined with a sub query built as "b:y" gives "a:x AND (b:y)".
		append(subQuery);
		valid = true;
		onlyNot = false;
		return this;
	}

	public SearchQueryBuilder or(SearchQueryBuilder subQuery)
	{
		appendSpace();
		append("OR");
		append(subQuery);
		valid = true;
		onlyNot = false;
		return this;
	}

	public IIndexedSearchQuery toQuery()
	{
		if (!valid)
		{
			throw new IllegalStateException("The query is not finsihed: '" + query.toString() + "'");
		}
		if (onlyNot)
		{
			throw new IllegalStateException("A query with only a not clause is not possible: '" + query.toString() + "'");			
		}
		return new SearchQuery(engine, query.toString(), defaultField);
	}

	private void append(String text)
	{
		query.append(text);
	}

	private void append(SearchQueryBuilder subQuery)
	{
		// A sub query must pass the same checks as toQuery, since its text is copied verbatim
		// between the brackets.
		if (!subQuery.valid || subQuery.onlyNot)
		{
			throw new IllegalArgumentException("The sub query is not finished or has only a not clause: '" + subQuery.query.toString() + "'");
		}
		appendSpace();
		append("(");
		append(subQuery.query.toString());
		append(")");
	}

	private void appendSpace()
	{
		// Keeps the first token of the query free of a leading space.
		if (query.length() > 0)
		{
			query.append(" ");
		}
	}

	private Field createField()
	{
		// Each new Field step reopens the query, so text ending in a bare "AND" counts as
		// unfinished until a term follows.
		valid = false;
		return new Field();	
	}

	private static class SearchQuery extends AbstractSearchQuery
	{
		private String query;
		private ISearchableIndexField defaultField;

		public SearchQuery(ISearchEngine engine, String query, ISearchableIndexField defaultField)
		{
			super(engine);			
			this.query = query;
			this.defaultField = defaultField;
		}

		@Override
		public String getFullQueryAsString()
		{
			return query;
		}

		@Override
		public boolean validate()
		{
			return true;
		}

		@Override
		protected Query createLuceneQuery() throws SearchException {
			// defaultField is not null here, because toQuery requires a finished term and every
			// term follows field(), which fills it.
			return createLuceneQuery(query, defaultField.getQueryIndexFieldName());
		}
	}

	/**
	 * Fluid API, start for any new filed (in combination) of the search query
	 */
	public class Field
	{
		public Contains field(ISearchableIndexField searchableField)
		{
			// Fields that the engine's searchable system does not list are rejected before any
			// text is appended.
			if (!engine.getSearchSpace().getSearchableSystem().getSearchableFields().contains(searchableField))
			{
				throw new IllegalArgumentException(
						"Parameter searchableField " + searchableField.getName() 
								+ " is unknown in searchable system " + engine.getSearchSpace().getSearchableSystem().getSystemName()
						);
			}
			// The first field used becomes the default field handed to the Lucene query creation.
			setDefaultFieldIfNotYetDefined(searchableField);
			appendSpace();
			append(searchableField.getQueryIndexFieldName());
			append(":");
			return new Contains();
		}

		public Field not()
		{
			// Only a leading NOT is flagged, so "a:x AND NOT b:y" is accepted; a later and/or
			// clears the flag, so "NOT a:x AND b:y" is accepted too.
			if (query.length() == 0)
			{
				onlyNot = true;			
			}
			appendSpace();
			append("NOT");
			return new Field();
		}

		private void setDefaultFieldIfNotYetDefined(ISearchableIndexField searchableField)
		{
			if (defaultField == null)
			{
				defaultField = searchableField;
			}
		}
	}

	/**
	 * Fluid API, defines the kind of term to search (term, phrase)
	 */
	public class Contains
	{
		public SearchQueryBuilder containsTerm(String term)
		{
			if(StringUtils.isEmpty(term))
			{
				throw new IllegalArgumentException("Parameter term must not be null or empty");
			}
			append(SearchQueryUtil.escape(term));
			valid = true;
			return SearchQueryBuilder.this;
		}

		public SearchQueryBuilder containsTermWhichStartsWith(String termStart)
		{
			// Unlike the other two term kinds, an empty prefix passes, producing just "field:*".
			if(termStart == null)
			{
				throw new IllegalArgumentException("Parameter termStart must not be null");
			}
			append(SearchQueryUtil.escape(termStart));
			append("*");
			valid = true;
			return SearchQueryBuilder.this;
		}

		public SearchQueryBuilder containsPhrase(String phrase)
		{
			if(StringUtils.isEmpty(phrase))
			{
				throw new IllegalStateException("Parameter phase must not be null or empty");
			}
			// The phrase is escaped first and the escaped text is then wrapped by quote.
			append(SearchQueryUtil.quote(SearchQueryUtil.escape(phrase)));			
			valid = true;
			return SearchQueryBuilder.this;
		}
	}
}
