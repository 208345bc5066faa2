package ch.veltavan.ivy.macro;

import ch.veltavan.di.restricted.DiCore;

import com.google.inject.ProvidedBy;

/**
 * Expands macros in a template string. The implementation is supplied by
 * {@link SimpleMacroExpanderProvider}.
 */
@ProvidedBy(SimpleMacroExpanderProvider.class)
public interface ISimpleMacroExpander
{

  String expand(String template);

  /**
   * Looks up the global injector on every call, so it returns whichever expander is bound at that
   * moment.
   */
  public static ISimpleMacroExpander current()
  {
    return DiCore.getGlobalInjector().getInstance(ISimpleMacroExpander.class);
  }

}
