package ch.veltavan.ivy.searchengine.model.filter;

import ch.veltavan.ivy.searchengine.model.Field;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

/**
 * A filter that combines other filters (its operators).
 */
public abstract sealed class ContainerFilter implements Filter permits AndFilter, OrFilter {

  private final List<Filter> operators;

  ContainerFilter(List<Filter> operators) {
    this.operators = List.copyOf(operators);
  }

  public List<Filter> operators() {
    return operators;
  }

  /**
   * @param operators the operators of the new filter
   * @return a new filter of the same kind with the given operators
   */
  public abstract ContainerFilter createNew(List<Filter> operators);

  /**
   * @return a new filter of the same kind with the operator added at the end
   */
  public ContainerFilter add(Filter operator) {
    var newOperators = new ArrayList<>(operators);
    newOperators.add(operator);
    return createNew(newOperators);
  }

  /**
   * @return a new filter of the same kind without the operator
   */
  public ContainerFilter remove(Filter operator) {
    return removeAll(List.of(operator));
  }

  /**
   * @return a new filter of the same kind without the operators
   */
  public ContainerFilter removeAll(Collection<? extends Filter> toRemove) {
    var newOperators = new ArrayList<>(operators);
    newOperators.removeAll(toRemove);
    return createNew(newOperators);
  }

  @Override
  public List<Field> allFields() {
    return operators.stream()
      .flatMap(operator -> operator.allFields().stream())
      .toList();
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (obj == null || obj.getClass() != getClass()) {
      return false;
    }
    return operators.equals(((ContainerFilter) obj).operators);
  }

  @Override
  public int hashCode() {
    return Objects.hash(getClass(), operators);
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + operators;
  }
}
