package ch.veltavan.ivy.scripting.restricted.help;

/**
 * Provides configurable and context sensitive help text.
 * Element configuration is done by adding properties to a {@link HelpTextConfiguration} object.
 */
public interface IConfigurableHelpTextProvider
{
  /**
   * Resolves the help text depending on the given configuration object for this help text provider.
   * @param configuration calling context of this help text provider. Specifies which help text is to be returned.
   * @return the help text for this element in this context.
   */
  String getHelpText(HelpTextConfiguration configuration);
}
