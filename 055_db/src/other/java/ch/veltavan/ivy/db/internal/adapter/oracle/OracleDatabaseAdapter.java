/*
 * Adapts the generic database adapter to Oracle. Type metadata is normalized so that
 * national-character, NUMBER, DATE, BFILE and interval columns map onto standard JDBC codes, and
 * value reading special-cases LONGVARCHAR, LONGVARBINARY, BFILE and interval columns.
 * convertTypeName and convertType give the interval types the short names INTERVALYM and
 * INTERVALDS with code OTHER, and readOtherValue dispatches on exactly those names, so the three
 * must stay in step. initializeTypes adds type entries under the converted codes. The
 * Oracle-specific reads unwrap the result set to the Oracle driver's type to use its getters.
 */
package ch.veltavan.ivy.db.internal.adapter.oracle;

import ch.veltavan.db.jdbc.DatabaseProduct;
import ch.veltavan.db.jdbc.SQLWrapperException;
import ch.veltavan.ivy.db.adapter.ITypeInfo;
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
import oracle.sql.BFILE;

import org.apache.commons.io.IOUtils;

public class OracleDatabaseAdapter extends DefaultDatabaseAdapter
{
  /**
   * Group 1 holds the years and the optional group 2 the months after a dash, e.g. "1-11" gives
   * groups "1" and "11".
   */
  private static Pattern INTERVALYM = Pattern.compile("(\\d*)(?:-(\\d+))?");
  /**
   * Groups are days, then after whitespace hours:minutes, optional :seconds and optional
   * .fraction, e.g. "2 10:30:15.5" gives "2", "10", "30", "15", "5".
   */
  private static Pattern INTERVALDS = Pattern.compile("(\\d*)(?:\\s(\\d+):(\\d+)(?::(\\d+)(?:\\.(\\d+))?)?)?");

  public OracleDatabaseAdapter()
  {
    super(DatabaseProduct.ORACLE);
  }

  /**
   * Reports false for the listed standard codes and for the two Oracle interval codes -104 and
   * -103; every other code counts as supported.
   */
  @Override
  protected boolean isTypeSupported(int dataType, String typeName)
  {
    switch(dataType)
    {
      case Types.BIT :
      case Types.TINYINT :
      case Types.BIGINT :
      case Types.LONGVARBINARY :
      case Types.VARBINARY :
      case Types.INTEGER :
      case Types.SMALLINT :
      case Types.DATE :
      case Types.TIME :
      case Types.STRUCT :
      case Types.ARRAY :
      case Types.BLOB :
      case Types.REF :
        return false;

      case -104 : // oracle INTERVALDS
      case -103 : // oracle INTERVALYM
        return false;

      default :
        return true;
    }
  }

  /**
   * Cuts the name at the first '(' before matching, case-insensitively, so "INTERVAL DAY(2) TO
   * SECOND(6)" becomes "INTERVAL DAY" and then "INTERVALDS"; other names reach the superclass with
   * the precision already removed.
   */
  @Override
  public String convertTypeName(int dataType, String dataTypeName)
  {
    // strip precision, e.g. INTERVAL DAY(2) TO SECOND(6)
    int len = dataTypeName.indexOf('(');
    if(len >= 0)
    {
      dataTypeName = dataTypeName.substring(0, len);
    }
    if(dataTypeName.toUpperCase().startsWith("INTERVAL YEAR"))
    {
      return "INTERVALYM";
    }
    else if(dataTypeName.toUpperCase().startsWith("INTERVAL DAY"))
    {
      return "INTERVALDS";
    }

    return super.convertTypeName(dataType, dataTypeName);
  }

  /**
   * Each case returns a standard code only when the name also matches; otherwise it breaks and the
   * superclass decides. For example (-104, "INTERVALDS") gives OTHER, (NUMERIC, "NUMBER") gives
   * DECIMAL and (NVARCHAR, "NVARCHAR2") gives VARCHAR.
   */
  @Override
  public int convertType(int dataType, String dataTypeName)
  {
    switch(dataType)
    {
      case -104 : // oracle INTERVALDS
      {
        // Accepts both the short name from convertTypeName and the unconverted "INTERVAL DAY..."
        // form.
        if(dataTypeName.equalsIgnoreCase("INTERVALDS")
                || dataTypeName.toUpperCase().startsWith("INTERVAL DAY"))
        {
          return Types.OTHER;
        }
        break;
      }
      case -103 : // oracle INTERVALYM
      {
        if(dataTypeName.equalsIgnoreCase("INTERVALYM")
                || dataTypeName.toUpperCase().startsWith("INTERVAL YEAR"))
        {
          return Types.OTHER;
        }
        break;
      }

      // Every DATE column is reported as TIMESTAMP, whatever its name.
      case Types.DATE :
      {
        return Types.TIMESTAMP;
      }
      case -13 : // oracle BFILE
      {
        if(dataTypeName.equalsIgnoreCase("BFILE"))
        {
          return Types.OTHER;
        }
        break;
      }

      case Types.NUMERIC :
      {
        if(dataTypeName.equalsIgnoreCase("NUMBER"))
        {
          return Types.DECIMAL;
        }
        break;
      }

      case Types.NCHAR :
      {
        if(dataTypeName.equalsIgnoreCase("NCHAR"))
        {
          return Types.CHAR;
        }
        break;
      }
      case Types.NVARCHAR :
      {
        if(dataTypeName.equalsIgnoreCase("NVARCHAR2"))
        {
          return Types.VARCHAR;
        }
        break;
      }
      // National type names that arrive with code OTHER get the same target codes as in their
      // dedicated cases.
      case Types.OTHER :
      {
        if(dataTypeName.equalsIgnoreCase("NCHAR"))
        {
          return Types.CHAR;
        }
        if(dataTypeName.equalsIgnoreCase("NVARCHAR2"))
        {
          return Types.VARCHAR;
        }
        if(dataTypeName.equalsIgnoreCase("NCLOB"))
        {
          return Types.CLOB;
        }
        break;
      }
      case Types.NCLOB :
      {
        if(dataTypeName.equalsIgnoreCase("NCLOB"))
        {
          return Types.CLOB;
        }
        break;
      }
      default :
        break;
    }
    return super.convertType(dataType, dataTypeName);
  }

  /**
   * Runs after the superclass has filled the type table, and adds an entry under each converted
   * code that convertType produces, copying the searchable flag of a base entry. Each addition is
   * skipped when the entry already exists, so no duplicates are added.
   */
  @Override
  protected void initializeTypes() throws SQLException
  {
    super.initializeTypes();

    // merge unicode with standard types
    if(!hasType(Types.CHAR, "NCHAR"))
    {
      ITypeInfo type = getType(Types.CHAR, "CHAR");
      addType(Types.CHAR, "NCHAR", type.getSearchable());
    }
    if(!hasType(Types.VARCHAR, "NVARCHAR2"))
    {
      ITypeInfo type = getType(Types.VARCHAR, "VARCHAR2");
      addType(Types.VARCHAR, "NVARCHAR2", type.getSearchable());
    }
    if(!hasType(Types.CLOB, "NCLOB"))
    {
      ITypeInfo type = getType(Types.CLOB, "CLOB");
      addType(Types.CLOB, "NCLOB", type.getSearchable());
    }
    if(!hasType(Types.OTHER, "BFILE"))
    {
      // The BFILE entry is filed under OTHER but borrows its searchable flag from the BLOB entry.
      ITypeInfo type = getType(Types.BLOB, "BLOB");
      addType(Types.OTHER, "BFILE", type.getSearchable());
    }
    if(!hasType(Types.DECIMAL, "NUMBER"))
    {
      ITypeInfo type = getType(Types.NUMERIC, "NUMBER");
      addType(Types.DECIMAL, "NUMBER", type.getSearchable());
    }
  }

  @Override
  public String getSchemaPattern() throws SQLException
  {
    // The schema pattern is the user name reported by the connection's metadata.
    return getDatabaseMetaData().getUserName();
  }

  /**
   * Dispatch uses the column's type code: LONGVARCHAR is read whole into a String, LONGVARBINARY
   * into a Binary, all others go to the superclass.
   */
  @Override
  public Object readValue(ResultSet resultSet, int dataColumnIdx, ITypeInfo columnType)
          throws SQLException
  {
    if(columnType.getType() == Types.LONGVARCHAR)
    {
      return readOracleLongValue(resultSet, dataColumnIdx);
    }
    else if(columnType.getType() == Types.LONGVARBINARY)
    {
      return readOracleLongRawValue(resultSet, dataColumnIdx);
    }
    return super.readValue(resultSet, dataColumnIdx, columnType);
  }

  /**
   * Matches case-insensitively on the names set by convertTypeName and initializeTypes; any other
   * name falls through to the superclass.
   */
  @Override
  protected Object readOtherValue(ResultSet resultSet, int dataColumnIdx, ITypeInfo columnType)
          throws SQLException
  {

    if(columnType.getName().equalsIgnoreCase("INTERVALYM"))
    {
      return readIntervalYearToMonthValue(resultSet, dataColumnIdx);
    }
    else if(columnType.getName().equalsIgnoreCase("INTERVALDS"))
    {
      return readIntervalDayToSecondValue(resultSet, dataColumnIdx);
    }
    else if(columnType.getName().equalsIgnoreCase("BFILE"))
    {
      return readBFileValue(resultSet, dataColumnIdx);
    }

    return super.readOtherValue(resultSet, dataColumnIdx, columnType);
  }

  /**
   * A null column gives null. The BFILE is opened read-only, its whole content copied into a
   * Binary, and closed in the finally block even when reading fails; an IOException is wrapped in
   * SQLWrapperException.
   */
  private static Object readBFileValue(ResultSet resultSet, int dataColumnIdx)
          throws SQLException
  {
    BFILE bfile = getOracleResultSet(resultSet).getBfile(dataColumnIdx);
    if(bfile == null)
    {
      return null;
    }

    ((OracleBfile)bfile).open(LargeObjectAccessMode.MODE_READONLY);
    // The try-with-resources closes the stream before the finally block closes the BFILE.
    try(InputStream is = ((OracleBfile)bfile).getBinaryStream())
    {
      if(is == null)
      {
        return null;
      }
      return new Binary(IOUtils.toByteArray(is));
    }
    catch(IOException ex)
    {
      throw new SQLWrapperException(ex);
    }
    finally
    {
      ((OracleBfile)bfile).close();
    }
  }

  /**
   * Parses the driver's string form of the interval. Day, hour, minute and second fill a Duration
   * with years and months zero, so "2 10:30:15.5" gives Duration(0,0,2,10,30,15). Group 5 is not
   * read.
   */
  private static Object readIntervalDayToSecondValue(ResultSet resultSet, int dataColumnIdx)
          throws SQLException
  {
    Object interval = getOracleResultSet(resultSet).getINTERVALDS(dataColumnIdx);
    if(interval == null)
    {
      return null;
    }
    String intervalStr = interval.toString();
    Matcher m = INTERVALDS.matcher(intervalStr);
    // The whole string must match, otherwise an SQLException carries the unparsed text.
    if(!m.matches())
    {
      throw new SQLException("Cannot parse oracle interval day to second '" + intervalStr + "'");
    }

    int day = 0;
    // Empty groups leave the field at zero.
    if(m.group(1).length() > 0)
    {
      day = Integer.parseInt(m.group(1));
    }
    int hour = 0;
    if(m.group(2).length() > 0)
    {
      hour = Integer.parseInt(m.group(2));
    }
    int min = 0;
    if(m.group(3).length() > 0)
    {
      min = Integer.parseInt(m.group(3));
    }
    int sec = 0;
    if(m.group(4).length() > 0)
    {
      sec = Integer.parseInt(m.group(4));
    }

    return new Duration(0,0,day,hour,min, sec);
  }

  /**
   * Parses the driver's string form: group 1 gives years, group 2 months (zero when empty), so
   * "1-11" gives Duration(1,11,0,0,0,0).
   */
  private static Object readIntervalYearToMonthValue(ResultSet resultSet, int dataColumnIdx)
          throws SQLException
  {
    Object interval = getOracleResultSet(resultSet).getINTERVALYM(dataColumnIdx);
    if(interval == null)
    {
      return null;
    }
    String intervalStr = interval.toString();
    Matcher m = INTERVALYM.matcher(intervalStr);
    if(!m.matches())
    {
      throw new SQLException("Cannot parse oracle interval year to month '" + intervalStr + "'");
    }

    int year = Integer.parseInt(m.group(1));
    int month = 0;
    if(m.group(2).length() > 0)
    {
      month = Integer.parseInt(m.group(2));
    }

    return new Duration(year,month,0,0,0,0);
  }

  /**
   * Reads the character stream to its end into a String; a null reader gives null. The try closes
   * the reader, and an IOException is rethrown as SQLException with the original as cause.
   */
  private static Object readOracleLongValue(ResultSet resultSet, int dataColumnIdx)
          throws SQLException
  {
    try(Reader reader = resultSet.getCharacterStream(dataColumnIdx))
    {
      if(reader == null)
      {
        return null;
      }
      return IOUtils.toString(reader);
    }
    catch(IOException ex)
    {
      SQLException sqlex = new SQLException("Could not read oracle long data");
      sqlex.initCause(ex);
      throw sqlex;
    }
  }

  /**
   * Byte counterpart of readOracleLongValue: the stream is read fully into a Binary, null gives
   * null and an IOException becomes an SQLException with the original as cause.
   */
  private static Object readOracleLongRawValue(ResultSet resultSet, int dataColumnIdx)
          throws SQLException
  {
    try(InputStream is = resultSet.getBinaryStream(dataColumnIdx))
    {
      if(is == null)
      {
        return null;
      }
      return new Binary(IOUtils.toByteArray(is));
    }
    catch(IOException ex)
    {
      SQLException sqlex = new SQLException("Could not read oracle long raw data");
      sqlex.initCause(ex);
      throw sqlex;
    }
  }

  private static OracleResultSet getOracleResultSet(ResultSet resultSet) throws SQLException
  {
    // Per JDBC, unwrap throws SQLException when the result set does not wrap an OracleResultSet.
    return resultSet.unwrap(OracleResultSet.class);
  }

}
