/*
 * Converts ivy Date values to and from JDBC DATE values. The constructor passes the value class
 * and SQL type code to AbstractIvyDateUserType, and the overridden methods supply read, write and
 * the uninitialized test.
 */
package ch.veltavan.ivy.process.data.persistence.usertype;

import ch.veltavan.ivy.scripting.objects.Date;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Maps an ivy {@link Date} to a DATE column.
 */
public class DateUserType extends AbstractIvyDateUserType<Date>
{
  public DateUserType()
  {
    super(Date.class, Types.DATE);
  }

  @Override
  Date read(ResultSet rs, int position) throws SQLException
  {
    java.sql.Date date = rs.getDate(position);
    // SQL NULL becomes null, not a Date.
    return date == null ? null : new Date(date);
  }

  @Override
  void write(PreparedStatement st, Date value, int index) throws SQLException
  {
    // Dereferences value, so value must not be null.
    st.setDate(index, new java.sql.Date(value.toJavaDate().getTime()));
  }

  @Override
  boolean isUninitialized(Date value)
  {
    // Identity comparison: only the shared constant counts, not an equal copy.
    return value == Date.UNINITIALIZED_DATE;
  }
}
