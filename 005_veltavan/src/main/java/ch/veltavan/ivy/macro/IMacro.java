package ch.veltavan.ivy.macro;

/**
 * A named macro that can be registered with the {@link IMacroExpanderManager}.
 */
public interface IMacro
{
  /**
   * @return the name the macro is registered and looked up with
   */
  public String getName();
}
