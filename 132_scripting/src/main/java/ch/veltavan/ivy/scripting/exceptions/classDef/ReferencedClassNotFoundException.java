/*
 * Wraps a NoClassDefFoundError raised while handling a class. It records which class was missing
 * and which class referenced it, and keeps the error as cause.
 */
package ch.veltavan.ivy.scripting.exceptions.classDef;

import ch.veltavan.util.IvyRuntimeException;

public class ReferencedClassNotFoundException extends IvyRuntimeException
{

  private final String notFoundReferencedClassName;
  private final String referencingClassName;

  public ReferencedClassNotFoundException(String referencingClassName, String notFoundReferencedClassName, NoClassDefFoundError error)
  {
    // With referencing class a.B and missing class c.D the message reads: Referenced class 'c.D'
    // not found for class 'a.B'.
    super("Referenced class \'" + notFoundReferencedClassName + "\' not found for class \'" + referencingClassName + "\'", error);
    this.referencingClassName = referencingClassName;
    this.notFoundReferencedClassName = notFoundReferencedClassName;
  }

  public String getNotFoundReferencedClassName()
  {
    return notFoundReferencedClassName;
  }

  public String getReferencingClassName()
  {
    return referencingClassName;
  }
}
