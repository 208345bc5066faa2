/*
 * Converts ivy DateTime values to and from JDBC TIMESTAMP values. The constructor hands the value
 * class and SQL type code to AbstractIvyDateUserType, and the three overridden methods supply the
 * conversions.
 */
package ch.veltavan.ivy.process.data.persistence.usertype;

import ch.veltavan.ivy.scripting.objects.DateTime;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * Maps an ivy {@link DateTime} to a TIMESTAMP column.
 */
public class DateTimeUserType extends AbstractIvyDateUserType<DateTime>
{
  public DateTimeUserType()
  {
    super(DateTime.class, Types.TIMESTAMP);
  }

  @Override
  DateTime read(ResultSet rs, int position) throws SQLException
  {
    Timestamp timestamp = rs.getTimestamp(position);
    // SQL NULL becomes null, not a DateTime.
    return timestamp == null ? null : new DateTime(timestamp);
  }

  @Override
  void write(PreparedStatement st, DateTime value, int index) throws SQLException
  {
    // Goes through epoch milliseconds of the java.util.Date, and dereferences value, so value must
    // not be null.
    st.setTimestamp(index, new Timestamp(value.toJavaDate().getTime()));
  }

  @Override
  boolean isUninitialized(DateTime value)
  {
    // Identity comparison: only the shared constant counts as uninitialized, not an equal copy.
    return value == DateTime.UNINITIALIZED_DATE_TIME;
  }
}
