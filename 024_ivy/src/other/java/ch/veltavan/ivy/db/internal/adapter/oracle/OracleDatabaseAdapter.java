/*
 * Adapts the generic JDBC database layer to Oracle by renaming and remapping Oracle type names and
 * codes and by reading Oracle-only column kinds. convertTypeName and convertType turn driver
 * metadata into the names and type codes that initializeTypes registers. readValue and
 * readOtherValue then use those codes and names to choose a reader. Interval values are read as
 * strings from the unwrapped Oracle result set, parsed with the two static patterns and returned
 * as Duration. BFILE, LONG and LONG RAW data is streamed fully into memory and returned as Binary
 * or String.
 */
package ch.veltavan.ivy.db.internal.adapter.oracle;

import ch.veltavan.db.jdbc.DatabaseProduct;
import ch.veltavan.db.jdbc.SQLWrapperException;
import ch.veltavan.ivy.db.ITypeInfo;
import ch.veltavan.ivy.db.internal.adapter.DefaultDatabaseAdapter;
import ch.veltavan.ivy.scripting.objects.Binary;
import ch.veltavan.ivy.scripting.objects.Duration;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.jdbc.LargeObjectAccessMode;
import oracle.jdbc.OracleBfile;
import oracle.jdbc.OracleResultSet;
import oracle.jdbc.OracleTypes;
import oracle.sql.BFILE;

import org.apache.commons.io.IOUtils;

/**
 * Oracle specific database adapter.
 * Maps oracle specific type names and types to generic ones and reads
 * oracle specific values (LONG, LONG RAW, BFILE, INTERVALDS, INTERVALYM).
*/
public class OracleDatabaseAdapter extends DefaultDatabaseAdapter
{
  /**
   * Matches year-to-month text such as "2-3": group 1 holds the years ("2") and the optional group
   * 2 holds the months ("3").
   */
  private static Pattern INTERVALYM = Pattern.compile("(\\d*)(?:-(\\d+))?");
  /**
   * Matches day-to-second text such as "1 2:3:4.5": days "1", hours "2", minutes "3", seconds "4"
   * and fraction "5". The time part and the seconds part are both optional.
   */
  private static Pattern INTERVALDS = Pattern.compile("(\\d*)(?:\\s(\\d+):(\\d+)(?::(\\d+)(?:\\.(\\d+))?)?)?");

  /**
  * Open a new oracle adapter instance.
  */
  public OracleDatabaseAdapter()
  {
    super(DatabaseProduct.ORACLE);
  }

  /**
   * Excludes the types which are not supported by the oracle adapter.
   */
  @Override
  protected boolean isTypeSupported(int type, String typeName)
  {
    // Returning false excludes a type; every type not listed here stays supported.
    switch (type)
    {
    case OracleTypes.INTERVALDS:
    case OracleTypes.INTERVALYM:
    case Types.BIT:
    case Types.TINYINT:
    case Types.BIGINT:
    case Types.LONGVARBINARY:
    case Types.VARBINARY:
    case Types.INTEGER:
    case Types.SMALLINT:
    case Types.DATE:
    case Types.TIME:
    case Types.STRUCT:
    case Types.ARRAY:
    case Types.BLOB:
    case Types.REF:
      return false;

    default:
      return true;
    }
  }

  /**
   * Replaces the names ( INTERVAL DAY TO SECOND to INTERVALDS and INTERVAL YEAR TO MONTH to INTERVALYM.
   */
  @Override
  public String convertTypeName(int typeId, String typeName)
  {
    // Cuts off precision suffixes before matching, so "INTERVAL DAY(2) TO SECOND(6)" becomes
    // "INTERVAL DAY" and "NUMBER(10,2)" reaches the superclass as "NUMBER".
    int index = typeName.indexOf('(');
    if (index >= 0)
    {
      typeName = typeName.substring(0, index);
    }

    // The checks ignore case and look only at the prefix, so any "INTERVAL YEAR ... TO MONTH"
    // spelling maps to the short name that readOtherValue later tests for.
    if (typeName.toUpperCase().startsWith("INTERVAL YEAR"))
    {
      return "INTERVALYM";
    }
    if (typeName.toUpperCase().startsWith("INTERVAL DAY"))
    {
      return "INTERVALDS";
    }
    return super.convertTypeName(typeId, typeName);
  }

  /**
   * Each case remaps only when the type name confirms the code; an unmatched name breaks out to
   * the superclass mapping.
   */
  @Override
  public int convertType(int type, String typeName)
  {
    switch (type)
    {
    case OracleTypes.INTERVALDS:
      // Accepts both the short name from convertTypeName and the raw driver name, so the result is
      // the same whichever form arrives.
      if (typeName.equalsIgnoreCase("INTERVALDS") || typeName.toUpperCase().startsWith("INTERVAL DAY"))
      {
        return Types.OTHER;
      }
      break;

    case OracleTypes.INTERVALYM:
      if (typeName.equalsIgnoreCase("INTERVALYM") || typeName.toUpperCase().startsWith("INTERVAL YEAR"))
      {
        return Types.OTHER;
      }
      break;

    case Types.NCHAR:
      if (typeName.equalsIgnoreCase("NCHAR"))
      {
        return Types.CHAR;
      }
      break;

    case OracleTypes.BFILE:
      if (typeName.equalsIgnoreCase("BFILE"))
      {
        return Types.OTHER;
      }
      break;

    case Types.NVARCHAR:
      if (typeName.equalsIgnoreCase("NVARCHAR2"))
      {
        return Types.VARCHAR;
      }
      break;

    case Types.NUMERIC:
      if (typeName.equalsIgnoreCase("NUMBER"))
      {
        return Types.DECIMAL;
      }
      break;

    case Types.DATE:
      // DATE becomes TIMESTAMP whatever its name, since an Oracle DATE also carries a time of day.
      return Types.TIMESTAMP;

    // Covers drivers that report the national character types as OTHER and maps them like their
    // NCHAR, NVARCHAR and NCLOB codes.
    case Types.OTHER:
      if (typeName.equalsIgnoreCase("NCHAR"))
      {
        return Types.CHAR;
      }
      if (typeName.equalsIgnoreCase("NVARCHAR2"))
      {
        return Types.VARCHAR;
      }
      if (typeName.equalsIgnoreCase("NCLOB"))
      {
        return Types.CLOB;
      }
      break;

    case Types.NCLOB:
      if (typeName.equalsIgnoreCase("NCLOB"))
      {
        return Types.CLOB;
      }
      break;

    default:
      break;
    }

    return super.convertType(type, typeName);
  }

  /** Intializes required types for all oracle databases.
   * Setup default oracle specific types:
   * <li>  NCHAR
   * <li>  NVARCHAR2
   * <li>  NCLOB
   * <li>  BFILE
   * <li>  NUMBER
   */
  @Override
  protected void initializeTypes() throws SQLException
  {
    // Must run first so that the base types CHAR, VARCHAR2, CLOB, BLOB and NUMBER already exist to
    // copy from.
    super.initializeTypes();

    // Each missing name is added under the code convertType maps it to, copying the searchable
    // flag of its base type. The asserts only fire when assertions are enabled.
    if (!hasType(Types.CHAR, "NCHAR"))
    { // use char like for non n types
      ITypeInfo result = getType(Types.CHAR, "CHAR");
      assert(result != null) : "CHAR is not defined";
      addType(Types.CHAR, "NCHAR", result.getSearchable());
    }
    if (!hasType(Types.VARCHAR, "NVARCHAR2"))
    { // use char like for non n types
      ITypeInfo result = getType(Types.VARCHAR, "VARCHAR2");
      assert(result != null) : "VARCHAR2 is not defined";
      addType(Types.VARCHAR, "NVARCHAR2", result.getSearchable());
    }
    if (!hasType(Types.CLOB, "NCLOB"))
    { // use char like for non n types
      ITypeInfo result = getType(Types.CLOB, "CLOB");
      assert(result != null) : "CLOB is not defined";
      addType(Types.CLOB, "NCLOB", result.getSearchable());
    }
    // BFILE is registered under OTHER, which routes its values through readOtherValue, but it
    // borrows BLOB's searchable flag.
    if (!hasType(Types.OTHER, "BFILE"))
    {
      ITypeInfo result = getType(Types.BLOB, "BLOB");
      assert(result != null) : "BLOB is not defined";
      addType(Types.OTHER, "BFILE", result.getSearchable());
    }
    // Pairs with convertType mapping NUMERIC "NUMBER" to DECIMAL, so a type entry exists under the
    // converted code.
    if (!hasType(Types.DECIMAL, "NUMBER"))
    {
      ITypeInfo dfResult = getType(Types.NUMERIC, "NUMBER");
      assert(dfResult != null) : "NUMBER is not defined";
      addType(Types.DECIMAL, "NUMBER", dfResult.getSearchable());
    }
  }

  @Override
  public String getSchemaPattern() throws SQLException
  {
    // Returns the connected user name, which in Oracle also names that user's own schema.
    return getDatabaseMetaData().getUserName();
  }

  /**
   * Load lob data.
   * Reads LONG and LONG RAW columns manually.
   */
  @Override
  public Object readValue(ResultSet resultSet, int column, ITypeInfo type)
          throws SQLException
  {
    // LONG and LONG RAW are checked before the superclass; all other types go to the generic
    // reader.
    if (type.getType() == Types.LONGVARCHAR)
    {
      return readOracleLongValue(resultSet, column);
    }
    if (type.getType() == Types.LONGVARBINARY)
    {
      return readOracleLongRawValue(resultSet, column);
    }
    return super.readValue(resultSet, column, type);
  }

  @Override
  protected Object readOtherValue(ResultSet resultSet, int column,
          ITypeInfo type) throws SQLException
  {
    // Dispatches by type name rather than code, because all three kinds share Types.OTHER after
    // convertType.
    if (type.getName().equalsIgnoreCase("INTERVALYM"))
    {
      return readIntervalYearToMonthValue(resultSet, column);
    }
    if (type.getName().equalsIgnoreCase("INTERVALDS"))
    {
      return readIntervalDayToSecondValue(resultSet, column);
    }
    if (type.getName().equalsIgnoreCase("BFILE"))
    {
      return readBFileValue(resultSet, column);
    }
    return super.readOtherValue(resultSet, column, type);
  }

  /**
   * Returns null for a SQL NULL column. Otherwise the whole file content is loaded into memory as
   * a Binary.
   */
  private Object readBFileValue(ResultSet resultSet, int column)
          throws SQLException
  {
    OracleResultSet oracleResultSet = getOracleResultSet(resultSet);
    BFILE data = oracleResultSet.getBfile(column);
    if (data == null)
    {
      return null;
    }
    OracleBfile oracleBFile = (OracleBfile) data;
    // The file must be opened before its stream is read. The outer finally closes it again even
    // when the stream is null or reading fails.
    oracleBFile.open(LargeObjectAccessMode.MODE_READONLY);
    try
    {
      InputStream in = oracleBFile.getBinaryStream();
      if (in == null)
      {
        return null;
      }
      try
      {
        return new Binary(IOUtils.toByteArray(in));
      }
      catch (IOException ex)
      {
        // Reading throws IOException, which is wrapped so that callers only deal with
        // SQLException.
        throw new SQLWrapperException(ex);
      }
      finally
      {
        IOUtils.closeQuietly(in);
      }
    }
    finally
    {
      oracleBFile.close();
    }
  }

  /**
   * Parses the value from its string representation.
   */
  private Object readIntervalDayToSecondValue(ResultSet resultSet, int column)
          throws SQLException
  {
    int days = 0;
    int hours = 0;
    int minutes = 0;
    int seconds = 0;

    OracleResultSet oracleResultSet = getOracleResultSet(resultSet);
    // Tracing the pattern, the text "1 2:3:4.5" gives days 1, hours 2, minutes 3 and seconds 4.
    Object interval = oracleResultSet.getINTERVALDS(column);
    if (interval == null)
    {
      return null;
    }
    String intervalAsString = interval.toString();
    Matcher m = INTERVALDS.matcher(intervalAsString);
    if (m.matches())
    {
      if (m.group(1).length() > 0)
      {
        days = Integer.parseInt(m.group(1));
      }
      if (m.group(2).length() > 0)
      {
        hours = Integer.parseInt(m.group(2));
      }
      if (m.group(3).length() > 0)
      {
        minutes = Integer.parseInt(m.group(3));
      }
      if (m.group(4).length() > 0)
      {
        seconds = Integer.parseInt(m.group(4));
      }
    }
    else
    {
      // Text that does not fit the pattern fails the read rather than returning a zero duration.
      throw new SQLException("Cannot parse oracle interval day to second '"
              + intervalAsString + "'");
    }
    // The leading two zeros are the year and month fields, which a day-to-second interval does not
    // use.
    return new Duration(0, 0, days, hours, minutes, seconds);
  }

  /**
   * Parses the value from its string representation.
   */
  private Object readIntervalYearToMonthValue(ResultSet resultSet, int column)
          throws SQLException
  {
    int years;
    int months = 0;
    OracleResultSet oracleResultSet = getOracleResultSet(resultSet);
    Object interval = oracleResultSet.getINTERVALYM(column);
    if (interval == null)
    {
      return null;
    }
    String intervalAsString = interval.toString();
    Matcher m = INTERVALYM.matcher(intervalAsString);
    if (m.matches())
    {
      // For "2-3" this gives years 2 and months 3.
      years = Integer.parseInt(m.group(1));
      if (m.group(2).length() > 0)
      {
        months = Integer.parseInt(m.group(2));
      }
    }
    else
    {
      throw new SQLException("Cannot parse oracle interval year to month '"
              + intervalAsString + "'");
    }
    // Only years and months are set; the day and time fields stay zero.
    return new Duration(years, months, 0, 0, 0, 0);
  }

  /**
   * Reads a LONG column through its character stream into one String, or returns null for SQL
   * NULL. Read failures become an SQLException with the IOException as cause.
   */
  private Object readOracleLongValue(ResultSet resultSet, int column)
          throws SQLException
  {
    try
    {
      Reader in = resultSet.getCharacterStream(column);
      if (in == null)
      {
        return null;
      }
      try
      {
        return IOUtils.toString(in);
      }
      finally
      {
        IOUtils.closeQuietly(in);
      }
    }
    catch (IOException ex)
    {
      SQLException sqlEx = new SQLException("Could not read oracle long data");
      sqlEx.initCause(ex);
      throw sqlEx;
    }
  }

  /**
   * Same flow as readOracleLongValue, but for LONG RAW it reads the binary stream into a Binary.
   */
  private Object readOracleLongRawValue(ResultSet resultSet, int column)
          throws SQLException
  {
    try
    {
      InputStream in = resultSet.getBinaryStream(column);
      if (in == null)
      {
        return null;
      }
      try
      {
        return new Binary(IOUtils.toByteArray(in));
      }
      finally
      {
        IOUtils.closeQuietly(in);
      }
    }
    catch (IOException ex)
    {
      SQLException sqlEx = new SQLException("Could not read oracle long raw data");
      sqlEx.initCause(ex);
      throw sqlEx;
    }
  }

  private OracleResultSet getOracleResultSet(ResultSet resultSet)
          throws SQLException
  {
    // Uses the standard JDBC unwrap, which throws SQLException when the result set does not wrap
    // an Oracle result set.
    return resultSet.unwrap(OracleResultSet.class);
  }
}
