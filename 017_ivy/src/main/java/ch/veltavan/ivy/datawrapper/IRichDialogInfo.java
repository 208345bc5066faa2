package ch.veltavan.ivy.datawrapper;

import java.util.Map;

/**
 * Interface for the modelling of Rich Dialogs
 * Provides access to:
 * <ul>
 *   <li>process start model</li>
 *   <li>targetWindow configuration</li>
 *   <li>targetDisplay configuration</li>
 * </ul>
 *
 */
public interface IRichDialogInfo extends IRichDialogInitInfo
{

  /**
   * returns the name of the targetWindow
   */
  public String getTargetWindow();

  /**
   * Takes a window name, the counterpart of getTargetWindow.
   */
  public void setTargetWindow(String windowName);

  /**
   * returns the name of the targetDisplay
   */
  public String getTargetDisplay();

  /**
   * Takes a display name, the counterpart of getTargetDisplay.
   */
  public void setTargetDisplay(String displayName);

  
  /** 
   * @param name name of the panel to be displayed within a content panelGroup picture 
   */
  public void setPanelDisplayName(String name);

  
  /** 
   * @return name of the panel to be displayed within a content panelGroup picture 
   */
  public String getPanelDisplayName();

  /**
   * @param name icon resource reference for the panel
   */
  public void setPanelDisplayIcon(String name);

  
  /** 
   * @return icon resource reference for the panel (css style or a relative resource path like: &lt;link rel="SHORTCUT ICON" href="icon.gif"&gt;)
   */
  public String getPanelDisplayIcon();

  
  /**
   * @param params a map with non null values, that configures the window for displaying in the web application
   */
  public void setPanelDisplayParams(Map<String, String> params);

  
  /* 
   * @return window params for the current web user interface
   */
  public Map<String, String> getPanelDisplayParams();

  /**
   * The window configuration is held as one string. It is set separately from the panel display
   * name, icon and params.
   */
  public String getWindowConfig();

  public void setWindowConfig(String config);  
}
