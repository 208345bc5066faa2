/*
 * Guice provider that asks the injector for whichever ISimpleMacroExpander class the static field
 * currently holds, defaulting to a pass-through expander.
 */
package ch.veltavan.ivy.macro.simple;

import com.google.inject.Injector;
import com.google.inject.Provider;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

@Singleton
public class SimpleMacroExpanderProvider implements Provider<ISimpleMacroExpander>
{

  /**
   * Shared by all provider instances and read on every get, so bind and unbind only affect
   * instances obtained afterwards.
   */
  private static Class<? extends ISimpleMacroExpander> EXPANDER = DefaultExpander.class;

  @Inject
  private Injector injector;

  public final static void bind(Class<? extends ISimpleMacroExpander> expander)
  {
    EXPANDER = expander;
  }

  public final static void unbind()
  {
    EXPANDER = DefaultExpander.class;
  }

  @Override
  public ISimpleMacroExpander get()
  {
    return injector.getInstance(EXPANDER);
  }

  private final static class DefaultExpander implements ISimpleMacroExpander
  {
    @Override
    public String expand(String template)
    {
      return template;
    }
  }

}
