/*
 * Turns a search response JSON into an AggregationResult by walking its "aggregations" object.
 * Every child with "buckets" becomes a Buckets of Bucket entries, and each bucket recurses into
 * its own sub-aggregations. Every child with "value_as_string" or "value" becomes a Metric. Text
 * in the "yyyy/MM/dd HH:mm:ss" pattern, whether a bucket key or a metric value, is turned into a
 * Date; all other text stays a string.
 */
package ch.veltavan.ivy.searchengine.client.agg.impl;

import ch.veltavan.ivy.searchengine.client.agg.Aggregation;
import ch.veltavan.ivy.searchengine.client.agg.AggregationResult;
import ch.veltavan.ivy.searchengine.client.agg.Bucket;
import ch.veltavan.ivy.searchengine.client.agg.Buckets;
import ch.veltavan.ivy.searchengine.client.agg.Metric;

import com.fasterxml.jackson.databind.JsonNode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class AggregationResultConverter {

  public static AggregationResult toResult(JsonNode json) {
    // A null response yields the shared empty result instead of a result built here.
    if (json == null) {
      return AggregationResult.EMPTY;
    }
    var aggsNode = json.get("aggregations");
    var aggs = toAggregations(aggsNode);
    return new AggregationResult(aggs);
  }

  private static List<Aggregation> toAggregations(JsonNode aggsNode) {
    List<Aggregation> aggs = new ArrayList<>();
    for (Map.Entry<String,JsonNode> entry : aggsNode.properties()) {
      String nodeName = entry.getKey();
      JsonNode node = entry.getValue();
      // The bucket check and the value checks are independent, so one node can add both a Buckets
      // and a Metric entry. When a node has both "value_as_string" and "value", the string form is
      // taken.
      if (node.has("buckets")) {
        Buckets buckets = toBuckets(nodeName, node);
        aggs.add(buckets);
      }
      if (node.has("value_as_string")) {
          aggs.add(toMetric(nodeName, "value_as_string", node));        
      } else  if (node.has("value")) {
          aggs.add(toMetric(nodeName, "value", node));
      }
    }
    return aggs;
  }

  private static Metric toMetric(String nodeName, String attributeName, JsonNode node) {
    String value = node.get(attributeName).asText();
    return toMetric(nodeName, value);
  }

  private static Metric toMetric(String nodeName, String val) {
    if (isDate(val)) {
      Date date = parseDate(val);
      return Metric.of(nodeName, date);
    } else {
      return Metric.of(nodeName, val);            
    }
  }

  private static boolean isDate(String val) {
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    // Strict parsing rejects out-of-range parts such as month 13, so only real dates in the
    // pattern count as dates.
    dateFormat.setLenient(false);
    try {
      dateFormat.parse(val);
      return true;
    } catch (ParseException e) {
      return false;
    }
  }

  private static Date parseDate(String val) {
    try {
      // This formatter is lenient, but it is only called after isDate succeeded, so the exception
      // path is not reached from this class.
      return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(val);
    } catch (ParseException ex) {
      throw new RuntimeException("Could not parse '" + val + "' as date.", ex);
    }
  }

  private static Buckets toBuckets(String nodeName, JsonNode node) {
    var buckets = node.get("buckets");
    var bs = new ArrayList<Bucket>();
    for(var b : buckets) {
      Bucket bucket = toBucket(b);
      bs.add(bucket);
    }
    return new Buckets(nodeName, bs);
  }

  private static Bucket toBucket(JsonNode json) {
    var keyAsString = toKey(json);
    // The key is kept as an Object: a Date when the key text matches the date pattern, otherwise
    // the string itself.
    Object key = keyAsString;
    if (isDate(keyAsString)) {
      key = parseDate(keyAsString);
    }
    var count = json.get("doc_count").asLong();
    // The bucket node itself is scanned for sub-aggregations. Plain fields such as "key" and
    // "doc_count" add nothing because they have no "buckets" or "value" children.
    List<Aggregation> aggs = toAggregations(json);
    return new Bucket(key, count, aggs);
  }

  private static String toKey(JsonNode json) {
    // When both exist, "key_as_string" is taken over the raw "key".
    if (json.has("key_as_string")) {
      return json.get("key_as_string").asText();
    }
    return json.get("key").asText();
  }
}
