package ch.veltavan.ivy.searchengine.client.agg.impl;

import ch.veltavan.ivy.searchengine.client.agg.CommandParserException;
import ch.veltavan.ivy.searchengine.model.Field;
import ch.veltavan.ivy.searchengine.model.SearchEngineModel;
import ch.veltavan.ivy.searchengine.model.Type;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

/**
 * Turns an agg command like "startTimestamp:bucket:month,businessState" into the aggregations JSON
 * of a query. Each part is <code>field:operation:payload</code> and is a sub-aggregation of the part
 * before it. Operations are <code>bucket</code> (the default) and the metrics <code>avg</code>,
 * <code>max</code>, <code>min</code> and <code>sum</code>; a metric must be the last part.
 * <p>
 * Aggregations on fields of nested documents are wrapped into nested (and back into reverse nested)
 * aggregations whose names start with {@link #WRAPPER_PREFIX}; {@link #unwrap(ObjectNode)} removes
 * them from the response again.
 * </p>
 */
public class AggregationCommandParser {

  /**
   * Dates in buckets and metrics are returned in this format, see AggregationResultConverter.
   */
  static final String DATE_FORMAT = "yyyy/MM/dd HH:mm:ss";
  static final String WRAPPER_PREFIX = "#";
  private static final int MAX_TERMS_BUCKETS = 10_000;
  private static final Set<String> DATE_INTERVALS = Set.of("year", "month", "week", "day", "hour");
  private static final ObjectMapper MAPPER = new ObjectMapper();

  private final SearchEngineModel model;

  private record Part(Field field, String operation, String payload) {

    boolean isMetric() {
      return !"bucket".equals(operation);
    }
  }

  public AggregationCommandParser(SearchEngineModel model) {
    this.model = model;
  }

  /**
   * @param agg the agg command
   * @return the aggregations JSON or <code>null</code> if the command is blank
   * @throws CommandParserException if the command is not valid
   */
  public ObjectNode toJsonNode(String agg) {
    if (StringUtils.isBlank(agg)) {
      return null;
    }
    List<Part> parts = parse(agg);
    return toAggs(parts, 0, null);
  }

  private List<Part> parse(String agg) {
    var parts = new ArrayList<Part>();
    Set<String> usedFields = new HashSet<>();
    for (String command : agg.split(",")) {
      String[] tokens = command.trim().split(":", 3);
      String fieldName = tokens[0];
      if (StringUtils.isEmpty(fieldName)) {
        throw new CommandParserException("Field is missing for '" + command + "'.");
      }
      Field field = model.field(fieldName).orElseThrow(() -> new CommandParserException("Field '" + fieldName + "' does not exist."));
      if (field.type() == Type.EXPRESSION) {
        throw new CommandParserException("Field '" + fieldName + "' can only be used in filters.");
      }
      if (!usedFields.add(field.name())) {
        throw new CommandParserException("Field '" + fieldName + "' can only be used once.");
      }
      if (!parts.isEmpty() && parts.get(parts.size() - 1).isMetric()) {
        throw new CommandParserException("Metric aggregation '" + parts.get(parts.size() - 1).operation()
                + "' must be the last operation.");
      }
      String operation = tokens.length > 1 && !tokens[1].isEmpty() ? tokens[1] : "bucket";
      String payload = tokens.length > 2 ? tokens[2] : null;
      validate(field, operation, payload);
      parts.add(new Part(field, operation, payload));
    }
    return parts;
  }

  private static void validate(Field field, String operation, String payload) {
    switch (operation) {
      case "bucket" -> validateBucket(field, payload);
      case "avg", "max", "min" -> {
        if (field.type() != Type.NUMBER && field.type() != Type.DATE) {
          throw new CommandParserException("Operation '" + operation + "' is not supported for field '" + field.name() + "'.");
        }
      }
      case "sum" -> {
        if (field.type() != Type.NUMBER) {
          throw new CommandParserException("Operation 'sum' is not supported for field '" + field.name() + "'.");
        }
      }
      default -> throw new CommandParserException("Operation '" + operation + "' does not exist.");
    }
    if (!"bucket".equals(operation) && payload != null) {
      throw new CommandParserException("Operation '" + operation + "' takes no payload.");
    }
  }

  private static void validateBucket(Field field, String payload) {
    if (payload == null) {
      return;
    }
    switch (field.type()) {
      case DATE -> {
        if (!DATE_INTERVALS.contains(payload)) {
          throw new CommandParserException("Interval '" + payload + "' of field '" + field.name()
                  + "' must be one of " + DATE_INTERVALS + ".");
        }
      }
      case NUMBER -> {
        try {
          if (Double.parseDouble(payload) <= 0) {
            throw new CommandParserException("Interval '" + payload + "' of field '" + field.name() + "' must be positive.");
          }
        } catch (NumberFormatException ex) {
          throw new CommandParserException("Interval '" + payload + "' of field '" + field.name() + "' must be a number.");
        }
      }
      default -> throw new CommandParserException("Bucket of field '" + field.name() + "' takes no payload.");
    }
  }

  /**
   * @param nestedPath path of the nested documents the aggregations run in, <code>null</code> for
   *          the root documents
   */
  private ObjectNode toAggs(List<Part> parts, int index, String nestedPath) {
    Part part = parts.get(index);
    String partPath = part.field().nestedField() ? part.field().nestedPath() : null;
    if (!StringUtils.equals(nestedPath, partPath)) {
      return wrap(parts, index, nestedPath, partPath);
    }
    ObjectNode agg = MAPPER.createObjectNode();
    agg.set(part.isMetric() ? part.operation() : bucketType(part.field()), aggBody(part));
    if (index + 1 < parts.size()) {
      agg.set("aggs", toAggs(parts, index + 1, nestedPath));
    }
    ObjectNode aggs = MAPPER.createObjectNode();
    aggs.set(part.field().name(), agg);
    return aggs;
  }

  private ObjectNode wrap(List<Part> parts, int index, String nestedPath, String partPath) {
    ObjectNode wrapper = MAPPER.createObjectNode();
    String name;
    if (nestedPath != null) {
      // leave the current nested documents first
      wrapper.set("reverse_nested", MAPPER.createObjectNode());
      wrapper.set("aggs", toAggs(parts, index, null));
      name = WRAPPER_PREFIX + "reverse_nested:" + parts.get(index).field().name();
    } else {
      ObjectNode nested = MAPPER.createObjectNode();
      nested.put("path", partPath);
      wrapper.set("nested", nested);
      wrapper.set("aggs", toAggs(parts, index, partPath));
      name = WRAPPER_PREFIX + "nested:" + parts.get(index).field().name();
    }
    ObjectNode aggs = MAPPER.createObjectNode();
    aggs.set(name, wrapper);
    return aggs;
  }

  private static String bucketType(Field field) {
    return switch (field.type()) {
      case DATE -> "date_histogram";
      case NUMBER -> "histogram";
      default -> "terms";
    };
  }

  private static ObjectNode aggBody(Part part) {
    Field field = part.field();
    ObjectNode body = MAPPER.createObjectNode();
    body.put("field", field.indexName());
    if (field.type() == Type.DATE) {
      body.put("format", DATE_FORMAT);
      body.put("time_zone", TimeZone.getDefault().getID());
    }
    if (part.isMetric()) {
      return body;
    }
    switch (field.type()) {
      case DATE -> body.put("calendar_interval", part.payload() == null ? "day" : part.payload());
      case NUMBER -> body.put("interval", part.payload() == null ? 1 : Double.parseDouble(part.payload()));
      default -> body.put("size", MAX_TERMS_BUCKETS);
    }
    return body;
  }

  /**
   * Replaces the nested and reverse nested wrapper aggregations in the aggregations of a response by
   * the aggregations they hold.
   *
   * @param aggregations the aggregations of a response or of one of its buckets
   */
  public static void unwrap(ObjectNode aggregations) {
    var names = new ArrayList<String>();
    aggregations.fieldNames().forEachRemaining(names::add);
    for (String name : names) {
      var node = aggregations.get(name);
      if (!(node instanceof ObjectNode object)) {
        continue;
      }
      unwrap(object);
      if (object.has("buckets")) {
        object.get("buckets").forEach(bucket -> {
          if (bucket instanceof ObjectNode bucketObject) {
            unwrap(bucketObject);
          }
        });
      }
      if (name.startsWith(WRAPPER_PREFIX)) {
        aggregations.remove(name);
        object.remove("doc_count");
        aggregations.setAll(object);
      }
    }
  }
}
