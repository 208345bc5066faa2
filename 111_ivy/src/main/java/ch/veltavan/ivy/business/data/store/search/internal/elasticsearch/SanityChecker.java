/*
 * Checks at startup that the search indices match the stored business data and starts reindexing
 * where they do not. Each call builds a Check holding the client and a JestElasticSearchServer for
 * the prefix. When the index template is outdated, the template is replaced, all indices are
 * deleted and every type is reindexed if any data exists; otherwise each type whose stored count
 * differs from its indexed count is reindexed. installTemplate only replaces an outdated template.
 */
package ch.veltavan.ivy.business.data.store.search.internal.elasticsearch;

import ch.veltavan.ivy.business.data.store.restricted.BusinessDataPersistence;
import ch.veltavan.ivy.business.data.store.search.internal.BusinessDataSearchReindexer;
import ch.veltavan.log.Logger;

import io.searchbox.client.JestClient;

import java.util.stream.Stream;

public class SanityChecker
{
  private static final Logger LOGGER = Logger.getLogger(SanityChecker.class);

  private final BusinessDataPersistence persistence;
  private final BusinessDataSearchReindexer reindexer;

  public SanityChecker(BusinessDataPersistence persistence, BusinessDataSearchReindexer reindexer)
  {
    this.persistence = persistence;
    this.reindexer = reindexer;
  }

  public void check(JestClient client, String indexPrefix)
  {
    new Check(client, indexPrefix).check();
  }

  public void installTemplate(JestClient client, String indexPrefix)
  {
    new Check(client, indexPrefix).installTemplate();
  }

  private final class Check
  {
    private final JestClient client;
    private final JestElasticSearchServer server;

    private Check(JestClient client, String indexPrefix)
    {
      this.client = client;
      this.server = new JestElasticSearchServer(client, indexPrefix);
    }

    public void check()
    {
      // The template is written before the indices are deleted, so indices recreated by reindexing
      // are created under the new template.
      if (this.server.isTemplateOutdated())
      {
        this.server.createOrUpdateTemplate();
        this.server.deleteAllIndices();
        if (hasBusinessData())
        {
          LOGGER.warn("Trigger reindexing of all business data objects because of outdated template.");
          this.getIndices().forEach(reindexer::start);
        }
      }
      else
      {
        this.getIndices().forEach(this::reindexIfNeeded);
      }
    }

    private Stream<IndexName> getIndices()
    {
      return persistence
            .types()
            .stream()
            .map(type -> new IndexName(this.server.getIndexPrefix(), type.context(), type.name()));
    }

    private void reindexIfNeeded(IndexName indexName)
    {
      // Example: 120 stored and 118 indexed triggers a reindex; a missing index counts as 0, so it
      // triggers one only when that type has stored data.
      long countStored = persistence.countOf(indexName.securityContext(), indexName.getType());
      long countIndexed = this.countIndexed(indexName);
      if (countStored != countIndexed)
      {
        LOGGER.warn("Trigger reindexing of business data objects of type "
                + indexName.getType() + " because of different business data objects counts "
                + "in database ("+countStored+") "
                + "and search index ("+countIndexed+").");
        reindexer.start(indexName);
      }
    }

    private long countIndexed(IndexName indexName)
    {
      return new JestIndex(this.client, indexName).getNumberOfDocuments();
    }

    public void installTemplate()
    {
      if (this.server.isTemplateOutdated())
      {
        this.server.createOrUpdateTemplate();
      }
    }

    private boolean hasBusinessData()
    {
      // A single count over all types decides whether reindexing after a template change is needed
      // at all.
      long count = persistence.countAll();
      return count > 0 ? true : false;
    }
  }
}
