/*
 * Supplies the macro expander by asking the injector for whichever class is held in a static slot,
 * and falls back to a pass-through expander.
 */
package ch.veltavan.ivy.macro;

import com.google.inject.Injector;
import com.google.inject.Provider;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

@Singleton
public class SimpleMacroExpanderProvider implements Provider<ISimpleMacroExpander>
{

  /**
   * Static, so one binding is shared by every provider instance; bind replaces it and unbind
   * restores the default.
   */
  private static Class<? extends ISimpleMacroExpander> EXPANDER = DefaultExpander.class;

  @Inject
  private Injector injector;

  public static final void bind(Class<? extends ISimpleMacroExpander> expander)
  {
    EXPANDER = expander;
  }

  public static final void unbind()
  {
    EXPANDER = DefaultExpander.class;
  }
  
  @Override
  public ISimpleMacroExpander get()
  {
    // The slot is read on each call, so a bind made after injection still takes effect.
    return injector.getInstance(EXPANDER);
  }

  /** Fallback that returns the template unchanged. */
  private static final class DefaultExpander implements ISimpleMacroExpander
  {
    @Override
    public String expand(String template)
    {
      return template;
    }
  }

}
