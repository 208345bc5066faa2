/*
 * Coordinates the search engine server lifecycle, startup sanity checks, reindexing and index
 * metrics. boot starts the server, waits for the client to reach it and then runs a SanityChecker
 * per registered IndexProvider; bootAsync runs boot once on a background job. Index lookups and
 * metrics walk every index of every provider from IndexProviderRegistry on each call, and reindex
 * requests go to the ReindexExecutor with the matching data provider. The indexing flag is only
 * stored here and read back through indexingEnabled().
 */
package ch.veltavan.ivy.searchengine.manager.impl;

import ch.veltavan.ivy.job.IJob;
import ch.veltavan.ivy.manager.IManager;
import ch.veltavan.ivy.manager.restricted.AbstractManager;
import ch.veltavan.ivy.searchengine.ISearchEngineManager;
import ch.veltavan.ivy.searchengine.client.IndexName;
import ch.veltavan.ivy.searchengine.client.SearchEngineClient;
import ch.veltavan.ivy.searchengine.client.SearchEngineInfo;
import ch.veltavan.ivy.searchengine.client.Watermark;
import ch.veltavan.ivy.searchengine.index.Index;
import ch.veltavan.ivy.searchengine.index.IndexDataProvider;
import ch.veltavan.ivy.searchengine.index.IndexInfo;
import ch.veltavan.ivy.searchengine.index.IndexProviderRegistry;
import ch.veltavan.ivy.searchengine.reindex.ReindexExecutor;
import ch.veltavan.ivy.searchengine.reindex.SanityChecker;
import ch.veltavan.ivy.searchengine.server.ISearchEngineServer;
import ch.veltavan.ivy.searchengine.server.bundled.BundledServer;
import ch.veltavan.log.Logger;

import com.fasterxml.jackson.databind.JsonNode;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.List;
import java.util.Optional;

/**
 * Manages the search engine client, the bundled search engine server and
 * indexing
 */
@Singleton
public class SearchEngineManager extends AbstractManager implements ISearchEngineManager
{
  private final Logger LOGGER = Logger.getLogger(SearchEngineManager.class);
  private final ISearchEngineServer searchEngine;
  private final ReindexExecutor reindexer;
  private final SearchEngineClient esClient;
  /**
   * Starts true until indexing(false) is called.
   */
  private boolean indexingEnabled = true;

  @Inject
  public SearchEngineManager(ISearchEngineServer searchEngine, ReindexExecutor reindexer, SearchEngineClient esClient)
  {
    this.searchEngine = searchEngine;
    this.reindexer = reindexer;
    this.esClient = esClient;
  }

  /**
   * Does nothing; the server is started by boot or bootAsync instead.
   */
  @Override
  protected void doStart()
  {}

  @Override
  public boolean shouldStart(IManager.ServerType type)
  {
    return type != IManager.ServerType.ULTRALIGHT;
  }

  @Override
  public void boot()
  {
    searchEngine.start();
    // A non-null result means the server could not be reached; boot then logs it and skips all
    // sanity checks.
    var ex = esClient.admin().waitOnReady();
    if (ex != null)
    {
      LOGGER.warn(
              "Can not reach search engine "
                      + searchEngine.getClient().webTarget().getUri()
                      + " for sanity checks. "
                      + "You may need to restart the Axon Ivy Engine so that index templates are up to date.",
              ex);
      return;
    }
    // One SanityChecker per provider, in registry order; an exception from one check stops the
    // remaining ones.
    for (var provider : IndexProviderRegistry.all())
    {
      new SanityChecker(provider, esClient, this).check();
    }
  }

  @Override
  public void bootAsync()
  {
    // Runs boot once on a job, so the caller does not wait for the server start and readiness
    // check.
    IJob.create("search engine server starter")
            .run(this::boot)
            .schedule()
            .once();
  }

  @Override
  protected void doStop()
  {
    searchEngine.stop();
  }

  @Override
  public boolean isReindexing()
  {
    return reindexer.isRunning();
  }

  @Override
  public boolean isReindexing(IndexName indexName)
  {
    return reindexer.isRunning(indexName);
  }

  @Override
  public void reindex(IndexName indexName)
  {
    // An index name that no provider knows yields an empty Optional and the request is ignored.
    Optional<IndexDataProvider> dataProvider = dataProvider(indexName);
    dataProvider.ifPresent(p -> reindexer.start(indexName, p));
  }

  @Override
  public void indexing(boolean enabled)
  {
    indexingEnabled = enabled;
  }

  private Optional<IndexDataProvider> dataProvider(IndexName indexName)
  {
    // findAny: if two providers register the same IndexName, which data provider is chosen is not
    // fixed.
    Optional<IndexDataProvider> dataProvider = IndexProviderRegistry.all().stream()
            .flatMap(provider -> provider.all().stream())
            .filter(index -> index.indexName().equals(indexName))
            .map(Index::dataProvider)
            .findAny();
    return dataProvider;
  }

  @Override
  public void reindexSync(IndexName indexName)
  {
    Optional<IndexDataProvider> dataProvider = dataProvider(indexName);
    dataProvider.ifPresent(p -> reindexer.startSync(indexName, p));
  }

  @Override
  public SearchEngineInfo info()
  {
    return esClient.admin().getInfo();
  }

  @Override
  public Watermark watermark()
  {
    return esClient.admin().getWatermark();
  }

  @Override
  public List<IndexInfo> indices(int startIndex, int pageSize)
  {
    // Paging runs over the flattened list of all providers' indices; startIndex 10 with pageSize 5
    // returns the 11th to 15th index, and only those are queried through toInfo.
    return IndexProviderRegistry.all().stream()
            .flatMap(provider -> provider.all().stream())
            .skip(startIndex)
            .limit(pageSize)
            .map(this::toInfo)
            .toList();
  }

  @Override
  public IndexInfo indexByName(String name)
  {
    // Matches on the plain name string rather than on IndexName; returns null when no index
    // matches.
    return IndexProviderRegistry.all().stream()
            .flatMap(provider -> provider.all().stream())
            .filter(index -> index.indexName().name().equals(name))
            .map(this::toInfo)
            .findAny()
            .orElse(null);
  }

  @Override
  public long indicesCount()
  {
    // Counts the same flattened stream that indices pages through, giving its total.
    return IndexProviderRegistry.all().stream()
            .flatMap(provider -> provider.all().stream())
            .count();
  }

  private IndexInfo toInfo(Index index)
  {
    // Merges the server's stats for the index with the store count from its data provider; every
    // call queries the server.
    var jestIndex = esClient.index(index.indexName());
    Optional<JsonNode> infoOfIndex = jestIndex.getInfoOfIndex();
    long storeCount = index.dataProvider().count();
    return new IndexInfo(
            index.indexName(),
            getIndexProperty(infoOfIndex, "status"),
            storeCount,
            jestIndex.getNumberOfDocuments(),
            jestIndex.getNumberOfReindexingDocuments(),
            getIndexProperty(infoOfIndex, "store.size"),
            getIndexProperty(infoOfIndex, "health"));
  }

  private String getIndexProperty(Optional<JsonNode> infoOfDocuments, String propertyName)
  {
    // Without server info every property becomes IndexInfo.UNKNOWN; JsonNode.get treats
    // "store.size" as one field name, not a nested path.
    return infoOfDocuments.map(info -> info.get(propertyName).asText()).orElse(IndexInfo.UNKNOWN);
  }

  public RuntimeException getBundledServerStartupFailure()
  {
    // Only a BundledServer can report a startup failure; any other server yields null.
    if (searchEngine instanceof BundledServer esServer)
    {
      return esServer.getBundledServerStartupFailure();
    }
    return null;
  }

  @Override
  public String getName()
  {
    return "Search Engine Manager";
  }

  public boolean indexingEnabled()
  {
    return indexingEnabled;
  }
}
