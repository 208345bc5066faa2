package ch.veltavan.ivy.scripting.types;

/**
 * Some type of value
 */
public interface IVariable extends IClassMember
{
  /**
   * Gets the type of the variable. Eg. is something assigned to this type.
   * @return non null type
   */
  IIvyClass<?> getType();
}
