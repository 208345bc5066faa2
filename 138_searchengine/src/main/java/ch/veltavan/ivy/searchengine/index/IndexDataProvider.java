package ch.veltavan.ivy.searchengine.index;

import ch.veltavan.ivy.searchengine.client.IndexDocument;

import java.util.Date;
import java.util.List;

/**
 * Supplies the documents of one index, both for reindexing and for the store count in IndexInfo.
 */
public interface IndexDataProvider
{
  long count();

  /**
   * 
   * @param lastModified a marker which last modification date to start from
   * @param pageNr page to read
   * @param pageSike documents to read
   * @return a page of documents
   */
  List<IndexDocument> read(Date lastModified, int pageNr, int pageSike);
}
