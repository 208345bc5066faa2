/*
 * Supplies an EL context that resolves maps, lists, arrays and bean properties, knows no functions
 * and keeps the variables set on it. The resolver and the variable map belong to the instance, so
 * every mapper handed out reads and writes the same state.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.el.ArrayELResolver;
import javax.el.BeanELResolver;
import javax.el.CompositeELResolver;
import javax.el.ELContext;
import javax.el.ELResolver;
import javax.el.FunctionMapper;
import javax.el.ListELResolver;
import javax.el.MapELResolver;
import javax.el.ValueExpression;
import javax.el.VariableMapper;

/**
 * EL context of the design-time faces context: resolves maps, lists, arrays and bean properties,
 * knows no functions and keeps the variables set on it.
 */
public final class PELContext extends ELContext
{
  /**
   * The composite asks its resolvers in the order they were added, and the first one that resolves
   * wins, so the bean resolver only sees bases the others left alone.
   */
  private final CompositeELResolver fResolver = new CompositeELResolver();
  private final Map<String, ValueExpression> fVariables = new HashMap<>();

  public PELContext()
  {
    fResolver.add(new MapELResolver());
    fResolver.add(new ListELResolver());
    fResolver.add(new ArrayELResolver());
    fResolver.add(new BeanELResolver());
  }

  @Override
  public ELResolver getELResolver()
  {
    return fResolver;
  }

  @Override
  public FunctionMapper getFunctionMapper()
  {
    // A new mapper is made on each call, and it resolves every function to null.
    return new FunctionMapper()
    {
      @Override
      public Method resolveFunction(String prefix, String localName)
      {
        return null;
      }
    };
  }

  @Override
  public VariableMapper getVariableMapper()
  {
    // Each call returns a new mapper, but all of them share fVariables, so a variable set through
    // one is found through any later one.
    return new VariableMapper()
    {
      @Override
      public ValueExpression resolveVariable(String variable)
      {
        return fVariables.get(variable);
      }

      @Override
      public ValueExpression setVariable(String variable, ValueExpression expression)
      {
        // Returns the expression the name had before, or null if it had none.
        return fVariables.put(variable, expression);
      }
    };
  }
}
