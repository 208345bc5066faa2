package ch.veltavan.ivy.searchengine.index;

import ch.veltavan.ivy.searchengine.client.IndexName;

/**
 * A metric on an index.
 * 
 * @param indexName
 * @param status
 * @param storeCount
 * @param indexCount
 * @param reindexingCount some documents that are in a recent reindexing
 *          restoring mode but not yet part of the index area
 * @param size
 * @param health
 */
public record IndexInfo(IndexName indexName,
        String status,
        long storeCount,
        long indexCount,
        long reindexingCount,
        String size,
        String health)
{
  /**
   * Used for status, size and health when the engine returns no info for the index.
   */
  public static final String UNKNOWN = "unknown";
}
