package ch.veltavan.ivy.db.processbean;

import ch.veltavan.db.sql.AtomToSql;
import ch.veltavan.db.sql.ISqlQuoter;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.objects.Date;
import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.scripting.objects.Time;
import ch.veltavan.ivy.scripting.objects.util.IvyDefaultValues;
import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.types.IvyAdapterRuleRepository;
import ch.veltavan.logicalexpression.AnyExpression;
import ch.veltavan.text.IsoDateScanner;

import java.sql.Timestamp;

/**
 * Renders atom expressions as SQL literals by evaluating each expression with the IvyScript engine
 * in the given context.
 */
class EvaluatedAtomToSql extends AtomToSql
{
    private IIvyScriptContext context;
    private IIvyScriptEngine scriptEngine;

    EvaluatedAtomToSql(IIvyScriptContext _context, IIvyScriptEngine _scriptEngine, ISqlQuoter sqlQuoter)
    {
        super(sqlQuoter);
        context = _context;
        scriptEngine = _scriptEngine;
    }

    @Override
    public String visitAnyExpression(AnyExpression expression)
    {
        try
        {
            String expr = expression.getExpression().trim();
            boolean startsWithWildcard = false;
            // Only one leading and one trailing '%' are stripped before evaluation and added back
            // to the result; e.g. "%in.name%" evaluates "in.name" and, for the value Bob, yields
            // '%Bob%'.
            if (expr.startsWith("%"))
            {
                startsWithWildcard = true;
                expr = expr.substring(1);
            }
            boolean endsWithWildcard = false;
            if (expr.endsWith("%"))
            {
                endsWithWildcard = true;
                expr = expr.substring(0, expr.length()-1);
            }
            assert (expr.startsWith("in.")) : "Suffix 'in.' expected in " + expr;
            String op = getOuterRelation();
            Object object = scriptEngine.execute(expr, context);
            // A default value counts as SQL NULL only for '=', '<>' or no relation; for other
            // relations such as '<' it is rendered like any other value.
            if (op == null || op.equals("=") || op.equals("<>"))
            {
                // Is the object the default representation of null?
                if (IvyDefaultValues.isDefaultObject(object)) object = null;
            }
            if (object == null) {
                return "NULL";
            } else {
                return objectToString(object, startsWithWildcard, endsWithWildcard);
            }
        } catch (Exception ex) {
            // Evaluation and quoting failures are rethrown unchecked, with the original exception
            // as the cause.
            throw new RuntimeException(ex);
        }
    }


    /**
     * Convert a object to a string
     * Ivy data objects will be converted to DB-Objects
     * The data object will be quoted with ticks, if it is neither a java Number nor a Boolean.
     * @param data any object, if not a String, it will be converted with 'toString()'
     * @param startsWithWildcard whether a leading '%' is prepended
     * @param endsWithWildcard whether a trailing '%' is appended
     * @return a string representing the data
     */
    private String objectToString(Object data, boolean startsWithWildcard, boolean endsWithWildcard)
    {
        StringBuilder sb = new StringBuilder();

        if(data instanceof Date) {
            data = IvyAdapterRuleRepository.getInstance().mapTo(data, MetaType.valueOf(java.sql.Date.class));
        }
        else if(data instanceof DateTime) {
            data = IvyAdapterRuleRepository.getInstance().mapTo(data, MetaType.valueOf(Timestamp.class));
        }
        else if(data instanceof Time) {
            data = IvyAdapterRuleRepository.getInstance().mapTo(data, MetaType.valueOf(java.sql.Time.class));
        }
        
        // Only dates are quoted by themselves
        if (data instanceof java.util.Date)
        {
            // Without a quoter the ISO representation is returned unquoted.
            if (getQuoter() == null)
            {
                // we have no (database specific) quoter
                // we use a format that is supported by most databases
                // TODO: use appropriate format per database.
                return IsoDateScanner.stringRep((java.util.Date)data);
            }
            getQuoter().quoteDateTime(data, sb);
            return sb.toString();
        }
        else
        {
            String value;
            if (data instanceof Boolean)
            {
                // Convert boolean
                value = ((Boolean)data).booleanValue() ? "1" : "0";
            }
            else
            {
                // data is not null here, because the caller returns NULL before calling this
                // method.
                value = data.toString();
            }
            // Append wildcards
            if (startsWithWildcard) value = "%" + value;
            if (endsWithWildcard) value = value + "%";
            
            // Strings and values with wildcards are quoted with ''
            if (getQuoter() != null && (!(data instanceof Number) && !(data instanceof Boolean)
                                        || startsWithWildcard || endsWithWildcard))
            {
                // LIKE relations and a missing relation use quoteString; all other relations use
                // quoteStringInCondition.
                if (getOuterRelation() == null || getOuterRelation().toUpperCase().endsWith("LIKE")) {
                    getQuoter().quoteString(value, sb);
                } else {
                    getQuoter().quoteStringInCondition(value, sb);
                }
                return sb.toString();
            }
            return value;
        }
    }
}
