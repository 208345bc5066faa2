/*
 * Rewrites an expanded AND filter so that conditions on nested fields sit inside nested filters. A
 * filter without any nested field is returned unchanged. Otherwise three passes run in order:
 * replace wraps each nested-field simple filter in its own nested filter, merge combines sibling
 * nested filters that share a path, and a last pass copies a top-level nested filter into the
 * branches of a sibling OR with the same path. The results of add, remove and createNew are always
 * reassigned rather than relied on to change a container in place.
 */
package ch.veltavan.ivy.searchengine.client.agg.impl;

import ch.veltavan.ivy.searchengine.model.Field;
import ch.veltavan.ivy.searchengine.model.filter.AndFilter;
import ch.veltavan.ivy.searchengine.model.filter.ContainerFilter;
import ch.veltavan.ivy.searchengine.model.filter.Filter;
import ch.veltavan.ivy.searchengine.model.filter.NestedFilter;
import ch.veltavan.ivy.searchengine.model.filter.OrFilter;
import ch.veltavan.ivy.searchengine.model.filter.ResolvedSimpleFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;

class NestedFieldsToFilterConverter {

  private final AndFilter filter;

  NestedFieldsToFilterConverter(AndFilter filter) {
    this.filter = filter;
  }

  Filter toNestedFilters() {
    if (noNestedFields(filter)) {
      return filter;
    }
    return toNestedFilters(filter);
  }

  private static Filter toNestedFilters(AndFilter expandedFilter) {
    Filter result = replace(expandedFilter);
    result = merge(result);
    return duplicateGlobalNestedToOrChildren(result);
  }

  private static Filter replace(Filter filter) {
    if (filter instanceof ResolvedSimpleFilter simple) {
      // For example, a filter on a field whose nestedPath is "tasks" becomes nested("tasks",
      // filter).
      if (simple.isNestedQuery()) {
        String path = simple.field().nestedPath();
        return Filter.nested(path, filter);
      } else {
        return simple;
      }
    }
    else if (filter instanceof OrFilter or) {
      return replaceOr(or);
    } else if (filter instanceof AndFilter and) {
      return replaceAnd(and);
    }
    // Any other type in the input, including an existing nested filter, throws.
    throw new IllegalArgumentException("Filter with type " + filter.getClass().getName() + " not allowed");
  }

  private static Filter replaceOr(OrFilter filter) {
    var result = (ContainerFilter) Filter.or();
    return replaceChildren(filter, result);
  }

  private static Filter replaceAnd(AndFilter filter) {
    var result = (ContainerFilter) Filter.and();
    return replaceChildren(filter, result);
  }

  private static Filter replaceChildren(ContainerFilter filter, ContainerFilter result) {
    for (Filter subFilter : filter.operators()) {
      Filter replace = replace(subFilter);
      result = result.add(replace);
    }
    return result;
  }

  private static Filter merge(Filter filter) {
    if (filter instanceof ContainerFilter container) {
      // Children are merged first, bottom-up, so deeper groups are combined before the parent's
      // own siblings are grouped.
      container = recursiveMerge(container);
      return mergeChildren(container);
    }
    return filter;
  }

  private static ContainerFilter recursiveMerge(ContainerFilter container) {
    // An empty container of the same kind, AND or OR, collects the merged children.
    var copy = container.createNew(List.of());
    for (var filter : container.operators()) {
      copy = copy.add(merge(filter));
    }
    return copy;
  }

  private static Filter mergeChildren(ContainerFilter container) {
    var nested = new HashMap<String,List<Filter>>();
    for(Filter sub : container.operators()) {
      if (sub instanceof NestedFilter n) {
        var list = nested.computeIfAbsent(n.path(), path -> new ArrayList<Filter>());
        list.add(sub);
      }
    }
    for (String path : nested.keySet()) {
      var list = nested.get(path);
      // Only paths with two or more nested filters are merged. AND(nested(tasks,a),
      // nested(tasks,b), c) becomes an AND of c and nested(tasks, AND(a,b)). The inner container
      // is created from the outer one, so siblings under an OR merge into nested(path, OR(...)).
      if (list.size() > 1) {
        container = container.removeAll(list);
        List<Filter> filters = mergeFilters(list);
        container = container.add(Filter.nested(path, container.createNew(filters)));
      }
    }
    // A container left with one operator is replaced by that operator.
    if (container.operators().size() == 1) {
      return container.operators().get(0);
    }
    return container;
  }

  private static List<Filter> mergeFilters(List<Filter> list) {
    return list.stream()
      .map(NestedFilter.class::cast)
      .map(NestedFilter::filter)
      .map(Filter.class::cast)
      .toList();
  }

  private static Filter duplicateGlobalNestedToOrChildren(Filter filter) {
    // Only a top-level AND is rewritten. findAny picks one nested filter and one OR, so at most
    // one pair is handled, and only when the two nested paths are equal.
    if (filter instanceof AndFilter and) {
      var globalNested = findNested(and);
      if (globalNested.isEmpty()) {
        return filter;
      }
      var or = findOr(and);
      if (or.isEmpty()) {
        return filter;
      }
      var nestedInsideOr = findNested(or.get());
      if (nestedInsideOr.isEmpty()) {
        return filter;
      }
      if (!globalNested.get().path().equals(nestedInsideOr.get().path())) {
        return filter;
      }
      return duplicateGlobalNestedToOrChildren(and, globalNested.get(), or.get(), nestedInsideOr.get());
    } else {
      return filter;
    }
  }

  private static Optional<NestedFilter> findNested(ContainerFilter container) {
    return container.operators().stream()
      .filter(NestedFilter.class::isInstance)
      .map(NestedFilter.class::cast)
      .findAny();
  }

  private static Optional<OrFilter> findOr(ContainerFilter container) {
    return container.operators().stream()
      .filter(OrFilter.class::isInstance)
      .map(OrFilter.class::cast)
      .findAny();
  }

  private static Filter duplicateGlobalNestedToOrChildren(ContainerFilter and, NestedFilter nested, ContainerFilter or,
          NestedFilter nestedInsideOr) {
    // Worked example: AND(nested(p,x), OR(nested(p,y), z)) becomes AND(OR(AND(z, nested(p,x)),
    // nested(p, AND(y,x)))). In the OR branch, x and y must now hold inside the same nested query
    // rather than in two separate nested clauses.
    and = and.removeAll(List.of(nested, or));
    or = or.remove(nestedInsideOr);
    or = or.createNew(addNestedToEachChildren(or, nested));
    nestedInsideOr = Filter.nested(nestedInsideOr.path(), Filter.and(nestedInsideOr.filter(), nested.filter()));
    or = or.add(nestedInsideOr);
    and = and.add(or);
    return and;
  }

  private static List<Filter> addNestedToEachChildren(ContainerFilter or, NestedFilter nested) {
    return or.operators().stream()
      .map(op -> Filter.and(op, nested))
      .map(Filter.class::cast)
      .toList();
  }

  private static boolean noNestedFields(Filter filter) {
    // True when no field anywhere in the filter is a nested field, which lets toNestedFilters skip
    // all three passes.
    return filter.allFields().stream().noneMatch(Field::nestedField);
  }
}
