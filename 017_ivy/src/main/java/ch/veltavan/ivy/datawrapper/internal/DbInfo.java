/*
 * Reads and writes a database step's settings as text aspects of its node: the SQL statement as
 * XML, the wizard condition, the connection, the lot size and the exception element.
 * getSqlStatement and setSqlStatement convert between that XML text and a SqlStatementWrapper. The
 * variable queries go to an ActionInfoDb built from the same node. representsAspect claims only
 * the five aspects in OWN_ASPECTS, and DbExtendedInfo adds START_IDX on top.
 */
package ch.veltavan.ivy.datawrapper.internal;

import ch.veltavan.db.sql.SqlStatementType;
import ch.veltavan.db.sql.SqlStatementWrapper;
import ch.veltavan.db.sql.SqlXmlParser;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.datawrapper.DataWrapperNode;
import ch.veltavan.ivy.datawrapper.IDbInfo;
import ch.veltavan.ivy.scripting.util.Variable;
import ch.veltavan.util.StringUtil;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Instanzdatenbasis fuer alle Info Objekte von Db DataWrappers
 */
public class DbInfo
        extends NodeInfo<DataWrapperNode<?>>
        implements IDbInfo
{

  /** Name der Default Connection */
  public static final String DEFAULT_DB_CONFIG_NAME = "Default_DB";
  /**
   * Fixed list of the aspects that representsAspect reports as belonging to this info.
   */
  private static final List<String> OWN_ASPECTS = Arrays.asList(
          Aspects.DB_SQL,
          Aspects.DB_WIZARD,
          Aspects.DB_URL,
          Aspects.LOT_SIZE,
          Aspects.DB_EXCEPTION);

  /** Modell */
  private ActionInfoDb actionInfo;

  /**
   * Creates a new object.
   *
   * @param dw
   */
  public DbInfo(DataWrapperNode<?> dw, boolean extended)
  {
    super(dw);
    // The extended flag reaches only ActionInfoDb, which supplies every variable list returned
    // below.
    actionInfo = new ActionInfoDb(dw, extended);
  }

  /**
   * @return das SqlStatement
   */
  @Override
  public SqlStatementWrapper getSqlStatement()
  {
    // Trimmed text that is empty means no statement, so null is returned without parsing.
    String xml = getText(Aspects.DB_SQL, "").trim();
    if (xml.length() == 0)
    {
      return null;
    }
    // Reverses the StringUtil.doubleChar step in setSqlStatement; the two calls must stay paired
    // for stored text to round-trip.
    xml = StringUtil.undoubleChar(xml, '"');
    try
    {
      return new SqlXmlParser().parse(xml);
    }
    catch (Exception ex)
    {
      // Any parse failure is rethrown unchecked with its cause, so malformed XML never yields
      // null.
      throw new IllegalStateException("Cannot convert", ex);
    }
  }

  /**
   * @param sqlStatement
   *          das SqlStatement
   */
  @Override
  public void setSqlStatement(SqlStatementWrapper sqlStatement)
  {
    String xml;
    if (sqlStatement == null)
    {
      // A null statement is stored as empty text, which getSqlStatement turns back into null.
      xml = "";
    }
    else
    {
      xml = sqlStatement.toXmlString();
      xml = StringUtil.doubleChar(xml, '"');
    }
    setText(Aspects.DB_SQL, xml);
  }

  /**
   * @return den SqlCondition String
   */
  @Override
  public String getSqlCondition()
  {
    return getText(Aspects.DB_WIZARD, "");
  }

  /**
   * @param condition
   *          der SqlCondition String
   */
  @Override
  public void setSqlCondition(String condition)
  {
    setText(Aspects.DB_WIZARD, condition);
  }

  /**
   * @return der DBConnection String
   */
  @Override
  public String getDBConnection()
  {
    return getText(Aspects.DB_URL, "");
  }

  /**
   * @param dbConnectionUrl
   *          der DBConnection String
   */
  @Override
  public void setDBConnection(String dbConnectionUrl)
  {
    setText(Aspects.DB_URL, dbConnectionUrl);
  }

  /**
   * @return die Lot Size
   */
  @Override
  public String getLotSize()
  {
    // The fallback is Integer.MAX_VALUE as text, "2147483647", the same value setLotSize stores
    // for blank input.
    return getText(Aspects.LOT_SIZE, String.valueOf(Integer.MAX_VALUE));
  }

  /**
   * @param lotSize
   *          die LotSize
   */
  @Override
  public void setLotSize(String lotSize)
  {
    if (StringUtils.isBlank(lotSize))
    {
      // Null or whitespace-only input is stored as that maximum rather than as blank text.
      lotSize = String.valueOf(Integer.MAX_VALUE);
    }
    setText(Aspects.LOT_SIZE, lotSize);
  }

  /**
   * @return Exception Element ID
   */
  @Override
  public String getDBException()
  {
    return getText(Aspects.DB_EXCEPTION, "");
  }

  /**
   * @param exceptionElementId
   */
  @Override
  public void setDBException(String exceptionElementId)
  {
    setText(Aspects.DB_EXCEPTION, exceptionElementId);
  }

  @Override
  public Variable[] getInVariables()
  {
    // All variable lists come straight from ActionInfoDb; this class adds nothing to them.
    return actionInfo.getDataInputVariables();
  }

  @Override
  public Variable[] getEnvironmentVariables()
  {
    return actionInfo.getIvyVariable();
  }

  @Override
  public Variable[] getInVariables(SqlStatementType sqlType)
  {
    return actionInfo.getInVariables(sqlType);
  }

  @Override
  public Variable[] getVariables()
  {
    return actionInfo.getVariables();
  }

  @Override
  public boolean representsAspect(String aspect)
  {
    return OWN_ASPECTS.contains(aspect);
  }
}
