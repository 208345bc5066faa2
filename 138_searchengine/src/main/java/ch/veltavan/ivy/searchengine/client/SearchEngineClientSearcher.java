/*
 * Posts a caller-built JSON query to the index's _search endpoint and wraps the parsed reply in
 * Result, which reads hit totals, ids, sources and scores from hits.hits. A 404 yields the shared
 * EMPTY result, whose null node makes every accessor return zero or an empty stream. Each stream
 * accessor copies the hits into a fresh list before streaming, so a Result can be read more than
 * once.
 */
package ch.veltavan.ivy.searchengine.client;

import ch.veltavan.ivy.searchengine.client.impl.ResponseCheck;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.stream.Stream;

import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;

public class SearchEngineClientSearcher
{
  private final WebTarget webTarget;
  private final IndexName indexName;

  SearchEngineClientSearcher(WebTarget webTarget, IndexName indexName)
  {
    this.webTarget = webTarget;
    this.indexName = indexName;
  }

  public Result search(String rawQuery)
  {
    try (var response = webTarget.path(indexName.name())
            .path("_search")
            .request()
            .post(Entity.json(rawQuery)))
    {
      var check = new ResponseCheck(response);
      if (check.isNotFound())
      {
        return Result.EMPTY;
      }
      check.success(() -> "Search failed");
      var node = response.readEntity(JsonNode.class);
      return new Result(node);
    }
  }

  public static class Result
  {
    /**
     * Shared result with no response node, returned when the searched index does not exist.
     */
    public static final Result EMPTY = new Result(null);

    private final JsonNode node;

    public Result(JsonNode node)
    {
      this.node = node;
    }

    public long getTotalHitCount()
    {
      if (node == null)
      {
        return 0;
      }
      // hits.total.value is the total match count, which can exceed the number of hits returned in
      // this response.
      return node.get("hits")
              .get("total")
              .get("value")
              .asLong();
    }

    public int getReturnedHitCount()
    {
      if (node == null)
      {
        return 0;
      }
      return node.get("hits")
              .get("hits")
              .size();
    }

    public Stream<String> getIds()
    {
      if (node == null)
      {
        return Stream.empty();
      }
      var ids = new ArrayList<String>();

      var hits = node.get("hits")
              .get("hits");
      for (var hit : hits)
      {
        var id = hit.get("_id").asText();
        ids.add(id);
      }
      return ids.stream();
    }

    public Stream<Doc> getDocs()
    {
      if (node == null)
      {
        return Stream.empty();
      }
      var docs = new ArrayList<Doc>();

      var hits = node.get("hits")
        .get("hits");

      for (var hit : hits)
      {
        var id = hit.get("_id").asText();
        // The source object is re-serialized with indentation, so Doc json is pretty-printed
        // rather than the stored text.
        var json = hit.get("_source").toPrettyString();
        var doc = new Doc(id, json);
        docs.add(doc);
      }
      return docs.stream();
    }

    public Stream<ScoredId> getScoredIds()
    {
      if (node == null)
      {
        return Stream.empty();
      }
      var docs = new ArrayList<ScoredId>();

      var hits = node.get("hits")
              .get("hits");
      for (var hit : hits)
      {
        var id = hit.get("_id").asText();
        // Jackson's asDouble gives 0.0 when _score is null.
        var score = hit.get("_score").asDouble();
        docs.add(new ScoredId(id, score));
      }
      return docs.stream();
    }
  }

  /**
   * Pairs a hit's id with its source JSON as a string.
   */
  public static class Doc
  {

    private final String id;
    private final String json;

    public Doc(String id, String json)
    {
      this.id = id;
      this.json = json;
    }

    public String getId()
    {
      return id;
    }

    public String getJson()
    {
      return json;
    }
  }
}
