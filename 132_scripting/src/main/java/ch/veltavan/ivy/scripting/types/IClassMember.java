package ch.veltavan.ivy.scripting.types;

import ch.veltavan.ivy.scripting.help.IHelpTextProvider;

/**
 * Interface for class member components (e.g. field or method of a class).
 * 
 */
public interface IClassMember extends IHelpTextProvider, Comparable<IClassMember>
{
  /**
   * Returns the member name.
   * 
   * @return member name
   */
  String getName();

  /**
   * Method for query the visibility of the class member.
   * 
   * @return visibility
   */
  default boolean isHidden()
  {
    // Members are visible unless an implementation overrides this; the visible-field and
    // visible-method lists leave hidden members out.
    return false;
  }

  /**
   * Visibility level for callers that filter by level: a member that is not hidden is visible at every level.
   * 
   * @return visibility level
   */
  default VisibilityLevel getVisibilityLevel()
  {
    return isHidden() ? VisibilityLevel.HIDDEN : VisibilityLevel.NOVICE;
  }
}
