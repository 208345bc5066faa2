package ch.veltavan.ivy.scripting.expander;

import ch.veltavan.ivy.scripting.expander.impl.EmbeddedScriptExpander;

/**
 * The same expander is returned for every call after the first.
 */
public class EmbeddedScriptExpanderFactory
{
  private static IEmbeddedScriptExpander sInstance = null;

  /**
   * Return the instance of the script expander.
   * 
   * @return expander
   */
  public static final IEmbeddedScriptExpander createExpander()
  {
    // Lazily creates the single shared EmbeddedScriptExpander on first use.
    if(sInstance == null)
    {
      sInstance = new EmbeddedScriptExpander();
    }
    
    return sInstance;
  }
}
