/*
 * Decides whether one property value source satisfies a filter by walking the filter's expression
 * tree with a new visitor bound to that source.
 */
package ch.veltavan.ivy.workflow.internal.property;

import ch.veltavan.ivy.workflow.IProperty;
import ch.veltavan.ivy.workflow.IPropertyFilter;
import ch.veltavan.ivy.workflow.IPropertyValueSource;

@Deprecated(since = "12.0.0", forRemoval = true)
public final class PropertyValueSourceMatcher<T extends IProperty> {
  private IPropertyValueSource<T> source;

  public PropertyValueSourceMatcher(IPropertyValueSource<T> source) {
    this.source = source;
  }

  public boolean match(IPropertyFilter<T> filter) {
    // Only PropertyFilter instances are accepted; any other IPropertyFilter fails this cast.
    PropertyFilter<T> pFilter = (PropertyFilter<T>) filter;
    PropertyValueFilterVisitor<T> visitor = new PropertyValueFilterVisitor<>(source);
    return pFilter.getFilterExpression().acceptVisitor(visitor);
  }
}
