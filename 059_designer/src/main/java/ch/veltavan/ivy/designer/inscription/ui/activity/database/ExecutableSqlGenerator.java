/*
 * Turns a SqlStatement model into SQL text for the connected database. The constructor prepares an
 * IvyScript context holding the inscription's variables, a script engine for the project, and the
 * configurator's quoter. evalRawSQL converts the model to an atom statement and has the
 * SqlExpander fill it with the quoter.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.database;

import ch.veltavan.db.sql.ISqlQuoter;
import ch.veltavan.db.sql.SqlStatementWrapper;
import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.db.processbean.AtomSqlFactory;
import ch.veltavan.ivy.db.processbean.SqlExpander;
import ch.veltavan.ivy.java.IvyScriptEngineProvider;
import ch.veltavan.ivy.process.config.activity.db.DatabaseQueryConfigurator;
import ch.veltavan.ivy.process.model.element.activity.value.db.SqlStatement;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptVariableAlreadyDeclaredException;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.language.IvyScriptContextFactory;
import ch.veltavan.ivy.scripting.types.classmembers.IVariable;

/**
 * Generate SQL that runs on connected DB.
 * Evaluate macros and generate atom-statement. 
 */
class ExecutableSqlGenerator
{
  private final SqlExpander expander;
  private final ISqlQuoter quoter;
  
  public ExecutableSqlGenerator(DatabaseQueryConfigurator configurator)
  {
    IIvyScriptContext context = toContext(configurator.script);
    IIvyScriptEngine engine = IvyScriptEngineProvider.of(configurator.project);
    this.expander = new SqlExpander(context, engine);
    this.quoter = configurator.getQuoter(); 
    
  }
  
  private static IIvyScriptContext toContext(IvyScriptInscriptionModel script)
  {
    IIvyScriptContext ctxt = IvyScriptContextFactory.createIvyScriptContext(); 
    try
    {
      // If a variable is already declared, the exception is swallowed and the context is returned
      // as it stands.
      ctxt.declareVariables(script.getVariables().stream().toArray(IVariable[]::new));
    }
    catch (IvyScriptVariableAlreadyDeclaredException ex)
    {
      // ok ignore the problem
    }
    return ctxt;
  }
  
 
  public String evalRawSQL(SqlStatement model)
  {
    var atom = toAtomWrapper(model);
    try
    {
      return this.expander.fillStatement(atom ,this.quoter);
    }
    catch (Exception ex)
    {
      // Any failure is rethrown unchecked with the atom statement in the message, so the caller
      // can see which statement failed to expand.
      throw new RuntimeException("Failed to expand statement "+atom, ex);
    }
  }

  private static SqlStatementWrapper toAtomWrapper(SqlStatement model)
  {
    return new AtomSqlFactory().omitInvalidCondition(true).toDbStatement(model);
  }
  
}
