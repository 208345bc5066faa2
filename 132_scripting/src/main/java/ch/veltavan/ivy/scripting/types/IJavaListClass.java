package ch.veltavan.ivy.scripting.types;

import java.util.List;

/**
 * Interface for a Java list class. A Java list is a special kind of class
 * which is compatible to the ivy list type {@link List}. The Java list class
 * can therefore be used in the same way as an ivy list (e.g. member access,
 * for each loop, ...).
 * 
 */
public interface IJavaListClass<L extends java.util.List<M>, M> extends IIvyClass<L>
{
  /**
   * Returns the member (or generics) class of the Java list class.
   * @return Ivy Class
   */
  IIvyClass<M> getMemberClass();
}
