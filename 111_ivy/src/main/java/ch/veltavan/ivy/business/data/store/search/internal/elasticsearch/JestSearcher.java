/*
 * Runs a raw JSON search query against the index of an IndexName and wraps the response in Result,
 * which reads the total hit count and the business ids of the returned hits. A missing index
 * yields Result.EMPTY instead of an exception; other failures from JestOperation propagate.
 */
package ch.veltavan.ivy.business.data.store.search.internal.elasticsearch;

import ch.veltavan.ivy.searchengine.client.ScoredId;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.searchbox.client.JestClient;
import io.searchbox.core.Search;
import io.searchbox.core.SearchResult;

import java.util.Map;
import java.util.stream.Stream;

/**
 * Full text search query access
 */
public class JestSearcher
{
  private JestClient client;
  private IndexName indexName;

  public JestSearcher(JestClient client, IndexName indexName)
  {
    this.client = client;
    this.indexName = indexName;
  }

  public Result search(String rawSearchQuery)
  {
    try
    {
      Search search = new Search.Builder(rawSearchQuery)
              .addIndex(indexName.getName())
              .build();
      // JestOperation throws on an unsuccessful response; only index-not-found is turned into an
      // empty result.
      SearchResult result = new JestOperation<SearchResult>(client, search, "search documents").execute();
      return new Result(result);
    }
    catch (ElasticsearchException ex)
    {
      if (ex.isIndexNotFound())
      {
        return Result.EMPTY;
      }
      throw ex;
    }

  }

  public static class Result
  {
    /**
     * Built from a SearchResult with no JSON, so getJsonObject is null and getTotalHitCount gives
     * 0.
     */
    public static final Result EMPTY = new Result(new SearchResult(new Gson()));

    private final SearchResult result;

    public Result(SearchResult result)
    {
      this.result = result;
    }

    public long getTotalHitCount()
    {
      JsonObject obj = result.getJsonObject();
      if (obj != null)
      {
        JsonObject hits = obj.getAsJsonObject("hits");
        if (hits != null)
        {
          // Expects "total" as an object, e.g. {"hits":{"total":{"value":42}}} gives 42, whereas
          // getReturnedHitCount counts only the hits returned in this response.
          return hits.getAsJsonObject("total").get("value").getAsLong();
        }
      }
      return 0;
    }

    public int getReturnedHitCount()
    {
      return this.result.getHits(Map.class).size();
    }

    public Stream<String> getIds()
    {
      return this.result.getHits(Map.class).stream()
              .map(hit -> toId(hit));
    }

    public Stream<ScoredId> getScoredIds()
    {
      return this.result.getHits(Map.class).stream()
              .map(hit -> toScoredId(hit));
    }

    private static ScoredId toScoredId(SearchResult.Hit<Map, Void> hit)
    {
      return new ScoredId(toId(hit), hit.score);
    }

    private static String toId(SearchResult.Hit<Map, Void> hit)
    {
      // The id comes from the es_metadata_id field of _source, not from the Elasticsearch _id; a
      // hit without that field yields null.
      Map source = hit.source;
      return (String) source.get("es_metadata_id");
    }
  }

}
