/*
 * Holds a fixed lookup from PrimeFaces tag names to palette icon file names; it is filled once
 * during class initialization and read through getIconForTag. The palette conversion in
 * TagLibParser uses the result to set each tag's small and large icon paths.
 */
package ch.veltavan.ivy.pagedesigner.extensions.taginfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps PrimeFaces tag names to the file names of their palette icons.
 */
public final class TagToIconMapper
{
  private static final Map<String, String> ICON_MAP = createIconMap();

  /**
   * The lookup is exact and case-sensitive; unmapped names, including null, return null.
   */
  public static String getIconForTag(String tagName)
  {
    return ICON_MAP.get(tagName);
  }
  
  /**
   * Private, so the class cannot be instantiated and only its static lookup is used.
   */
  private TagToIconMapper()
  {
  }

  private static Map<String, String> createIconMap()
  {
    // The map is never handed out, so its contents cannot change after initialization.
    Map<String, String> iconMap = new HashMap<>(32);
    
    iconMap.put("autoComplete", "PF_AUTOCOMPLETE.gif");
    iconMap.put("button", "PF_BUTTON.gif");
    iconMap.put("calendar", "PF_CALENDAR.gif");
    iconMap.put("commandButton", "PF_COMMANDBUTTON.gif");
    iconMap.put("commandLink", "PF_COMMANDLINK.gif");
    iconMap.put("dataTable", "PF_DATATABLE.gif");
    iconMap.put("fieldset", "PF_FIELDSET.gif");
    iconMap.put("graphicImage", "PF_GRAPHICIMAGE.gif");
    iconMap.put("inputText", "PF_INPUTTEXT.gif");
    iconMap.put("inputTextarea", "PF_INPUTTEXTAREA.gif");
    iconMap.put("layout", "PF_LAYOUT.gif");
    // The file name here has an underscore that the tag name does not.
    iconMap.put("layoutUnit", "PF_LAYOUT_UNIT.gif");
    iconMap.put("link", "PF_LINK.gif");
    // linkButton shares the icon file of button.
    iconMap.put("linkButton", "PF_BUTTON.gif");
    iconMap.put("outputLabel", "PF_OUTPUTLABEL.gif");
    iconMap.put("panel", "PF_PANEL.gif");
    iconMap.put("panelGrid", "PF_PANELGRID.gif");
    iconMap.put("password", "PF_PASSWORD.gif");
    iconMap.put("progressBar", "PF_PROGRESSBAR.gif");
    iconMap.put("selectBooleanCheckbox", "PF_SELECTBOOLEANCHECKBOX.gif");
    iconMap.put("selectManyCheckbox", "PF_SELECTMANYCHECKBOX.gif");
    iconMap.put("selectOneMenu", "PF_SELECTONEMENU.gif");
    iconMap.put("selectOneRadio", "PF_SELECTONERADIO.gif");
    iconMap.put("spacer", "PF_SPACER.gif");
    iconMap.put("spinner", "PF_SPINNER.gif");
    iconMap.put("tab", "PF_TAB.gif");
    iconMap.put("tabView", "PF_TABVIEW.gif");
            
    return iconMap;
  }
}
