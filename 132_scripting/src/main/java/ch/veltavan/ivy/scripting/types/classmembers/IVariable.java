package ch.veltavan.ivy.scripting.types.classmembers;

import ch.veltavan.ivy.scripting.types.IClassMember;
import ch.veltavan.ivy.scripting.types.IIvyClass;

/**
 * A member variable of an {@link IIvyClass}
 * <p>
 * A member variable represents a member variable declared within a {@link IIvyClass}. In
 * this base interface all common features of a member variable are declared.
 * </P>
 * 
 * @see IIvyField
 */
public interface IVariable extends IClassMember
{  
  /**
   * @return the type of this member variable
   */
  IIvyClass<?> getType();
}
