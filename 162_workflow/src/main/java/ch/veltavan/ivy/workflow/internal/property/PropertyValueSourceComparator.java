package ch.veltavan.ivy.workflow.internal.property;

import ch.veltavan.api.API;
import ch.veltavan.ivy.persistence.restricted.query.order.OrderDirection;
import ch.veltavan.ivy.workflow.IProperty;
import ch.veltavan.ivy.workflow.IPropertyValueSource;
import ch.veltavan.ivy.workflow.PropertyOrder;

import java.util.Comparator;
import java.util.List;

/**
 * Compares two sources property by property, in list order. The first property whose values differ
 * decides the result, in the direction of its order. An empty list makes all sources equal.
 */
@Deprecated(since = "12.0.0", forRemoval = true)
public class PropertyValueSourceComparator<E extends IProperty, T extends IPropertyValueSource<E>> implements
        Comparator<T> {
  private final List<PropertyOrder<E>> orders;

  public PropertyValueSourceComparator(List<PropertyOrder<E>> orders) {
    // orders must not be null. The list is stored as passed.
    API.checkParameterNotNull(orders, "orders");
    this.orders = orders;
  }

  @Override
  public int compare(T o1, T o2) {
    for (PropertyOrder<E> order : orders) {
      Object firstValue = o1.getPropertyValue(order.getProperty());
      Object secondValue = o2.getPropertyValue(order.getProperty());
      int result = order.getOrderDirection() == OrderDirection.DESCENDING
              ? compareValues(secondValue, firstValue) : compareValues(firstValue, secondValue);
      if (result != 0) {
        return result;
      }
    }
    return 0;
  }

  private static int compareValues(Object firstValue, Object secondValue) {
    // Uses the same value ordering as the in-memory filter evaluation.
    return PropertyValueComparator.instance().compare(firstValue, secondValue);
  }
}
