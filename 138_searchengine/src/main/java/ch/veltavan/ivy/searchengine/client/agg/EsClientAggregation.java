package ch.veltavan.ivy.searchengine.client.agg;

import ch.veltavan.ivy.searchengine.client.IndexName;
import ch.veltavan.ivy.searchengine.client.agg.impl.AggregationCommandParser;
import ch.veltavan.ivy.searchengine.client.agg.impl.AggregationResultConverter;
import ch.veltavan.ivy.searchengine.client.agg.impl.FilterCommandParser;
import ch.veltavan.ivy.searchengine.client.impl.ResponseCheck;
import ch.veltavan.ivy.searchengine.model.SearchEngineModel;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;

/**
 * Runs aggregations, given as agg and filter commands over the fields of a model, on an index.
 */
public class EsClientAggregation {

  private static final ObjectMapper MAPPER = new ObjectMapper();

  private final WebTarget webTarget;
  private final IndexName indexName;

  public EsClientAggregation(WebTarget webTarget, IndexName indexName) {
    this.webTarget = webTarget;
    this.indexName = indexName;
  }

  /**
   * @param model the fields the commands may use
   * @param agg the agg command, e.g. <code>startTimestamp:bucket:month,businessState</code>
   * @param filter the filter command, e.g. <code>businessState:OPEN</code>, or <code>null</code>
   * @return the result; empty if the agg command is blank or the index does not exist
   * @throws CommandParserException if a command is not valid
   */
  public AggregationResult execute(SearchEngineModel model, String agg, String filter) {
    JsonNode query = new FilterCommandParser(model).toJsonNode(filter);
    ObjectNode aggs = new AggregationCommandParser(model).toJsonNode(agg);
    if (aggs == null) {
      return AggregationResult.EMPTY;
    }
    ObjectNode body = MAPPER.createObjectNode();
    body.put("size", 0);
    if (query == null) {
      query = MAPPER.createObjectNode().set("match_all", MAPPER.createObjectNode());
    }
    body.set("query", query);
    body.set("aggs", aggs);

    try (var response = webTarget.path(indexName.name())
            .path("_search")
            .request()
            .post(Entity.json(body.toString()))) {
      var check = new ResponseCheck(response);
      if (check.isNotFound()) {
        return AggregationResult.EMPTY;
      }
      check.success(() -> "Aggregation failed");
      JsonNode json = response.readEntity(JsonNode.class);
      if (json.get("aggregations") instanceof ObjectNode aggregations) {
        AggregationCommandParser.unwrap(aggregations);
      } else if (json instanceof ObjectNode object) {
        object.set("aggregations", MAPPER.createObjectNode());
      }
      return AggregationResultConverter.toResult(json);
    }
  }
}
