package ch.veltavan.ivy.db.internal.adapter.informix;

import ch.veltavan.ivy.db.internal.adapter.DefaultColumnInfo;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.hsqldb.Types;

/**
 * Class that changes the column information.
 */
public class InformixColumnInfo extends DefaultColumnInfo
{
  /**
   * Length is read from the LENGTH column of the column result.
   */
  protected long readColumnLength(ResultSet columnResult) throws SQLException
  {
    return columnResult.getLong("LENGTH");
  }
  
  // use 0 as default value for number columns, an empty string otherwise
  protected String readColumnDefaultValue(ResultSet columnResult, int typeId)
  {
    // The column result is not read; the default depends only on typeId.
    if (Types.isNumberType(typeId))
    {
      return "0";
    }
    else
    {
      return "";
    }
  }

}
