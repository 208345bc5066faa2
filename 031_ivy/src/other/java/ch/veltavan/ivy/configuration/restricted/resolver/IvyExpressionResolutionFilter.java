/*
 * Filter that resolves a property's value through an IvyExpressionEvaluator, keeping the
 * property's key and source. ExpressionMarker tests whether a string holds a ${...} expression.
 */
package ch.veltavan.ivy.configuration.restricted.resolver;

import ch.veltavan.ivy.configuration.internal.PropertyValue;
import ch.veltavan.ivy.configuration.internal.filter.FilterContext;
import ch.veltavan.ivy.configuration.internal.filter.PropertyFilter;

import javax.annotation.Priority;

@Priority(1000)
public class IvyExpressionResolutionFilter implements PropertyFilter {

  @Override
  public PropertyValue filterProperty(PropertyValue filterable, FilterContext context) {
    var newVal = evaluator().evaluateExpression(filterable.key(), filterable.value(), false);
    // A null evaluation drops the property, because PropertyFiltering treats null as removal.
    if (newVal != null) {
      return PropertyValue.of(filterable.key(), newVal, filterable.source());
    }
    return null;
  }

  /**
   * Creates a new evaluator on each call; subclasses can override this to supply another one.
   */
  protected IvyExpressionEvaluator evaluator() {
    return new IvyExpressionEvaluator();
  }
  public interface ExpressionMarker  {
    String START = "${";
    String END = "}";

    /**
     * "${a}" gives true, while "${a" (no closing brace) and null give false.
     */
    static boolean isPresent(String value) {
      if (value == null) {
        return false;
      }
      var start = value.indexOf(START);
      if (start < 0) {
        return false;
      }
      // Takes the first "}" after START: "a}${b}" has END at 5 after START at 2, so it reports true.
      var end = value.indexOf(END, start);
      if (end > start) {
        return true;
      }
      return false;
    }
  }

}
