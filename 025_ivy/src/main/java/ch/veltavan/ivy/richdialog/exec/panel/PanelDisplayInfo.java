/*
 * Holds the display properties of a panel: a title, an icon URI and a string-to-string parameter
 * map parsed from a parameter string. The title and the icon are macro-expanded at most once.
 * evaluateScripts runs both the keys and the values of the map as Ivy scripts and replaces the map
 * with the results.
 */
package ch.veltavan.ivy.richdialog.exec.panel;

import ch.veltavan.ivy.datawrapper.util.MapStringConvertor;
import ch.veltavan.ivy.macro.IStatefulMacroExpander;
import ch.veltavan.ivy.macro.MacroException;
import ch.veltavan.ivy.scripting.exceptions.compiler.IvyScriptParserException;
import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;

import java.util.HashMap;
import java.util.Map;

public class PanelDisplayInfo
{
  private boolean wasExpanded = false;

  private Map<String, String> info;

  private String name;

  private String iconUri;

  public PanelDisplayInfo()
  {
    this (null, null, null);
  }

  public PanelDisplayInfo(String paramsString, String title, String icon)
  {
    info = new HashMap<String, String>();
    name = title;
    iconUri = icon;
    info = MapStringConvertor.stringToMap(paramsString);
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getIconUri()
  {
    return iconUri;
  }

  public void setIconUri(String iconUri)
  {
    this.iconUri = iconUri;
  }

  public String getInfo(String name)
  {
    return info.get(name);
  }

  /**
   * Returns the live map, not a copy, so changes made through it change this object.
   */
  public Map<String, String> getInfos()
  {
    return info;
  }

  public void setInfos(Map<String, String> infos)
  {
    // Passing the map returned by getInfos leaves it as it is.
    if (infos == this.info)
    {
      return;
    }
    // Clear followed by putAll copies the entries into the existing map. Without the identity
    // check above, passing getInfos() itself would clear the map first and leave it empty.
    this.info.clear();
    this.info.putAll(infos);
  }

  public void setInfo(String name, String property)
  {
    info.put(name, property);
  }

  public void expandMacros(IStatefulMacroExpander macroExpander)
  throws MacroException
  {
    // The flag is never reset, so a name or icon changed through the setters after the first call
    // is not expanded by a later call.
    if (wasExpanded)
    {
      return;
    }

    if(name!=null) name = macroExpander.expandMacros(name);
    if(iconUri!=null) iconUri = macroExpander.expandMacros(iconUri);

    wasExpanded = true;
  }

  @Override
  public String toString()
  {
    return info.toString()+" "+getName()+" "+getIconUri();
  }

  public void evaluateScripts(IIvyScriptContext context, IIvyScriptEngine engine)
  throws IvyScriptRuntimeException, IvyScriptParserException
  {
    Map<String, String> newInfo = new HashMap<String, String>();
    for (Map.Entry<String, String> entry : info.entrySet())
    {
      String valueScript = entry.getValue();
      // Results are cast to String, so a script that yields any other type throws
      // ClassCastException. Two keys that evaluate to the same string collapse into one entry, and
      // the one iterated later wins.
      String evaluatedValue = (String) engine.execute(valueScript, context);
      String keyScript = entry.getKey();
      String evaluatedKey = (String) engine.execute(keyScript, context);
      newInfo.put(evaluatedKey, evaluatedValue);
    }
    info = newInfo;
  }
}
