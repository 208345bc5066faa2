/*
 * Holds one variable: its full name, its raw value and its meta, plus the scalar node and key it
 * was read from, if any. setValue and setMeta return new instances that keep the name, scalar and
 * key. ProjectVarConfig.update then swaps such a copy into its list. Equality and hashing use only
 * name, value and meta, so a variable read from YAML equals one built by hand with the same three.
 */
package ch.veltavan.ivy.variables.config.datamodel.impl;

import ch.veltavan.api.API;
import ch.veltavan.ivy.variables.config.io.impl.VarMeta;

import java.util.Objects;
import java.util.function.UnaryOperator;

import org.yaml.snakeyaml.nodes.ScalarNode;

/**
 * A typed var within 'variables.yaml'
 */
public class ProjectVar
{
  private final String name;
  private final String value;
  private final VarMeta meta;
  private final ScalarNode scalar;
  private final ProjectKey key;

  public ProjectVar(String name, String value, VarMeta meta)
  {
    this(name, value, meta, null, null);
  }

  /**
   * The scalar must not be null, because the value is read from it.
   */
  public ProjectVar(String name, ScalarNode scalar, VarMeta meta, ProjectKey key)
  {
    this(name, scalar.getValue(), meta, scalar, key);
  }

  /**
   * Only the name is checked; value, meta, scalar and key may be null.
   */
  public ProjectVar(String name, String value, VarMeta meta, ScalarNode scalar, ProjectKey key)
  {
    API.checkParameterNotNull(name, "name");
    this.name = name;
    this.value = value;
    this.meta = meta;
    this.scalar = scalar;
    this.key = key;
  }

  public String getName()
  {
    return name;
  }

  public String getValue()
  {
    return value;
  }

  public ProjectVar setValue(String newValue)
  {
    return new ProjectVar(name, newValue, meta, scalar, key);
  }

  public VarMeta getMeta()
  {
    return meta;
  }

  public ProjectKey getKey()
  {
    return key;
  }

  public ProjectVar setMeta(UnaryOperator<VarMeta> metaUpdate)
  {
    return new ProjectVar(name, value, metaUpdate.apply(meta), scalar, key);
  }

  /**
   * The variable is empty when the scalar's start and end marks coincide, meaning it covers no
   * characters. A variable without a scalar never counts as empty.
   */
  public boolean isEmpty()
  {
    if (scalar == null)
    {
      return false;
    }
    return scalar.getEndMark().equals(scalar.getStartMark());
  }

  public int getLine()
  {
    if (scalar == null)
    {
      return 1;
    }
    return scalar.getStartMark().getLine() + 1;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == this)
    {
      return true;
    }
    if (obj == null)
    {
      return false;
    }
    if (getClass() != obj.getClass())
    {
      return false;
    }
    var other = (ProjectVar) obj;
    // The scalar and key are ignored, so copies made by setValue or setMeta compare by content
    // alone.
    if (Objects.equals(this.name, other.name)
            && Objects.equals(this.value, other.value)
            && Objects.equals(this.meta, other.meta))
    {
      return true;
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(name, value, meta);
  }

  @Override
  public String toString()
  {
    return "ProjectVar[" + name + "=" + value + "]" + meta;
  }
}
