/*
 * Hands out one shared IMacroExpandBridge through a process-wide singleton manager. The bridge is
 * chosen lazily on first request: the remote bridge when the RMI port system property is set,
 * otherwise an inner bridge that returns text unchanged. A bridge set explicitly takes precedence
 * until replaced.
 */
package ch.veltavan.ivy.macroexpandbridge;

import ch.veltavan.ivy.macroexpandbridge.internal.RemoteMacroExpandBridge;

public class MacroExpandBridgeManager
{
  private static MacroExpandBridgeManager singleton = new MacroExpandBridgeManager();
  
  private IMacroExpandBridge fMacroExpandBridge;

  private MacroExpandBridgeManager()
  {
  }
  
  public static MacroExpandBridgeManager getMacroExpandBridgeManager()
  {
    return singleton;
  }
  
  /**
   * Returns the MacroExpandBridge.
   * If remote access is supported the RemoteMacroExpandBridge is provided,
   * otherwise a bridge that returns all texts unchanged.
   * @return the macro expand bridge.
   */
  public IMacroExpandBridge getMacroExpandBridge()
  {
    // Setting null through setMacroExpandBridge makes the next call choose a bridge again.
    if (fMacroExpandBridge == null)
    {
      if (RemoteMacroExpandBridge.isRemoteSupported())
        fMacroExpandBridge = new RemoteMacroExpandBridge();
      else
        fMacroExpandBridge = new NullMacroExpandBridge();
    }
    return fMacroExpandBridge;
  }

  public void setMacroExpandBridge(IMacroExpandBridge macroExpandInterface)
  {
    fMacroExpandBridge = macroExpandInterface;
  }
  
  /**
   * Fallback bridge: expand, escape and unescape all return the input as is.
   */
  private class NullMacroExpandBridge implements IMacroExpandBridge
  {
    @Override
    public String macroEscape(String str)
    {
      return str;
    }
    @Override
    public String macroExpand(String str)
    {
      return str;
    }
    @Override
    public String macroUnescape(String str)
    {
      return str;
    }
  }  
}
