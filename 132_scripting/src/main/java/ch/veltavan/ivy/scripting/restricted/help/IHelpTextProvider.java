package ch.veltavan.ivy.scripting.restricted.help;

/**
 * Provides JavaDoc-style documentation for scripting elements.
 */
public interface IHelpTextProvider
{
  /**
   * Resolves the help text of the given help text provider.
   * 
   * @param element the element to resolve the help text for.
   * @return help text for this element.
   */
  String getHelpText(IConfigurableHelpTextProvider element);
}
