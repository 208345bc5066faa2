/*
 * Simplifies a filter tree bottom-up. Children are optimized first, then a container holding a
 * single container child is replaced by that child. A container whose container children are all
 * of its own kind then absorbs their operators. The top level, and the root of each nested
 * filter's query, keep their container around a single simple filter, while deeper single-operator
 * containers are unwrapped.
 */
package ch.veltavan.ivy.searchengine.client.agg.impl;

import ch.veltavan.ivy.searchengine.model.filter.ContainerFilter;
import ch.veltavan.ivy.searchengine.model.filter.Filter;
import ch.veltavan.ivy.searchengine.model.filter.NestedFilter;

import java.util.List;
import java.util.stream.Stream;

class RemoveNotNeededFilterHierarchies {

  private final Filter filter;

  RemoveNotNeededFilterHierarchies(Filter filter) {
    this.filter = filter;
  }

  Filter toOptimizedFilter() {
    return optimize(filter, true);
  }

  private static Filter optimize(Filter filter, boolean top) {
    if (filter instanceof ContainerFilter container) {
      container = recursiveOptimize(container);
      filter = removeContainerWithSingleContainer(top, container);
      return removeContainerContainingOnlySameContainers(filter);
    }
    if (filter instanceof NestedFilter nested) {
      // The nested query is optimized as a new top level, so nested(p, AND(a)) keeps its AND.
      return Filter.nested(nested.path(), optimize(nested.filter(), true));
    }
    return filter;
  }

  private static Filter removeContainerWithSingleContainer(boolean top, ContainerFilter container) {
    if (container.operators().size() != 1) {
      return container;
    }
    Filter sub = container.operators().get(0);
    if (top && !(sub instanceof ContainerFilter)) {
      return container; // a single non-container filter keeps its top-level container
    }
    return sub;
  }

  private static Filter removeContainerContainingOnlySameContainers(Filter filter) {
    if (filter instanceof ContainerFilter container) {
      var type = container.getClass();
      // A child container of another kind blocks flattening. AND(a, AND(b,c)) becomes AND(a,b,c),
      // but AND(a, AND(b,c), OR(d,e)) stays unchanged as a whole.
      if (container.operators().stream().anyMatch(op -> isContainerButOtherType(op, type))) {
        return filter;
      }
      var exploidedOperators = container.operators().stream()
        .flatMap(RemoveNotNeededFilterHierarchies::toOperators)
        .toList();
      return container.createNew(exploidedOperators);
    } else {
      return filter;
    }
  }

  private static Stream<Filter> toOperators(Filter filter) {
    // Non-container operators, such as simple or nested filters, pass through unchanged.
    if (filter instanceof ContainerFilter container) {
      return container.operators().stream();
    } else {
      return Stream.of(filter);
    }
  }
  private static boolean isContainerButOtherType(Filter filter, Class<? extends ContainerFilter> type) {
    if (filter instanceof ContainerFilter && filter.getClass() != type) {
      return true;
    }
    return false;
  }

  private static ContainerFilter recursiveOptimize(ContainerFilter container) {
    // Children are optimized with top set to false, so a child container with a single operator is
    // unwrapped: AND(a, OR(b)) becomes AND(a, b).
    List<Filter> operators = container.operators().stream()
      .map(op -> optimize(op, false))
      .toList();
    return container.createNew(operators);
  }
}
