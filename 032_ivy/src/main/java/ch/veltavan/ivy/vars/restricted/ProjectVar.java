/*
 * Immutable project variable: a name, a raw string value, metadata and, when read from YAML, the
 * source scalar node and key. setValue and setMeta return new instances that carry over the scalar
 * and key, so the source position survives edits. equals and hashCode use only name, value and
 * meta, never the scalar or key.
 */
package ch.veltavan.ivy.vars.restricted;

import ch.veltavan.api.API;
import ch.veltavan.ivy.vars.restricted.meta.VarMeta;

import java.util.Objects;
import java.util.function.UnaryOperator;

import org.yaml.snakeyaml.nodes.ScalarNode;

public class ProjectVar {
  private final String name;
  private final String value;
  private final VarMeta meta;
  private final ScalarNode scalar;
  private final ProjectKey key;

  /**
   * Variables built this way have no scalar, so isEmpty is false and getLine reports 1.
   */
  public ProjectVar(String name, String value, VarMeta meta) {
    this(name, value, meta, null, null);
  }

  /**
   * scalar must be non-null; the value is taken from its text.
   */
  public ProjectVar(String name, ScalarNode scalar, VarMeta meta, ProjectKey key) {
    this(name, scalar.getValue(), meta, scalar, key);
  }

  /**
   * Only name is checked; value, meta, scalar and key may all be null.
   */
  public ProjectVar(String name, String value, VarMeta meta, ScalarNode scalar, ProjectKey key) {
    API.checkParameterNotNull(name, "name");
    this.name = name;
    this.value = value;
    this.meta = meta;
    this.scalar = scalar;
    this.key = key;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }

  public ProjectVar setValue(String newValue) {
    return new ProjectVar(name, newValue, meta, scalar, key);
  }

  public VarMeta getMeta() {
    return meta;
  }

  public ProjectKey getKey() {
    return key;
  }

  public ProjectVar setMeta(UnaryOperator<VarMeta> metaUpdate) {
    return new ProjectVar(name, value, metaUpdate.apply(meta), scalar, key);
  }

  /**
   * A scalar whose start and end marks coincide spans zero characters in the source, for example a
   * key written with nothing after the colon.
   */
  public boolean isEmpty() {
    if (scalar == null) {
      return false;
    }
    return scalar.getEndMark().equals(scalar.getStartMark());
  }

  public int getLine() {
    if (scalar == null) {
      return 1;
    }
    return scalar.getStartMark().getLine() + 1;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    ProjectVar other = (ProjectVar)obj;
    if (!Objects.equals(this.name, other.name)) {
      return false;
    }
    if (!Objects.equals(this.value, other.value)) {
      return false;
    }
    if (!Objects.equals(this.meta, other.meta)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    return Objects.hash(name, value, meta);
  }

  @Override
  public String toString() {
    return "ProjectVar[" + name + "=" + value + "]" + meta;
  }
}
