package ch.veltavan.ivy.bpm.engine.restricted.debug;

import java.util.Objects;

/**
 * A variable of a process element's script context as the debugger shows it: its name and its
 * current value.
 */
public class Variable {

  private final String name;
  private final Object value;

  public Variable(String name, Object value) {
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  /**
   * @return the value, may be null
   */
  public Object getValue() {
    return value;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    Variable other = (Variable) obj;
    return Objects.equals(name, other.name) && Objects.equals(value, other.value);
  }

  @Override
  public int hashCode() {
    return Objects.hash(name, value);
  }

  @Override
  public String toString() {
    return name + "=" + value;
  }
}
