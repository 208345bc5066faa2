package ch.veltavan.ivy.workflow;

import ch.veltavan.api.API;
import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.persistence.restricted.query.order.OrderDirection;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Simple data structure for relational ordering information
 * @param <T> the property type
 */
@PublicAPI
@Deprecated
public class PropertyOrder <T extends IProperty>{

  private final T property;
  
  private final OrderDirection orderDirection;
  
  /**
   * Constructs a PropertyOrder on default ascending order
   * @param property the property to order
   */
  @PublicAPI
  public PropertyOrder(T property) {
    this(property, OrderDirection.ASCENDING);
  }
  
  /**
   * Constructs a PropertyOrder with the specified order direction
   * @param property the property to order
   * @param orderDirection the order direction
   */
  @PublicAPI
  public PropertyOrder(T property, OrderDirection orderDirection) {
    // Both arguments pass the not-null check before either field is assigned.
    API.checkParameterNotNull(property, "property");
    API.checkParameterNotNull(orderDirection, "orderDirection");
    this.property = property;
    this.orderDirection = orderDirection;
  }  

  /**
   * Creates an ascending order on the specified field
   * @param property the property to order
   * @return the new order object
   */
  @PublicAPI
  public static<T extends IProperty> List<PropertyOrder<T>> create(T property) {
    // Arrays.asList gives a fixed-size list, so add and remove throw
    // UnsupportedOperationException. The same holds for the other single-call overloads.
    return Arrays.asList(new PropertyOrder<>(property));
  }

  /**
   * Creates an order on the specified field with the specified direction
   * @param property the property to order
   * @param orderDirection the order direction
   * @return the new order object
   */
  @PublicAPI
  public static<T extends IProperty> List<PropertyOrder<T>> create(T property, OrderDirection orderDirection) {
    return Arrays.asList(new PropertyOrder<>(property, orderDirection));
  }
  
  /**
   * Creates ascending orders on the specified fields
   * @param properties the properties to order
   * @return the new order objects
   */
  @SafeVarargs
  @PublicAPI
  public static<T extends IProperty> List<PropertyOrder<T>> create(T... properties) {
    // The result follows argument order, and zero arguments give an empty list. A null element
    // goes through the same constructor check. Unlike the other overloads, this list comes from
    // Collectors.toList rather than Arrays.asList.
    return Arrays
            .stream(properties)
            .map(p -> new PropertyOrder<>(p))
            .collect(Collectors.toList());
  }

  /**
   * Constructs a order on 2 fields.
   */
  @PublicAPI
  public static<T extends IProperty> List<PropertyOrder<T>> create(T property1, OrderDirection direction1,
                                                                   T property2, OrderDirection direction2) {
    // Element order follows argument order: property1 first, then property2.
    return Arrays.asList(new PropertyOrder<>(property1, direction1),
                         new PropertyOrder<>(property2, direction2));
  }

  /**
   * Constructs a order on 3 fields.
   */
  @PublicAPI
  public static<T extends IProperty> List<PropertyOrder<T>> create(T property1, OrderDirection direction1,
      T property2, OrderDirection direction2, T property3, OrderDirection direction3) {
    return Arrays.asList(new PropertyOrder<>(property1, direction1),
            new PropertyOrder<>(property2, direction2),
            new PropertyOrder<>(property3, direction3));
  }
  
  /**
   * Returns the property of this order instance
   * @return the property of this order object
   */
  @PublicAPI
  public T getProperty() {
    return property;
  }
  
  /**
   * Returns the direction information of a property order
   */
  @PublicAPI
  public OrderDirection getOrderDirection() {
    return orderDirection;
  }
}
