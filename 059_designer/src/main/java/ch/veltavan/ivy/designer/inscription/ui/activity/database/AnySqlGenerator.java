package ch.veltavan.ivy.designer.inscription.ui.activity.database;

import ch.veltavan.db.sql.AtomToSql;
import ch.veltavan.db.sql.ISqlQuoter;
import ch.veltavan.db.sql.Parameter;
import ch.veltavan.db.sql.SqlStatementWrapper;
import ch.veltavan.ivy.db.processbean.AtomSqlFactory;
import ch.veltavan.ivy.process.model.element.activity.value.db.SqlStatement;
import ch.veltavan.logicalexpression.AnyExpression;

/**
 * Generates an 'any' SQL statement from a modeled SQL statement, in which
 * parameters and any-expressions are written as IvyScript macros.
 * <br/><br/>
 * <strong>No validation</strong>: the generated result is not passed
 * through a validator.
 */
public class AnySqlGenerator
{
  private final MacroAtomToAnyScript visitor;

  public AnySqlGenerator(ISqlQuoter quoter)
  {
    visitor = new MacroAtomToAnyScript(quoter);
  }

  /**
   * Invalid conditions are omitted rather than failing, so a partly edited model still produces
   * SQL text.
   */
  private static SqlStatementWrapper toAtomWrapper(SqlStatement model)
  {
    return new AtomSqlFactory().omitInvalidCondition(true).toDbStatement(model);
  }

  /**
   * Builds an Any SQL from the given model.
   * For macros and scripts, an IvyScript macro region is emitted.
   *
   * @param model to generate into an Any SQL
   * @return an SQL string with regions {@code <%=script%>} for variable
   *         insertion
   */
  public String toAnySql(SqlStatement model)
  {
    var atom = toAtomWrapper(model);
    return atom.toSqlString(visitor);
  }

  private static class MacroAtomToAnyScript extends AtomToSql
  {
    public MacroAtomToAnyScript(ISqlQuoter quoter)
    {
      super(quoter);
    }

    @Override
    public String visitParameter(Parameter parameter)
    {
      var label = parameter.getLabel();
      if (label == null)
      {
        // normal query without macros
        return super.visitParameter(parameter);
      }
      return asMacro(label);
    }

    @Override
    public String visitAnyExpression(AnyExpression expression)
    {
      var any = expression.getExpression();
      if (any == null)
      {
        // normal query without macros
        return super.visitAnyExpression(expression);
      }
      return asMacro(any);
    }

    /**
     * A leading or trailing '%' stays outside the macro region, so a LIKE wildcard remains literal
     * SQL. For example, "%in.name%" becomes "%<%=in.name%>%".
     */
    private String asMacro(String script)
    {
      var macro = new StringBuilder();

      if (script.startsWith("%"))
      {
        macro.append("%");
        script = script.substring(1);
      }
      // The trailing '%' is checked after the leading one is stripped, so a lone "%" yields
      // "%<%=%>".
      var endsWith = script.endsWith("%");
      if (endsWith)
      {
        script = script.substring(0, script.length() - 1);
      }

      macro.append("<%=").append(script).append("%>");

      if (endsWith)
      {
        macro.append("%");
      }
      return macro.toString();
    }
  }

}
