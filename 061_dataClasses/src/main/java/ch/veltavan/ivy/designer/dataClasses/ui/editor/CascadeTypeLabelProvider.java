/*
 * Supplies a lower-case display name and a tooltip text for a single field cascade type. The
 * static map holds the tooltip per cascade type, and each instance looks its own type up there.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.editor;

import ch.veltavan.ivy.scripting.dataclass.model.IvyScriptFieldInfo;

import java.util.HashMap;
import java.util.Map;

public class CascadeTypeLabelProvider
{
  /**
   * Filled once by the static block below with four entries, one each for persist, merge, remove
   * and refresh.
   */
  public static final Map<IvyScriptFieldInfo.IvyScriptFieldCascadeType, String> TOOLTIPS = new HashMap<>();
  
  static
  {
    TOOLTIPS.put(IvyScriptFieldInfo.IvyScriptFieldCascadeType.PERSIST, "If enabled the associated object is persisted automatically if an instance of the class is persisted.");
    TOOLTIPS.put(IvyScriptFieldInfo.IvyScriptFieldCascadeType.MERGE, "If enabled the associated object is merged automatically if an instance of the class is merged.");
    TOOLTIPS.put(IvyScriptFieldInfo.IvyScriptFieldCascadeType.REMOVE, "If enabled the associated object is removed automatically if an instance of the class is removed.");
    TOOLTIPS.put(IvyScriptFieldInfo.IvyScriptFieldCascadeType.REFRESH, "If enabled the associated object is refreshed automatically if an instance of the class is refreshed.");    
  }
  
  private IvyScriptFieldInfo.IvyScriptFieldCascadeType type;
  
  public CascadeTypeLabelProvider(IvyScriptFieldInfo.IvyScriptFieldCascadeType type)
  {
    this.type = type;
  }
  
  public String getName()
  {
    // The enum constant name in lower case, e.g. PERSIST becomes "persist".
    return type.name().toLowerCase();
  }
  
  public String getDescription()
  {
    // A cascade type with no entry in the map yields null.
    return TOOLTIPS.get(type);
  }
}
