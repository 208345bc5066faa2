package ch.veltavan.ivy.searchengine.index;

import ch.veltavan.ivy.searchengine.client.IndexName;

/**
 * A search engine index (with some content: documents) that has a stable/known
 * name and should not be updated during runtime
 */
public record Index(IndexName indexName, IndexDataProvider dataProvider)
{
}
