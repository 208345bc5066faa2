package ch.veltavan.ivy.scripting.types;

import ch.veltavan.ivy.scripting.types.classmembers.IIvyField;

/**
 * A field of a composite object that also carries a command-completion help text.
 */
public interface ICompositeObjectField extends IIvyField
{
  /**
   * Returns the help text for command completion.
   * 
   * @return String
   */
  String getComment();
}
