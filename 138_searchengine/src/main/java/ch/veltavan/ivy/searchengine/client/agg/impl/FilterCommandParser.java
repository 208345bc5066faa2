/*
 * Parses a comma-separated filter command such as "state:open,prio:>3" into a search query JSON
 * node, looking up each field in the model. Each call builds a fresh Converter whose steps must
 * run in this order: expand computed-field expressions into resolved filters, reject direct
 * filters on fields that a computed field already produces, wrap nested fields into nested
 * filters, flatten redundant AND and OR levels, then render the JSON. All comma-separated parts
 * are joined by one AND.
 */
package ch.veltavan.ivy.searchengine.client.agg.impl;

import ch.veltavan.ivy.searchengine.client.agg.CommandParserException;
import ch.veltavan.ivy.searchengine.model.Field;
import ch.veltavan.ivy.searchengine.model.SearchEngineModel;
import ch.veltavan.ivy.searchengine.model.filter.AndFilter;
import ch.veltavan.ivy.searchengine.model.filter.Expression;
import ch.veltavan.ivy.searchengine.model.filter.Filter;
import ch.veltavan.ivy.searchengine.model.filter.ResolvedSimpleFilter;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class FilterCommandParser {

  private final SearchEngineModel model;

  /**
   * Holds all the state of one conversion, so the parser itself keeps only the model. It is an
   * inner class so that it can reach that model.
   */
  private class Converter {

    record ComputedField(String fromExpression, Field field) {}

    private final String filterStr;
    /**
     * Starts as an empty AND. Each add result is cast back and reassigned, so expansion builds one
     * AND over all the parts.
     */
    private AndFilter expandedFilter = Filter.and();
    private Filter result;
    private final ArrayList<ComputedField> computedFields = new ArrayList<>();
    private final ArrayList<Field> filterFields = new ArrayList<>();

    Converter(String filter) {
      this.filterStr = filter;
    }

    JsonNode toJsonNode() {
      // A null command means no filter, and the caller receives null instead of a query.
      if (filterStr == null) {
        return null;
      }
      expandAllExpressions();
      validateComputedFieldsNotUsedInFilter();
      convertNestedFieldsWithNestedFilters();
      removeNotNeededFilterHierarchies();
      return toFilterJsonNode();
    }

    private void expandAllExpressions() {
      // Each part is one field:expression pair. A plain field goes straight into the AND and is
      // remembered in filterFields. A field with an expression is evaluated with the unescaped
      // expression text into a filter, which is then resolved against the model.
      for (String filter : filterStr.split(",")) {
        var simpleFilter = parseSimpleFilter(filter);
        if (simpleFilter.field().expression() == null) {
          filterFields.add(simpleFilter.field());
          expandedFilter = (AndFilter) expandedFilter.add(simpleFilter);
          continue;
        }
        Filter evaluatedFilter = simpleFilter.field().expression().evaluate(simpleFilter.expression().unescaped());
        evaluatedFilter = model.resolve(evaluatedFilter);
        expandedFilter = (AndFilter) expandedFilter.add(evaluatedFilter);
        // Every field used by the evaluated filter is recorded together with the name of the
        // computed field it came from, for the validation step.
        evaluatedFilter.allFields().stream()
          .map(f -> new ComputedField(simpleFilter.field().name(), f))
          .forEach(computedFields::add);
      }
    }

    private ResolvedSimpleFilter parseSimpleFilter(String command) {
      // For "state:open" the field name is "state" and the expression is "open". A part without a
      // colon uses its whole text as the field name and gets an empty expression, which
      // FilterConverter later rejects as blank.
      var fieldName = StringUtils.substringBefore(command, ":");
      if (StringUtils.isEmpty(fieldName)) {
        throw new CommandParserException("Field is missing for '" + command + "'.");
      }
      Field field = model.field(fieldName).orElseThrow(() -> new CommandParserException("Field '" + fieldName + "' does not exist."));
      Expression expression = Filter.expression(StringUtils.substringAfter(command, ":"));
      return Filter.resolvedSimple(field, expression);
    }

    private void validateComputedFieldsNotUsedInFilter() {
      for (var computedField : computedFields) {
        // Fields are matched by name. For example, if "overdue" expands to a filter on "dueDate",
        // also filtering "dueDate:..." directly throws.
        var match = filterFields.stream().anyMatch(f -> f.name().equals(computedField.field().name()));
        if (match) {
          throw new CommandParserException("'" + computedField.field().name() + "' is a computed field with the '"
                  + computedField.fromExpression() + "' expression and can not be used in filter.");
        }
      }
    }

    private void convertNestedFieldsWithNestedFilters() {
      result = new NestedFieldsToFilterConverter(expandedFilter).toNestedFilters();
    }

    private void removeNotNeededFilterHierarchies() {
      result = new RemoveNotNeededFilterHierarchies(result).toOptimizedFilter();
    }

    private JsonNode toFilterJsonNode() {
      return new FilterConverter(result).toJsonNode();
    }
  }

  public FilterCommandParser(SearchEngineModel model) {
    this.model = model;
  }

  public JsonNode toJsonNode(String filter) {
    return new Converter(filter).toJsonNode();
  }
}
