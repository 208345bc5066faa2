package ch.veltavan.ivy.scripting.types;

/**
 * interface for a Java array class 
 * 
 */
public interface IArrayClass<A> extends IIvyClass<A>
{
  /**
   * Returns the member type
   * @return ivy class  
   */
  IIvyClass<?> getMemberType();
}
