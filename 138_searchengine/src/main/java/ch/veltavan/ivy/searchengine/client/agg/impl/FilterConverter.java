/*
 * Renders a resolved filter tree into query JSON by dispatching recursively on the filter's type.
 * AND becomes bool.must, OR becomes bool.should, a nested filter becomes nested with path and
 * query, and a simple filter becomes a terms or range query on the field's index name. Any other
 * filter type throws CommandParserException.
 */
package ch.veltavan.ivy.searchengine.client.agg.impl;

import ch.veltavan.ivy.searchengine.client.agg.CommandParserException;
import ch.veltavan.ivy.searchengine.model.Field;
import ch.veltavan.ivy.searchengine.model.Type;
import ch.veltavan.ivy.searchengine.model.filter.AndFilter;
import ch.veltavan.ivy.searchengine.model.filter.Expression;
import ch.veltavan.ivy.searchengine.model.filter.Filter;
import ch.veltavan.ivy.searchengine.model.filter.NestedFilter;
import ch.veltavan.ivy.searchengine.model.filter.OrFilter;
import ch.veltavan.ivy.searchengine.model.filter.ResolvedSimpleFilter;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.DoubleNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.fasterxml.jackson.databind.node.ValueNode;

import java.util.List;

class FilterConverter {

  /**
   * Used only to create empty object and array nodes.
   */
  private static final ObjectMapper MAPPER = new ObjectMapper();
  private final Filter filter;

  FilterConverter(Filter filter) {
    this.filter = filter;
  }

  JsonNode toJsonNode() {
    return toJsonNode(filter);
  }

  private static JsonNode toJsonNode(Filter filter) {
    if (filter instanceof ResolvedSimpleFilter simple) {
      return toJsonNode(simple);
    }
    if (filter instanceof NestedFilter nested) {
      return toJsonNode(nested);
    }
    if (filter instanceof AndFilter and) {
      return toJsonNode(and);
    }
    if (filter instanceof OrFilter or) {
      return toJsonNode(or);
    }
    throw new CommandParserException("Filter must be resolved simple or nested filter but is '" + filter.getClass().getName() + "'.");
  }

  private static ObjectNode toJsonNode(ResolvedSimpleFilter filter) {
    // A blank expression, for example from "state:" or from a part without a colon, throws with
    // the field's name.
    if (filter.expression().isBlank()) {
      throw new CommandParserException("Expression is missing for '" + filter.field().name() + "'.");
    }
    if (filter.isRangeQuery()) {
      return range(filter);
    }
    return terms(filter);
  }

  private static JsonNode toJsonNode(AndFilter filter) {
    var bool = MAPPER.createObjectNode();
    bool.set("must", toJsonNode(filter.operators()));
    var query = MAPPER.createObjectNode();
    query.set("bool", bool);
    return query;
  }

  private static JsonNode toJsonNode(List<Filter> operators) {
    // A single operator is emitted directly rather than wrapped in an array. An AND of one terms
    // filter gives {"bool":{"must":{"terms":...}}}, while two or more operators give a JSON array.
    if (operators.size() == 1) {
      return toJsonNode(operators.get(0));
    }
    var array = MAPPER.createArrayNode();
    for (Filter op : operators) {
      JsonNode query = toJsonNode(op);
      array.add(query);
    }
    return array;
  }

  private static JsonNode toJsonNode(OrFilter filter) {
    var bool = MAPPER.createObjectNode();
    bool.set("should", toJsonNode(filter.operators()));
    var query = MAPPER.createObjectNode();
    query.set("bool", bool);
    return query;
  }

  private static ObjectNode toJsonNode(NestedFilter filter) {
    JsonNode query = toJsonNode(filter.filter());
    var nested = MAPPER.createObjectNode();
    TextNode pathNode = TextNode.valueOf(filter.path());
    nested.set("path", pathNode);
    nested.set("query", query);
    var root = MAPPER.createObjectNode();
    root.set("nested", nested);
    return root;
  }

  private static ObjectNode terms(ResolvedSimpleFilter filter) {
    var values = MAPPER.createArrayNode();
    // Each unescaped value becomes one array entry. The values open and done give
    // {"terms":{indexName:["open","done"]}}.
    for(String value : filter.expression().unescapedValues()) {
      values.add(TextNode.valueOf(value));
    }
    var terms = MAPPER.createObjectNode();
    terms.set(filter.field().indexName(), values);
    var root = MAPPER.createObjectNode();
    root.set("terms", terms);
    return root;
  }

  private static ObjectNode range(ResolvedSimpleFilter filter) {
    var rangeObj = MAPPER.createObjectNode();
    // Each value carries its own comparison prefix, which evalute recognises and removeFrom
    // strips, and the operator's expression becomes the key. A lower and an upper bound therefore
    // land in the same range object. A repeated operator replaces the earlier entry, because
    // ObjectNode.set overwrites an existing key.
    for(String value : filter.expression().values()) {
      Expression.ComparisonOperator operator = Expression.ComparisonOperator.evalute(value);
      String v = operator.removeFrom(value);
      rangeObj.set(operator.toExpression(), rangeValue(filter.field(), v));
      // Date fields also get the field's format, so the date text is read with that pattern. It is
      // set again for each value, overwriting the same key with the same text.
      if (filter.field().type() == Type.DATE) {
        rangeObj.set("format", TextNode.valueOf(filter.field().format()));
      }
    }
    var range = MAPPER.createObjectNode();
    range.set(filter.field().indexName(), rangeObj);
    var root = MAPPER.createObjectNode();
    root.set("range", range);
    return root; 
  }

  private static  ValueNode rangeValue(Field field, String value) {
    if (field.type() == Type.DATE) {
      return TextNode.valueOf(value);
    } else {      
      // Non-date values are parsed as doubles. Non-numeric text throws NumberFormatException, not
      // CommandParserException.
      return DoubleNode.valueOf(Double.parseDouble(value));
    }
  }  
}
