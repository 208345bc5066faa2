package ch.veltavan.ivy.process.model.element.value.task;

import java.util.Objects;

/**
 * Immutable activator of a task: who may work on it. The type tells how the name is read, e.g. as
 * the name of a role or as a script that gives a user.
 */
public class Activator
{
  private final String name;
  private final ActivatorType type;

  public Activator(String name, ActivatorType type)
  {
    this.name = name;
    this.type = type;
  }

  public String getName()
  {
    return name;
  }

  public ActivatorType getType()
  {
    return type;
  }

  /**
   * @param newName the new name
   * @return a new activator of the same type with the given name
   */
  public Activator setName(String newName)
  {
    return new Activator(newName, type);
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null || getClass() != obj.getClass())
    {
      return false;
    }
    Activator other = (Activator) obj;
    return Objects.equals(name, other.name) && type == other.type;
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(name, type);
  }

  @Override
  public String toString()
  {
    return type + ": " + name;
  }
}
