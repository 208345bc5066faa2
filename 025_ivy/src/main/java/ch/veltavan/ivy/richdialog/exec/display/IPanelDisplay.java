package ch.veltavan.ivy.richdialog.exec.display;

import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;

import java.util.List;

/**
 *
 * Mini container administrating panels.
 *
 */
public interface IPanelDisplay
{
  /**
   * Panels are keyed by component name. The shown implementations refuse a second panel with a
   * name already present, so addPanel returns false. getPanel, selectPanel and removePanel return
   * null or false when no panel has the name.
   */
  public static final String DEFAULT_DISPLAY_ID = "default_display";

  /**
   * Returns the interface to this instance
   * @return display
   */
  IPanelDisplayAPI getPanelDisplayAPI();

  /**
   * Returns all RDPanels currently loaded in this display.
   * @return list of RDPanels
   */
  List<IRichDialogPanel> getPanels();

  /**
   * Adds the given panel to this display.
   * @param panel
   * @return true if panel is now in display
   */
  boolean addPanel(IRichDialogPanel panel);

  /**
   * Returns the panel with the given name.
   * @param componentName
   * @return panel or null
   */
  IRichDialogPanel getPanel(String componentName);

  /**
   * Returns true if the panel with the given name is currently loaded in this
   * display.
   * @param componentName
   * @return true if component is loaded in this display
   */
  boolean containsPanel(String componentName);

  /**
   * Selects the panel with the given name.
   * @param componentName
   */
  boolean selectPanel(String componentName);

  /**
   * @return the currently selected panel or null
   */
  IRichDialogPanel getSelectedPanel();

  /**
   * Removes the panel with the given name.
   * @param componentName
   * @return removed panel or null
   */
  IRichDialogPanel removePanel(String componentName);

  /**
   * Nr of loaded panels
   * @return panel count
   */
  int getPanelCount();
}
