/*
 * Compares each index of one provider with the search engine and asks the manager to reindex where
 * they disagree. If the provider has a template whose version differs from the one the engine
 * reports, the template is written first and each index with stored data is reindexed. Otherwise,
 * or with no template, only indices whose stored and indexed document counts differ are reindexed.
 */
package ch.veltavan.ivy.searchengine.reindex;

import ch.veltavan.ivy.searchengine.ISearchEngineManager;
import ch.veltavan.ivy.searchengine.client.SearchEngineClient;
import ch.veltavan.ivy.searchengine.index.Index;
import ch.veltavan.ivy.searchengine.index.IndexProvider;
import ch.veltavan.ivy.searchengine.index.IndexTemplate;
import ch.veltavan.log.Logger;

import java.util.List;

/**
 * Triggers a reindex of indices whose template is outdated or whose document count
 * differs from the count of the stored data.
 */
public class SanityChecker {
  private static final Logger LOGGER = Logger.getLogger(SanityChecker.class);
  private final IndexProvider indexProvider;
  private final SearchEngineClient esClient;
  private final ISearchEngineManager reindexer;

  public SanityChecker(IndexProvider indexProvider, SearchEngineClient esClient, ISearchEngineManager reindexer) {
    this.indexProvider = indexProvider;
    this.esClient = esClient;
    this.reindexer = reindexer;
  }

  public void check() {
    var template = indexProvider.template();
    if (template == null || !isTemplateOutdated(template)) {
      for (Index index : indexProvider.all()) {
        if (isReindexNeeded(index)) {
          reindexer.reindex(index.indexName());
        }
      }
    }
    else {
      esClient.admin().createOrUpdateTemplate(template);
      List<Index> indices = indexProvider.all();
      if (!indices.isEmpty()) {
        for (Index index : indexProvider.all()) {
          // Indices with no stored documents are skipped, so an empty index is left as it is even
          // under an outdated template.
          if (index.dataProvider().count() > 0) {
            LOGGER.warn("Trigger reindexing of documents in index "+index.indexName().name()+" because of outdated template.");
            reindexer.reindex(index.indexName());
          }
        }
      }
    }
  }

  private boolean isReindexNeeded(Index index) {
    long stored = index.dataProvider().count();
    long indexed = countIndexed(index);
    // A mismatch in either direction triggers a reindex. For example, 120 stored against 118
    // indexed returns true, while 0 and 0 returns false.
    if (stored != indexed) {
      LOGGER.warn("Trigger reindexing of documents in index "+index.indexName().name()+" because of different document counts in database ("+stored+") and index ("+indexed+").");
      return true;
    }
    return false;
  }

  private long countIndexed(Index index) {
    return esClient.index(index.indexName()).getNumberOfDocuments();
  }

  private boolean isTemplateOutdated(IndexTemplate template) {
    var versionFromEs = esClient.admin().getTemplateVersion(template);
    // Any difference, whether higher or lower, counts as outdated.
    if (versionFromEs != template.version()) {
      return true;
    }
    return false;
  }
}
