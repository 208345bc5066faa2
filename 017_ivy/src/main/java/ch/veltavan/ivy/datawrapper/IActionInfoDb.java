package ch.veltavan.ivy.datawrapper;

import ch.veltavan.db.sql.SqlStatementType;
import ch.veltavan.ivy.scripting.util.Variable;

/**
 * Provides access to db actions, e.g. all changes on columns and parameters.
 */
public interface IActionInfoDb extends IActionInfo
{
  /**
   * @return the visible input variables of this element.
   */
  Variable[] getInVariables(SqlStatementType stmtType);
}
