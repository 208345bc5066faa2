package ch.veltavan.ivy.workflow.internal;

import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.restricted.query.order.OrderDirection;
import ch.veltavan.ivy.scripting.objects.util.NumberUtil;
import ch.veltavan.ivy.workflow.IProperty;
import ch.veltavan.ivy.workflow.IPropertyValueSource;
import ch.veltavan.ivy.workflow.PropertyOrder;

import java.util.Comparator;
import java.util.List;

/**
 * Comparator that compares two objects of the type IPropertyValueSource. It sorts on the Value of the property
 */
class PropertyValueSourceComparator<E extends IProperty, T extends IPropertyValueSource<E>>
        implements Comparator<T> {
  private List<PropertyOrder<E>> orders;

  /**
   * Constructor
   * 
   * @param _orders Sort Description
   */
  PropertyValueSourceComparator(List<PropertyOrder<E>> _orders) {
    // Assertions only run with -ea. Without them, a null list fails on the first compare and an
    // empty list makes every pair compare equal.
    assert _orders != null : "Parameter _orders must not be null";
    assert _orders.size() > 0 : "Parameter _orders.length must be greater 0";

    orders = _orders;
  }

  /**
   * Compares two objects
   * 
   * @param o1 The first object to compare
   * @param o2 The second object to compare
   * @return negative if obj1 < obj2, positive if obj1 > obj2, 0 if obj1 = obj2
   */
  @SuppressWarnings("unchecked")
  @Override
  public int compare(T o1, T o2) {
    try {
      // Orders apply in list sequence. A later order decides only when all earlier ones compare
      // equal.
      for (PropertyOrder<E> order : orders) {
        // Property of Object 1
        Object o1Property = o1.getPropertyValue(order.getProperty());
        // Property of Object 2
        Object o2Property = o2.getPropertyValue(order.getProperty());

        // Compare properties, in the direction of the order
        int result = order.getOrderDirection() == OrderDirection.DESCENDING
                ? compareValues(o2Property, o1Property) : compareValues(o1Property, o2Property);

        // The objects are equal so compare the next order criteria
        if (result == 0) {
          continue;
        }

        return result;
      }

      return 0;
    } catch (PersistencyException ex) {
      // PersistencyException are checked so we have to wrap into a Runtime
      // Exception
      throw new RuntimeException(ex);
    }
  }

  /**
   * Compares two values
   * 
   * @param o1 The first object to compare
   * @param o2 The second object to compare
   * @return negative if obj1 < obj2, positive if obj1 > obj2, 0 if obj1 = obj2
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  private int compareValues(Object o1, Object o2) {
    // Nulls sort before any non-null value, and two nulls count as equal.
    if (o1 == null && o2 == null) {
      return 0;
    }
    if (o1 == null) {
      return -1;
    } else if (o2 == null) {
      return 1;
    }

    // Handle numbers
    if (o1 instanceof Number && o2 instanceof Number)
    {
      // Two numbers go through NumberUtil even if their classes differ, where compareTo between,
      // say, Integer and Long would throw ClassCastException.
      return NumberUtil.compare((Number)o1, (Number)o2);
    }
    // Check if obj1 is comparable with obj2 and compare
    else if (o1 instanceof Comparable &&
             o1.getClass().isAssignableFrom(o2.getClass()))
    {
      // Reached only when o2's class is o1's class or a subclass of it.
      return ((Comparable)o1).compareTo(o2);
    }

    // Any other pair counts as equal, so the next order decides.
    return 0;
  }

}
