package ch.veltavan.ivy.macro.simple;

import ch.veltavan.di.restricted.DiCore;

import com.google.inject.ProvidedBy;

@ProvidedBy(SimpleMacroExpanderProvider.class)
public interface ISimpleMacroExpander
{
  String expand(String template);

  /**
   * The {@link ISimpleMacroExpander} to use in the current context.
   * @return global expander if non set (default)
   */
  static ISimpleMacroExpander current()
  {
    // The instance is looked up on every call. It therefore follows whichever class
    // SimpleMacroExpanderProvider currently has bound.
    return DiCore.getGlobalInjector().getInstance(ISimpleMacroExpander.class);
  }
}
