/*
 * Adapts the default JDBC adapter to Oracle. convertType and convertTypeName fold
 * national-character, NUMBER, DATE, BFILE and interval columns onto common codes and names, and
 * initializeTypes registers those names so that converted columns find an entry. When reading,
 * readValue handles LONG and LONG RAW columns itself through streams. The readOtherValue hook
 * picks out interval and BFILE columns by their converted name and unwraps the driver's result set
 * for its own getters. Interval values are parsed from the driver's text form into Duration
 * objects using the two patterns.
 */
package ch.veltavan.ivy.db.adapter.impl.oracle;

import ch.veltavan.db.jdbc.SQLWrapperException;
import ch.veltavan.db.jdbc.WellKnownDatabaseProduct;
import ch.veltavan.ivy.db.adapter.DbType;
import ch.veltavan.ivy.db.adapter.impl.DefaultDatabaseAdapter;
import ch.veltavan.ivy.scripting.objects.Binary;
import ch.veltavan.ivy.scripting.objects.Duration;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.jdbc.LargeObjectAccessMode;
import oracle.jdbc.OracleBfile;
import oracle.jdbc.OracleResultSet;
import oracle.sql.BFILE;

@SuppressWarnings("restriction")
public class OracleDatabaseAdapter extends DefaultDatabaseAdapter
{
  /**
   * Group 1 is the years and group 2 the months after a hyphen, so "1-6" gives 1 and 6.
   */
  private static Pattern YEAR_TO_MONTH_INTERVALS = Pattern.compile("(\\d*)(?:-(\\d+))?");
  /**
   * Days, then optional hours:minutes, optional seconds and an optional fraction in group 5, which
   * is never read; "3 4:05:06.7" gives 3 days, 4 h, 5 min, 6 s.
   */
  private static Pattern SECOND_INTERVALS = Pattern.compile("(\\d*)(?:\\s(\\d+):(\\d+)(?::(\\d+)(?:\\.(\\d+))?)?)?");

  public OracleDatabaseAdapter()
  {
    super(WellKnownDatabaseProduct.ORACLE);
  }

  @Override
  protected boolean isTypeSupported(int type, String name)
  {
    // Returning false excludes these codes; every other code is accepted without consulting the
    // base class. The two negative codes are the vendor interval codes named in the comments.
    switch(type)
    {
      case -104: // Oracle INTERVALDS
      case -103: // Oracle INTERVALYM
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
    }
    return true;
  }
  
  /**
   * @return the columns type name as any value from {@link #getTypeNames()}
   */
  @Override
  public String convertTypeName(int typeId, String typeName)
  {
    // Only the part before the first parenthesis is kept; "INTERVAL DAY (2) TO SECOND (6)" becomes
    // "INTERVAL DAY " and then maps to "INTERVALDS".
    int idx = typeName.indexOf('(');
    if (idx >= 0)
    {
      // strip precision, e.g. 'INTERVAL DAY (2) TO SECOND (6)'
      typeName = typeName.substring(0, idx);
    }

    if (typeName.toUpperCase().startsWith("INTERVAL YEAR"))
    {
      return "INTERVALYM";
    }
    if (typeName.toUpperCase().startsWith("INTERVAL DAY"))
    {
      return "INTERVALDS";
    }
    // Any other name goes to the base class with its parenthesised part already removed.
    return super.convertTypeName(typeId, typeName);
  }

  /**
   * @return see {@link Types} for a list of jdbc types
   */
  @Override
  public int convertType(int jdbcType, String typeName)
  {
    // Each case maps only when the name also matches; otherwise it breaks and the base conversion
    // decides.
    switch(jdbcType)
    {
      case Types.NCHAR:
        if ("NCHAR".equalsIgnoreCase(typeName))
        {
          return Types.CHAR;
        }
        break;
      case Types.NVARCHAR:
        if ("NVARCHAR2".equalsIgnoreCase(typeName))
        {
          return Types.VARCHAR;
        }
        break;
      case Types.NCLOB:
        if ("NCLOB".equalsIgnoreCase(typeName))
        {
          return Types.CLOB;
        }
        break;
      // The same national-character mappings are applied when the column arrives with the generic
      // OTHER code.
      case Types.OTHER:
        if ("NCHAR".equalsIgnoreCase(typeName))
        {
          return Types.CHAR;
        }
        if ("NVARCHAR2".equalsIgnoreCase(typeName))
        {
          return Types.VARCHAR;
        }
        if ("NCLOB".equalsIgnoreCase(typeName))
        {
          return Types.CLOB;
        }
        break;
      // BFILE becomes OTHER so its values are read through readOtherValue.
      case -13: // Oracle BFILE
        if ("BFILE".equalsIgnoreCase(typeName))
        {
          return Types.OTHER;       
        }
        break;
      // Both the converted name and the raw metadata name are accepted, so the check holds before
      // or after convertTypeName.
      case -104: // Oracle INTERVALDS
        if ("INTERVALDS".equalsIgnoreCase(typeName) || typeName.toUpperCase().startsWith("INTERVAL DAY"))
        {
          return Types.OTHER;
        }
        break;
      case -103: // Oracle INTERVALYM
        if ("INTERVALYM".equalsIgnoreCase(typeName) || typeName.toUpperCase().startsWith("INTERVAL YEAR"))
        {
          return Types.OTHER;
        }
        break;
      case Types.NUMERIC:
        if ("NUMBER".equalsIgnoreCase(typeName))
        {
          return Types.DECIMAL;
        }
        break;
      case Types.DATE:
        // Oracle DATE also carries a time of day, so it is always treated as TIMESTAMP and
        // bypasses the base conversion.
        return Types.TIMESTAMP;
    }
    
    return super.convertType(jdbcType, typeName);
  }

  /**
   * Initialize the JDBC to Ivy type mappings
   */
  @Override
  protected void initializeTypes() throws SQLException
  {
    // The base table is built first; each hasType guard keeps a name that is already present from
    // being added twice.
    super.initializeTypes();
    if (!hasType(Types.CHAR, "NCHAR"))
    {
      addType(Types.CHAR, "NCHAR");
    }
    if (!hasType(Types.VARCHAR, "NVARCHAR2"))
    {
      addType(Types.VARCHAR, "NVARCHAR2");
    }
    if (!hasType(Types.CLOB, "NCLOB"))
    {
      addType(Types.CLOB, "NCLOB");
    }
    if (!hasType(Types.OTHER, "BFILE"))
    {
      addType(Types.OTHER, "BFILE");
    }
    if (!hasType(Types.DECIMAL, "NUMBER"))
    {
      addType(Types.DECIMAL, "NUMBER");
    }
  }
  
  /**
   * @return the schema name of the current logon user
   */
  @Override
  public String getSchemaPattern() throws SQLException
  {
    // Metadata lookups are restricted to the schema named after the connected user.
    return getDatabaseMetaData().getUserName();
  }
  
  /**
   * @return the column at given column position
   */
  @Override
  public Object readValue(ResultSet result, int position, DbType type) throws SQLException
  {
    // These checks use the converted code, so LONG and LONG RAW are streamed here before the base
    // reader sees them.
    if (type.type() == Types.LONGVARCHAR)
    {
      return readOracleLongValue(result, position);
    }
    if (type.type() == Types.LONGVARBINARY)
    {
      return readOracleLongRawValue(result, position);
    }
    return super.readValue(result, position, type);
  }

  @Override
  protected Object readOtherValue(ResultSet result, int position, DbType type) throws SQLException
  {
    // These names are the ones produced by convertTypeName or added in initializeTypes.
    if ("INTERVALYM".equalsIgnoreCase(type.name()))
    {
      return readIntervalYearToMonthValue(result, position);
    }
    if ("INTERVALDS".equalsIgnoreCase(type.name()))
    {
      return readIntervalDayToSecondValue(result, position);
    }
    if ("BFILE".equalsIgnoreCase(type.name()))
    {
      return readBFileValue(result, position);
    }
    return super.readOtherValue(result, position, type);
  }
  
  /**
   * Opens the file read-only, loads all of its bytes into a Binary, and closes it in the finally
   * block even when reading fails. A null locator or a null stream yields null.
   */
  private static Object readBFileValue(ResultSet rs, int position) throws SQLException
  {
    BFILE bfile;
    bfile = getOracleResultSet(rs).getBfile(position);
    if (bfile == null)
    {
      return null;
    }
    ((OracleBfile) bfile).open(LargeObjectAccessMode.MODE_READONLY);
    try (InputStream bfileStream = ((OracleBfile) bfile).getBinaryStream())
    {
      if (bfileStream == null)
      {
        return null;
      }
      return new Binary(bfileStream.readAllBytes());
    }
    catch (IOException ex)
    {
      // IOException is wrapped so callers only have to deal with SQLException.
      throw new SQLWrapperException(ex);
    }
    finally
    {
      ((OracleBfile) bfile).close();
    }
  }

  /**
   * Parses the driver's text form of the interval. Empty groups count as zero, the fraction is
   * dropped, and the years and months stay zero.
   */
  private static Object readIntervalDayToSecondValue(ResultSet rs, int pos) throws SQLException
  {
    Object intervalDs = getOracleResultSet(rs).getINTERVALDS(pos);
    if (intervalDs == null)
    {
      return null;
    }
    String intervalDayToSec = intervalDs.toString();
    Matcher matcher = SECOND_INTERVALS.matcher(intervalDayToSec);
    // Text that does not match the pattern raises an SQLException that includes the text.
    if (!matcher.matches())
    {
      throw new SQLException("Cannot parse oracle interval day to second '"+intervalDayToSec+"'");
    }
    int days = 0;
    String group1 = matcher.group(1);
    if (group1.length() > 0)
    {
      days = Integer.parseInt(group1);
    }
    int hours = 0;
    String group2 = matcher.group(2);
    if (group2.length() > 0)
    {
      hours = Integer.parseInt(group2);
    }
    int minutes = 0;
    String group3 = matcher.group(3);
    if (group3.length() > 0)
    {
      minutes = Integer.parseInt(group3);
    }
    int seconds = 0;
    String group4 = matcher.group(4);
    if (group4.length() > 0)
    {
      seconds = Integer.parseInt(group4);
    }
    return new Duration(0, 0, days, hours, minutes, seconds);
  }

  private static Object readIntervalYearToMonthValue(ResultSet rs, int pos) throws SQLException
  {
    Object intervalYm = getOracleResultSet(rs).getINTERVALYM(pos);
    if (intervalYm == null)
    {
      return null;
    }
    String yearToMonth = intervalYm.toString();
    Matcher matcher = YEAR_TO_MONTH_INTERVALS.matcher(yearToMonth);
    if (!matcher.matches())
    {
      throw new SQLException("Cannot parse oracle interval year to month '"+yearToMonth+"'");
    }
    // For "2-3" this yields years 2 and months 3, giving Duration(2, 3, 0, 0, 0, 0).
    int years = Integer.parseInt(matcher.group(1));
    int months = 0;
    String group2 = matcher.group(2);
    if (group2.length() > 0)
    {
      months = Integer.parseInt(group2);
    }
    return new Duration(years, months, 0, 0, 0, 0);
  }

  /**
   * Copies the whole LONG value into a String; a null stream, which means SQL NULL, gives null.
   */
  private static Object readOracleLongValue(ResultSet rs, int position) throws SQLException
  {
    try (Reader longInputStream = rs.getCharacterStream(position))
    {
      if (longInputStream == null)
      {
        return null;
      }
      try (StringWriter result = new StringWriter())
      {
        longInputStream.transferTo(result);
        return result.toString();
      }
    }
    catch (IOException ex)
    {
      throw new SQLException("Could not read oracle long data", ex);
    }
  }
  
  /**
   * Reads all LONG RAW bytes into a Binary and returns null when the stream is null.
   */
  private static Object readOracleLongRawValue(ResultSet rs, int position) throws SQLException
  {
    Binary result = null;
    try (var is = rs.getBinaryStream(position)) 
    {
      if (is != null)
      {
        result = new Binary(is.readAllBytes());        
      }
    }
    catch(IOException e) 
    {
      throw new SQLException("Could not read oracle long raw data", e);
    }
    
    return result;
  }

  /**
   * Driver-specific getters require the Oracle result set; unwrap throws SQLException if the
   * result set cannot provide it.
   */
  private static OracleResultSet getOracleResultSet(ResultSet rs) throws SQLException
  {
    return rs.unwrap(OracleResultSet.class);
  }
}
