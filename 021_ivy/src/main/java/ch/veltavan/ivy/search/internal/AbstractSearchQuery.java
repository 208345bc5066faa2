/*
 * Runs a search against the engine's on-disk Lucene index and wraps the hits in a SearchResult.
 * execute first checks that the index exists, then asks the subclass to validate itself, then to
 * build a Lucene Query through createLuceneQuery(). The query is run in executeQuery, limited by
 * numberResults. Subclasses can use the two-argument createLuceneQuery helper to parse query text
 * with the classic QueryParser and a StandardAnalyzer.
 */
package ch.veltavan.ivy.search.internal;

import ch.veltavan.ivy.search.restricted.exceptions.IndexException;
import ch.veltavan.ivy.search.restricted.exceptions.SearchException;
import ch.veltavan.ivy.search.restricted.exceptions.SearchIndexNotAvailableException;
import ch.veltavan.ivy.search.restricted.indexed.IIndexedSearchQuery;
import ch.veltavan.ivy.search.restricted.indexed.IIndexedSearchResult;
import ch.veltavan.ivy.search.restricted.indexed.ISearchEngine;

import java.io.IOException;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;

public abstract class AbstractSearchQuery implements IIndexedSearchQuery
{
  /**
   * Supplies both the index folder that is searched and the search space handed to each result; it
   * is set once by the constructor.
   */
  private ISearchEngine engine;

  /**
   * Maximum number of hits to return; values <= 0 return all hits.
   */
  protected int numberResults = 0;
  /**
   * @param engine
   */
  protected AbstractSearchQuery(ISearchEngine engine)
  {
    this.engine = engine;
  }
  
  @Override
  public abstract boolean validate();
  
  @Override
  public IIndexedSearchResult execute() throws SearchException
  {
    // Checked before validation, so a missing index is reported as
    // SearchIndexNotAvailableException even when the query is also invalid.
    if (!engine.getIndex().exists())
    {
      throw new SearchIndexNotAvailableException("Search index does not exist");
    }
    if(!validate())
    {
      throw new SearchException("Query is not valid: " + getFullQueryAsString());
    }
    
    // Only reached once the index exists and validate() returned true, so subclasses build the
    // query from input that has already been validated.
    Query query = createLuceneQuery();
    return executeQuery(query);
  }

  private IIndexedSearchResult executeQuery(Query query) throws IndexException
  {
    try
    {
      // Retrieve Directory from search engine and wrap a DirectoryReader to it.
      Directory indexDirectory = FSDirectory.open(engine.getIndex().getIndexFolder());
      // Each execution opens a new reader, so it sees the index as last committed rather than a
      // snapshot from an earlier call.
      DirectoryReader directoryReader = DirectoryReader.open(indexDirectory);
      //Use the reader to retrieve a IndexSearcher to work in the index.
      IndexSearcher indexSearcher = new IndexSearcher(directoryReader);
      // A limit of zero or less means no limit: for example, setReturnAllHits(0) leads to a search
      // for Integer.MAX_VALUE hits. The replacement is written back to the field, so later
      // executions also use the unlimited count.
      if(numberResults <= 0)
      {
        numberResults = Integer.MAX_VALUE;
      }
      // And execute the query
      TopDocs topHits = indexSearcher.search(query, numberResults);
      // The searcher is passed along with the top hits and the engine's search space, so the
      // result is built from the same reader that produced the hits.
      return new SearchResult(indexSearcher, topHits, engine.getSearchSpace());
    } catch (IOException ex)
    {
      // Any I/O failure while opening the folder, the reader or running the search ends here as an
      // IndexException.
      throw new IndexException("Accessing Index failed");
    }
  }
  
  protected abstract Query createLuceneQuery() throws SearchException;
  
  protected Query createLuceneQuery(String queryString, String defaultFieldName)
      throws SearchException
  {
    // create parser using the StandardAnalyzer
    QueryParser queryParser = new QueryParser(Version.LUCENE_45, defaultFieldName, new StandardAnalyzer(Version.LUCENE_45));
    // Allows terms that start with a wildcard, such as *report, which the classic parser rejects
    // by default.
    queryParser.setAllowLeadingWildcard(true);
    try
    {
      Query luceneQuery = queryParser.parse(queryString);
      return luceneQuery;
    } catch (ParseException ex)
    {
      // Parse errors become a SearchException carrying the parser exception's text.
      throw new SearchException(ex.toString());
    }
  }  
  
  @Override
  public ISearchEngine getEngine()
  {
    return engine; 
  }
 
  
  @Override
  public void setReturnAllHits(int numberTopHits)
  {
    // Sets the hit limit used by the next execute; a value of 0 or less returns all hits.
    this.numberResults = numberTopHits;    
  }
 
}
