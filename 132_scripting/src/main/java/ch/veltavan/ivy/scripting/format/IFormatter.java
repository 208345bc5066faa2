package ch.veltavan.ivy.scripting.format;

/**
 * Interface that defines the formatter of a particular {@link FormatConfig}.
 */
public interface IFormatter
{
  /**
   * Returns a textual representation of a given object. The format of the text is defined by the internal format
   * configurated in the implementing class.
   * 
   * @param obj The object to be formatted
   * @return The textual representation of obj
   */
  String format(Object obj);
}
