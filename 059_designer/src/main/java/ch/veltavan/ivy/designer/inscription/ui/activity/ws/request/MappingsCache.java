/*
 * Maps a list of variables to a cached value. Each key is a list of name and type-name descriptors
 * built from the variables, not the Variable objects themselves. Two lookups with separate lists
 * whose descriptors are equal and in the same order reach the same entry.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.ws.request;

import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;
import ch.veltavan.ivy.scripting.util.Variable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class MappingsCache<T>
{
  private final Map<Variables, T> cache = new HashMap<>();

  public void cache(List<Variable> variables, T mappings)
  {
    cache.put(new Variables(variables), mappings);
  }

  public T get(List<Variable> variables)
  {
    return cache.get(new Variables(variables));
  }

  private static class Variables
  {
    private final List<VariableDesc> variables;

    public Variables(List<Variable> variables)
    {
      // Conversion happens once, when the key is built. Order is kept, so [a, b] and [b, a] are
      // different keys.
      this.variables = variables.stream().map(this::toVariableDesc).collect(Collectors.toList());
    }

    private VariableDesc toVariableDesc(Variable variable)
    {
      // A variable without a type still gets a descriptor, using a fixed placeholder type name, so
      // a null type cannot fail here.
      return new VariableDesc(variable.getName(), variable.getType() != null ? variable.getType().getName() : "unkown");
    }

    @Override
    public boolean equals(Object obj)
    {
      if (this == obj)
      {
        return true;
      }
      if (obj == null)
      {
        return false;
      }
      // The exact class check means subclasses never count as equal.
      if (obj.getClass() != Variables.class)
      {
        return false;
      }
      Variables other = (Variables) obj;
      return variables.equals(other.variables);
    }

    @Override
    public int hashCode()
    {
      return variables.hashCode();
    }
  }
}
