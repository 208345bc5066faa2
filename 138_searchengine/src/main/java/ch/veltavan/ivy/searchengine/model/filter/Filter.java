package ch.veltavan.ivy.searchengine.model.filter;

import ch.veltavan.ivy.searchengine.model.Field;

import java.util.List;

/**
 * A filter of a search engine query. Filters are immutable; operations that change a filter return
 * a new one.
 */
public interface Filter {

  /**
   * @return the fields of all resolved simple filters in this filter
   */
  List<Field> allFields();

  static AndFilter and(Filter... operators) {
    return new AndFilter(List.of(operators));
  }

  static OrFilter or(Filter... operators) {
    return new OrFilter(List.of(operators));
  }

  static NestedFilter nested(String path, Filter filter) {
    return new NestedFilter(path, filter);
  }

  /**
   * @param fieldName name of the field in the model
   * @param expression the expression, e.g. <code>DONE DESTROYED</code> or <code>&gt;5 &lt;10</code>
   * @return a filter that still has to be resolved against a model
   */
  static SimpleFilter simple(String fieldName, String expression) {
    return new SimpleFilter(fieldName, expression);
  }

  static ResolvedSimpleFilter resolvedSimple(Field field, Expression expression) {
    return new ResolvedSimpleFilter(field, expression);
  }

  static Expression expression(String expression) {
    return new Expression(expression);
  }
}
