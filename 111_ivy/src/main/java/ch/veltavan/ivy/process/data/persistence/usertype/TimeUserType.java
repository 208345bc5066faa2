/*
 * Converts ivy Time values to and from JDBC TIME values. The constructor passes the value class
 * and SQL type code to AbstractIvyDateUserType, and the overridden methods supply read, write and
 * the uninitialized test.
 */
package ch.veltavan.ivy.process.data.persistence.usertype;

import ch.veltavan.ivy.scripting.objects.Time;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Maps an ivy {@link Time} to a TIME column.
 */
public class TimeUserType extends AbstractIvyDateUserType<Time>
{
  public TimeUserType()
  {
    super(Time.class, Types.TIME);
  }

  @Override
  Time read(ResultSet rs, int position) throws SQLException
  {
    java.sql.Time time = rs.getTime(position);
    // SQL NULL becomes null, not a Time.
    return time == null ? null : new Time(time);
  }

  @Override
  void write(PreparedStatement st, Time value, int index) throws SQLException
  {
    // Dereferences value, so value must not be null.
    st.setTime(index, new java.sql.Time(value.toJavaDate().getTime()));
  }

  @Override
  boolean isUninitialized(Time value)
  {
    // Identity comparison: only the shared constant counts, not an equal copy.
    return value == Time.UNINITIALIZED_TIME;
  }
}
