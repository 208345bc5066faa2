package ch.veltavan.db.jdbc;

import java.math.BigDecimal;
import java.util.Date;

import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * Compares field values the way a database stores them: dates and timestamps by their instant,
 * whatever their class, and decimal numbers by value, whatever their scale. Use
 * {@link SqlHashCodeBuilder} for the matching hash code.
 */
public class SqlEqualsBuilder extends EqualsBuilder {
  @Override
  public SqlEqualsBuilder append(Object lhs, Object rhs) {
    if (!isEquals()) {
      return this;
    }
    if (lhs instanceof Date left && rhs instanceof Date right) {
      super.append(left.getTime(), right.getTime());
      return this;
    }
    if (lhs instanceof BigDecimal left && rhs instanceof BigDecimal right) {
      super.append(left.compareTo(right), 0);
      return this;
    }
    super.append(lhs, rhs);
    return this;
  }

  @Override
  public SqlEqualsBuilder appendSuper(boolean superEquals) {
    super.appendSuper(superEquals);
    return this;
  }
}
