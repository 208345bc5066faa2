package ch.veltavan.ivy.scripting.language.impl;

/**
 * The <code>EvaluationContext</code> class defines a context whose object lookup
 * returns the requested name itself if the lookup fails.
 * 
 */
public class EvaluationContext extends Context
{
  /**
   * Constructs a new <code>EvaluationContext</code> instance.
   */
  public EvaluationContext()
  {
    super();
  }

  /**
   * Constructs a new <code>EvaluationContext</code> instance with an outer context.
   * 
   * @param _outerContext the context to set as outer context.
   */
  public EvaluationContext(Context _outerContext)
  {
    super(_outerContext);
  }
  
  /**
   * @override
   * @see ch.veltavan.ivy.scripting.language.impl.Context#getObject(java.lang.String)
   */
  @Override
  public Object getObject(String name)
  {
    // Any exception from the lookup is caught, not only a missing name. For example,
    // getObject("foo") returns "foo".
    try
    {
      return super.getObject(name);
    }
    catch (Exception e)
    {
      return name;
    }
  }
}
