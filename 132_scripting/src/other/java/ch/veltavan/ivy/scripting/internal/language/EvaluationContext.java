/*
 * A Context whose getObject returns the requested name itself when the normal lookup throws any
 * exception, so evaluation goes on without failing.
 */
package ch.veltavan.ivy.scripting.internal.language;

public class EvaluationContext extends Context
{
    public EvaluationContext()
    {
        super();
    }

    public EvaluationContext(Context _outerContext)
    {
        super(_outerContext);
    }

    @Override
    public Object getObject(String name)
    {
        try
        {
            return super.getObject(name);
        }
        catch (Exception e)
        {
            // For example, when lookup of "foo" fails, the result is the string "foo".
            return name;
        }
    }
}
