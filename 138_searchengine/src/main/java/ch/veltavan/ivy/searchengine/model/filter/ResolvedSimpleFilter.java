package ch.veltavan.ivy.searchengine.model.filter;

import ch.veltavan.ivy.searchengine.model.Field;
import ch.veltavan.ivy.searchengine.model.Type;

import java.util.List;

/**
 * A filter on one field of the model.
 */
public record ResolvedSimpleFilter(Field field, Expression expression) implements Filter {

  @Override
  public List<Field> allFields() {
    return List.of(field);
  }

  /**
   * @return <code>true</code> for a number or date field whose values carry a comparison operator,
   *         e.g. <code>&gt;5 &lt;10</code>
   */
  public boolean isRangeQuery() {
    if (field.type() != Type.NUMBER && field.type() != Type.DATE) {
      return false;
    }
    return expression.values().stream().anyMatch(Expression.ComparisonOperator::startsWithOperator);
  }

  /**
   * @return <code>true</code> if the field is in a nested document
   */
  public boolean isNestedQuery() {
    return field.nestedField();
  }
}
