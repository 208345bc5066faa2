package ch.veltavan.ivy.scripting.types;

/**
 * interface to mark a class member as static.
 * 
 */
public interface IStaticClassMember extends IClassMember
{
  /**
   * returns true when the field is static
   * 
   * @return boolean static
   */
  boolean isStatic();
}
