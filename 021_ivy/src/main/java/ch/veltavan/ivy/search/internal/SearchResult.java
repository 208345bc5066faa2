/*
 * Wraps the scored documents of one Lucene search and turns them on demand into indexed objects of
 * the search space. getHit reads a stored document and maps the id, name, hierarchypath and
 * pathtoresource fields to object properties, keeping every other field as an IndexField; getHits
 * loads all hits once and caches them. The searcher's reader stays open until close, so hits must
 * be read before closing. addScoredHits lets several results be merged into one list with
 * duplicates dropped.
 */
package ch.veltavan.ivy.search.internal;

import ch.veltavan.ivy.search.restricted.NamespaceComparator;
import ch.veltavan.ivy.search.restricted.exceptions.IndexException;
import ch.veltavan.ivy.search.restricted.indexed.IIndexedObject;
import ch.veltavan.ivy.search.restricted.indexed.IIndexedSearchResult;
import ch.veltavan.ivy.search.restricted.indexed.ISearchSpace;
import ch.veltavan.log.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TopDocs;

/**
 * Search result internal implementation.
 */
public class SearchResult implements IIndexedSearchResult {

  private static final Logger LOGGER = Logger.getPackageLogger(SearchResult.class);
  private IndexSearcher indexSearcher;
  private TopDocs topHits;
  private List<IIndexedObject> hits;
  private ISearchSpace searchSpace;

  public SearchResult(IndexSearcher indexSearcher, TopDocs topHits, ISearchSpace searchSpace) {
    assert indexSearcher != null : "Parameter indexSearcher must not be null";
    assert topHits != null : "Parameter queryParsed must not be null";
    this.indexSearcher = indexSearcher;
    this.topHits = topHits;
    this.searchSpace = searchSpace;
  }

  /**
   * Closes the reader behind the searcher; a failure is only logged, so callers cannot tell it
   * happened.
   */
  @Override
  public void close() {
    try {
      IndexReader reader = indexSearcher.getIndexReader();
      if (reader != null) {
        reader.close();
      }
    } catch (IOException ex) {
      LOGGER.error("Can not close the index reader", ex);
    }
  }

  @Override
  public int countHits() {
    return topHits.scoreDocs.length;
  }

  @Override
  public IIndexedObject getHit(int index) throws IndexException {
    // An index past the end yields null instead of an exception; for three hits, index 3 returns
    // null.
    if (index >= countHits()) {
      return null;
    }
    try {
      Document document = indexSearcher.doc(topHits.scoreDocs[index].doc);
      IIndexedObject searchObject = new IndexedObject(searchSpace);
      for (IndexableField field : document.getFields()) {
        if (field.name().equals("id")) {
          searchObject.setId(field.stringValue());
        } else if (field.name().equals("name")) {
          searchObject.setName(field.stringValue());
        } else if (field.name().equals("hierarchypath")) {
          searchObject.setNamespace(field.stringValue());
        } else if (field.name().equals("pathtoresource")) {
          searchObject.setPathToResource(field.stringValue());
        } else {
          searchObject.addIndexField(new IndexField(field));
        }
      }
      return searchObject;
    } catch (CorruptIndexException ex) {
      throw new IndexException("Retrieving search hits from index failed", ex);
    } catch (IOException ex) {
      throw new IndexException("Retrieving search hits from index failed", ex);
    }
  }

  @Override
  public ISearchSpace getSearchSpace() {
    return searchSpace;
  }

  @Override
  @Deprecated
  public List<IIndexedObject> getAllHits() throws IndexException {
    return getHitsOrderedByNamespace();
  }

  @Override
  public List<IIndexedObject> getHitsOrderedByNamespace() throws IndexException {
    // Sorting a copy leaves the cached score order of getHits untouched.
    List<IIndexedObject> byNamespace = new ArrayList<IIndexedObject>(getHits());
    Collections.sort(byNamespace, new NamespaceComparator());
    return Collections.unmodifiableList(byNamespace);
  }

  @Override
  public List<IIndexedObject> getHits() throws IndexException {
    // Lazy cache: documents are read from the index only on the first call, and later calls reuse
    // the list.
    if (hits == null) {
      List<IIndexedObject> loaded = new ArrayList<IIndexedObject>();
      for (int i = 0; i < countHits(); i++) {
        loaded.add(getHit(i));
      }
      hits = loaded;
    }
    return Collections.unmodifiableList(hits);
  }

  /**
   * Appends one ScoredHit per score document, in score order, skipping any whose
   * namespace-qualified name is already in namespaces; passing the same set to several results
   * keeps only the first occurrence across all of them.
   */
  public void addScoredHits(List<ScoredHit> scoredHits, Set<String> namespaces) throws IndexException {
    int pos = 0;
    for (ScoreDoc scoreDoc : topHits.scoreDocs) {
      ScoredHit scoredHit = new ScoredHit(this, pos++, scoreDoc.score);
      IIndexedObject hit = scoredHit.getHit();
      // The key is namespace, a dot and the name, e.g. namespace "a.b" and name "X" give "a.b.X";
      // a null namespace becomes "null".
      if (namespaces.add(new StringBuilder(String.valueOf(hit.getNamespace())).append(".").append(hit.getName()).toString())) {
        scoredHits.add(scoredHit);
      }
    }
  }
}
