/*
 * Checks that both PropertyValueSourceComparator classes, the one in the property subpackage and
 * the one in this package, put the higher value first under a descending order.
 */
package ch.veltavan.ivy.workflow.internal;

import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.veltavan.ivy.persistence.restricted.query.order.OrderDirection;
import ch.veltavan.ivy.workflow.IProperty;
import ch.veltavan.ivy.workflow.IPropertyValueSource;
import ch.veltavan.ivy.workflow.PropertyOrder;

import java.util.List;

import org.junit.jupiter.api.Test;

@SuppressWarnings("removal")
class PropertyValueSourceComparatorTest
{
  @Test
  void descendingOrderSortsHighValuesFirst()
  {
    IProperty property = () -> "number";
    List<PropertyOrder<IProperty>> orders = PropertyOrder.create(property, OrderDirection.DESCENDING);
    IPropertyValueSource<IProperty> one = p -> 1;
    // Each source returns a fixed value for any property, so under descending order two (2) sorts
    // before one (1) and compare must return a negative number.
    IPropertyValueSource<IProperty> two = p -> 2;
    assertTrue(new ch.veltavan.ivy.workflow.internal.property.PropertyValueSourceComparator<>(orders).compare(two, one) < 0);
    assertTrue(new PropertyValueSourceComparator<>(orders).compare(two, one) < 0);
  }
}
