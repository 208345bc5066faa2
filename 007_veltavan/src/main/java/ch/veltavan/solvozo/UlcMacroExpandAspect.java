package ch.veltavan.solvozo;

import ch.veltavan.ivy.macroexpandbridge.IMacroExpandBridge;
import ch.veltavan.ivy.macroexpandbridge.MacroExpandBridgeManager;

/**
 * Expands the macros in the String arguments of the widgets of the widget library on the server,
 * through the macro expand bridge that the bridge manager holds. The widgets call it through the
 * accessor that code compiled against the woven aspect uses.
 */
public class UlcMacroExpandAspect
{
  private static final UlcMacroExpandAspect INSTANCE = new UlcMacroExpandAspect();

  private UlcMacroExpandAspect()
  {
  }

  /**
   * @return the one instance of the aspect
   */
  public static UlcMacroExpandAspect aspectOf()
  {
    return INSTANCE;
  }

  /**
   * The accessor of {@link #macroExpand(Object)} that code compiled against the woven aspect calls.
   */
  public static Object ajc$inlineAccessMethod$ch_veltavan_solvozo_UlcMacroExpandAspect$ch_veltavan_solvozo_UlcMacroExpandAspect$macroExpand(
          UlcMacroExpandAspect aspect, Object object)
  {
    return aspect.macroExpand(object);
  }

  /**
   * @return the object itself if it is no String, else the String with its macros expanded
   */
  private Object macroExpand(Object object)
  {
    if (object instanceof String string)
    {
      IMacroExpandBridge macroExpander = MacroExpandBridgeManager.getMacroExpandBridgeManager().getMacroExpandBridge();
      return macroExpander.macroExpand(string);
    }
    return object;
  }
}
