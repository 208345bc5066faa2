package ch.veltavan.ivy.process.model.value.scripting;

import ch.veltavan.api.API;

import java.util.Objects;

/**
 * Immutable description of a variable (e.g. a parameter of a call signature): its name, its
 * qualified type and additional info. The setters return a changed copy.
 */
public class VariableDesc
{
  private final String name;
  private final QualifiedType type;
  private final VariableInfo info;

  public VariableDesc(String name, String type)
  {
    this(name, new QualifiedType(type));
  }

  public VariableDesc(String name, QualifiedType type)
  {
    this(name, type, VariableInfo.DEFAULT);
  }

  public VariableDesc(String name, String type, VariableInfo info)
  {
    this(name, new QualifiedType(type), info);
  }

  public VariableDesc(String name, QualifiedType type, VariableInfo info)
  {
    API.checkParameterNotNull(name, "name");
    API.checkParameterNotNull(type, "type");
    API.checkParameterNotNull(info, "info");
    this.name = name;
    this.type = type;
    this.info = info;
  }

  /**
   * @param name variable name
   * @param type qualified type name
   * @return a new variable description
   */
  public static VariableDesc var(String name, String type)
  {
    return new VariableDesc(name, type);
  }

  public String getName()
  {
    return name;
  }

  public QualifiedType getType()
  {
    return type;
  }

  public VariableInfo getInfo()
  {
    return info;
  }

  /**
   * @return whether name and type are both given (not blank)
   */
  public boolean isComplete()
  {
    return !name.isBlank() && !type.isEmpty();
  }

  public VariableDesc setName(String newName)
  {
    return new VariableDesc(newName, type, info);
  }

  public VariableDesc setType(QualifiedType newType)
  {
    return new VariableDesc(name, newType, info);
  }

  public VariableDesc setType(String newType)
  {
    return setType(new QualifiedType(newType));
  }

  public VariableDesc setInfo(VariableInfo newInfo)
  {
    return new VariableDesc(name, type, newInfo);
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
    VariableDesc other = (VariableDesc) obj;
    return name.equals(other.name) && type.equals(other.type) && info.equals(other.info);
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(name, type, info);
  }

  /**
   * @return type and name as in a declaration, e.g. "java.lang.String name"
   */
  @Override
  public String toString()
  {
    return type.getName() + " " + name;
  }
}
