package ch.veltavan.db.jdbc;

import java.math.BigDecimal;
import java.util.Date;

import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Hash code that fits {@link SqlEqualsBuilder}: dates count by their instant and decimal numbers by
 * their value without trailing zeros.
 */
public class SqlHashCodeBuilder extends HashCodeBuilder {
  @Override
  public SqlHashCodeBuilder append(Object object) {
    if (object instanceof Date date) {
      super.append(date.getTime());
    }
    else if (object instanceof BigDecimal decimal) {
      super.append(decimal.signum() == 0 ? BigDecimal.ZERO : decimal.stripTrailingZeros());
    }
    else {
      super.append(object);
    }
    return this;
  }

  @Override
  public SqlHashCodeBuilder appendSuper(int superHashCode) {
    super.appendSuper(superHashCode);
    return this;
  }
}
