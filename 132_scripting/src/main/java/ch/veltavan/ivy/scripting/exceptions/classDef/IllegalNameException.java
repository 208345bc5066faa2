package ch.veltavan.ivy.scripting.exceptions.classDef;

/**
 * This Exception gets thrown if an illegal class name is used to define the class.
 * Example: Class name for "String a" would be "String" which is not allowed
 * 
 */
public class IllegalNameException extends IvyScriptClassDefinitionException
{
  /** Type of the identifiers, class or field */
  public enum  IdType
  {
    FIELD,
    CLASS;
  }

  private final String fName;
  private final IdType fType;

  /**
   * Keeps the rejected name and whether it named a field or a class. No message is passed to the
   * superclass.
   */
  public IllegalNameException(String name, IdType type)
  {
    fName = name;
    fType = type;
  }

  /**
   * @return Invalid name which triggered this exception
   */
  public String getName()
  {
    return fName;
  }

  public IdType getIdType()
  {
    return fType;
  }
}
