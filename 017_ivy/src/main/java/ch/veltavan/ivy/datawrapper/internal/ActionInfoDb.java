/*
 * Builds the script input variables for a database step, appending variables that depend on the
 * SQL statement type to the common input variables; a flag fixed at construction adds a recordset
 * variable for result-producing statements.
 */
package ch.veltavan.ivy.datawrapper.internal;

import ch.veltavan.db.sql.SqlStatementType;
import ch.veltavan.ivy.datawrapper.DataWrapperNode;
import ch.veltavan.ivy.datawrapper.IActionInfoDb;
import ch.veltavan.ivy.scripting.help.IvyScriptProcessVariableHelp;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.scripting.util.Variable;

import java.util.ArrayList;

/**
 * Implementation of the {@link IActionInfoDb} interface.
 * 
 */
public class ActionInfoDb extends ActionInfo implements IActionInfoDb
{

  /**
   * Affects only SELECT, EXEC and DYNAMIC statements, where it adds the recordset variable.
   */
  private final boolean extended;

  /**
   * Creates a new instance for the associated {@link DataWrapperNode}.
   * 
   * @param dataWrapper
   *          the data wrapper
   * @param _extended
   *          selector to indicate that the extended fields should be used
   */
  public ActionInfoDb(DataWrapperNode<?> dataWrapper, boolean _extended)
  {
    super(dataWrapper);
    this.extended = _extended;
  }

  @Override
  public Variable[] getInVariables(SqlStatementType sqlType)
  {
    ArrayList<Variable> variables = new ArrayList<Variable>();
    // The common inputs come first, and the type-specific variables are appended after them.
    addInVariables(variables);
    // Examples: extended SELECT gives inputs, recordset, record; plain SELECT gives inputs,
    // record; INSERT gives inputs, last inserted id; extended DYNAMIC gives all four; any other
    // type, or null, gives the inputs only.
    if ((sqlType == SqlStatementType.SELECT) ||
        (sqlType == SqlStatementType.EXEC) ||
        sqlType == SqlStatementType.DYNAMIC)
    {
      if (extended)
      {
        variables.add(IvyScriptProcessVariables.RECORDSET.getVariable(getIvyScriptClassRepository(),
                        IvyScriptProcessVariableHelp.HelpContext.DB_STEP));
      }
      variables.add(IvyScriptProcessVariables.RECORD.getVariable(getIvyScriptClassRepository(),
                      IvyScriptProcessVariableHelp.HelpContext.DB_STEP));
    }
    if ((sqlType == SqlStatementType.INSERT) ||
        sqlType == SqlStatementType.DYNAMIC)
    {
      variables.add(IvyScriptProcessVariables.LAST_INSERTED_ID.getVariable(getIvyScriptClassRepository(),
                      IvyScriptProcessVariableHelp.HelpContext.DB_STEP));
    }
    return variables.toArray(new Variable[variables.size()]);
  }

}
