/*
 * Presents rich dialog panels as portlets in a multi-column liquid portal and attaches
 * configuration panels to the portlets they configure. In addPanel, a panel whose display
 * parameters carry a portletID becomes the config component of that existing portlet. Any other
 * panel becomes a new portlet, placed by column and row from its extraProperties. When the display
 * API reports a load event, the listener registered in init wires config, refresh, OK/Cancel and
 * size listeners onto the new portlet. These listeners reach the panels only by name, through
 * getConfigData, setConfigData, doRefresh and the openConfigurationDialog event. Config panels are
 * kept in configList so that lookups, counts and removal see them alongside portlet panels.
 */
package ch.veltavan.ivy.richdialog.exec.display;

import ch.veltavan.ivy.request.metadata.MetaData;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.log.Logger;
import ch.veltavan.ulc.vwidget.server.PortletConfigParam;
import ch.veltavan.ulc.vwidget.server.ULCVLiquidPortalPane;
import ch.veltavan.ulc.vwidget.server.ULCVPortletPane;
import ch.veltavan.ulc.vwidget.server.util.MapConverter;

import com.solvozo.base.application.ULCButton;
import com.solvozo.base.application.ULCComponent;
import com.solvozo.base.application.ULCContainer;
import com.solvozo.base.application.event.ActionEvent;
import com.solvozo.base.application.event.IActionListener;
import com.solvozo.base.application.util.Dimension;

import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * The LiquidPortal
 */

public class LiquidPortalPaneDisplay extends ULCVLiquidPortalPane implements IPanelDisplay
{
  /**
   * Display API created in init under the id "default_display"; setDisplayId and
   * getPanelDisplayAPI go through it.
   */
  private IPanelDisplayAPI fPaneDis;
  /**
   * Config panels added through the portletID branch of addPanel. They are not portlets, so
   * getPanel, getPanels and getPanelCount add them explicitly, and removePanel drops them.
   */
  private List<IRichDialogPanel> configList = new ArrayList<IRichDialogPanel>();
  /**
   * Preferred size that addPanel gives a panel that has none of its own.
   */
  private static final Dimension DEFAULT_PORTLET_DIMENSION = new Dimension(200, 320);
  /**
   * Minimum width per column; init multiplies it by the column count, so 3 columns give a minimum
   * width of 300.
   */
  private static final int DEFAULT_COLUMN_MIN_WIDTH = 100;
  /**
   * Extra height added to the config component's preferred height while the config side is shown,
   * e.g. a config height of 200 gives a card container height of 248.
   */
  private static final int CONFIG_DIALOG_BUTTON_PANE_HEIGHT = 48;

  /**
   * If true, the title of the config dialog is generated with the fConfigTitlePattern
   */
  private boolean fUsePatternForConfigTitle = false;
  /**
   * Pattern that is used to generate the title of the config dialog. {0} will be replaced with the Titlebar of this
   * dialogue
   */
  private String fConfigTitlePattern = "";
  
  /**
   * Constructor
   */
  public LiquidPortalPaneDisplay()
  {
    init();
  }

  /**
   * The column count goes to the superclass first, so the minimum width computed in init uses this
   * count.
   */
  public LiquidPortalPaneDisplay(int col)
  {
    super(col);
    init();
  }

  /**
   * Creates the display API, sets the minimum size and registers the listener that adds the default actions to loaded portlets
   */
  private void init()
  {
    fPaneDis = DisplayAPIFactory.getPanelDisplayAPI(this, "default_display");
    // Height 0 puts no lower bound on the height.
    setMinimumSize(new Dimension(DEFAULT_COLUMN_MIN_WIDTH*getColumnCount(), 0));

    getPanelDisplayAPI().addDisplayListener(new IDisplayListener()
    {
      public void displayChanged(DisplayEvent displayEvent)
      {
        // Only load events are handled. The null check skips a loaded panel for which no portlet
        // with that name is found.
        if (displayEvent.isLoad())
        {
          // The cast expects the event's display to be a LiquidPortalPaneDisplay.
          LiquidPortalPaneDisplay dis = (LiquidPortalPaneDisplay) displayEvent.getDisplay();
          ULCVPortletPane addedPortlet = dis.getPortlet(displayEvent.getPanel().getName());
          if (addedPortlet != null)
          {
            addDefaultActions(addedPortlet);
            addPortletSizeHandler(addedPortlet);
          }
        }
      }
    });  
  }
  
  /**
   * Resizes the portlet's card container when it switches between content and config. Nothing
   * changes for a portlet without a config component.
   */
  private void addPortletSizeHandler(ULCVPortletPane addedPortlet)
  {
    IActionListener sizeHandler = new IActionListener()
    {
      
      public void actionPerformed(ActionEvent event)
      {
            Dimension portletSize = addedPortlet.getPortletComponent().getPreferredSize();
            ULCComponent configPane = addedPortlet.getConfigComponent();
            Dimension configSize = null;
            if (configPane != null)
            {
              configSize = addedPortlet.getConfigComponent().getPreferredSize();
            }
            // A CONFIG_CLICKED command sizes the container for the config plus the button pane.
            // Any other command restores the portlet's own preferred size.
            if (event.getActionCommand().equals(ULCVPortletPane.CONFIG_CLICKED) && configSize != null)
            {
              addedPortlet.getCardContainer().setPreferredSize(new Dimension(1,configSize.getHeight() + CONFIG_DIALOG_BUTTON_PANE_HEIGHT));
            }
            else if (configSize != null)
            {
              addedPortlet.getCardContainer().setPreferredSize(portletSize);
            }            
      }
    };
    addedPortlet.addPortletSizeHandler(sizeHandler);    
  }

  

  /**
   * One ConfigPerformListener serves both OK and Cancel and tells them apart by the source button.
   */
  private void addDefaultActions(ULCVPortletPane addedPortlet)
  {
    if (addedPortlet != null)
    {
      ConfigListener configListener = new ConfigListener(addedPortlet);
      addedPortlet.addConfigActionListener(configListener);

      RefreshPerformListener refreshListener = new RefreshPerformListener();
      addedPortlet.addRefreshActionListener(refreshListener);

      ConfigPerformListener configPerformListener = new ConfigPerformListener(addedPortlet);
      addedPortlet.addConfigOkActionListener(configPerformListener);
      addedPortlet.addConfigCancelActionListener(configPerformListener);

    }
  }

  /**
   * The first config click fires openConfigurationDialog so the portlet's panel can supply a
   * config panel. Later clicks, while a config is open, push the portlet's current data into it
   * again.
   */
  class ConfigListener implements IActionListener
  {
    private ULCVPortletPane fSrcPortlet;

    public ConfigListener(ULCVPortletPane addedPortlet)
    {
      fSrcPortlet = addedPortlet;
    }

    public void actionPerformed(ActionEvent event)
    {
      //open configuration dialog of panel
      if (!fSrcPortlet.isConfigOpened())
      {
        openConfigDlg(fSrcPortlet);
      }
      // The configuration dialog is already opened.
      else
      {
        // Set data from the portlet to the configuration dialog
        setDataToConfigPane(fSrcPortlet);
      }
    }
  }

  /**
   * Get the configuration data of a portlet and set it to the configuration dialog via ivy defined methods. The method
   * gets the panels of the portlet and the configuration dialog, invokes the getConfigData method of the portlet
   * pane to get the data of the portlet. After getting the configuration data, the data is set to the configuration
   * dialog by invoking the setConfigData method.
   * @param portlet the portlet whose configuration data is set to the configuration pane.
   */
  private void setDataToConfigPane(ULCVPortletPane portlet)
  {
    try
    {
      // Both components must be IRichDialogPanel for the casts. The array from getConfigData
      // becomes the argument list of setConfigData.
      IRichDialogPanel portletPane = (IRichDialogPanel) portlet.getPortletComponent();
      IRichDialogPanel configPane = (IRichDialogPanel) portlet.getConfigComponent();
      Object[] data = (Object[]) portletPane.getPanelAPI().callMethod("getConfigData");
      configPane.getPanelAPI().callMethod("setConfigData", data);
      // Only reached when both reflective calls succeed; on failure the error is logged and the
      // pane is not switched.
      portlet.switchToPortletPane(false);
    }
    catch (NoSuchMethodException e)
    {
      logError("Method get/setConfigData is not implemented in the portlet or in the portlet configuration", e);
    }
    catch (InvocationTargetException e)
    {
      logError("Method get/setConfigData is not implemented correctly in the portlet or in the portlet configuration", e);
    }
  }

  /**
   * Handles the OK and Cancel buttons of a portlet's config view.
   */
  class ConfigPerformListener implements IActionListener
  {
    private ULCVPortletPane fSrcPortlet;

    /**
     * Constructor
     *
     * @param srcPortlet
     */
    public ConfigPerformListener(ULCVPortletPane srcPortlet)
    {
      fSrcPortlet = srcPortlet;
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
      // OK is recognised by identity with getOk_btn. Any other source, such as Cancel, skips the
      // data transfer and only switches back.
      ULCButton src = (ULCButton) event.getSource();
      IRichDialogPanel portletPane;
      IRichDialogPanel configPane;

      try
      {
        // Ok button of the configuration dialog is clicked.
        if (fSrcPortlet.getOk_btn() == src)
        {
          portletPane = (IRichDialogPanel) fSrcPortlet.getPortletComponent();
          configPane = (IRichDialogPanel) fSrcPortlet.getConfigComponent();

          // Set data from the configuration pane to the portlet pane.
          Object[] data = (Object[]) configPane.getPanelAPI().callMethod("getConfigData");
          // Data flows config → portlet here, the reverse of setDataToConfigPane. The portlet is
          // then refreshed so it reflects the new settings.
          portletPane.getPanelAPI().callMethod("setConfigData", data);

          // Refresh.
          doRefresh(fSrcPortlet);
        }

        // Runs for both buttons, but is skipped when a reflective call throws, since control jumps
        // to the catch blocks.
        fSrcPortlet.switchToPortletPane(true);
      }
      catch (NoSuchMethodException e)
      {
        logError("Method get/setConfigData is not implemented in the portlet or in the portlet configuration", e);
      }
      catch (InvocationTargetException e)
      {
        logError("Method get/setConfigData is not implemented correctly in the portlet or in the portlet configuration", e);
      }
    }
  }

  /**
   * The event source is expected to be the portlet pane itself, not a button.
   */
  class RefreshPerformListener implements IActionListener
  {

    public void actionPerformed(ActionEvent event)
    {
      ULCVPortletPane fSrcPortlet = (ULCVPortletPane) event.getSource();
      doRefresh(fSrcPortlet);
    }
  }

  /**
   * Do the refresh of the portlet by calling the method doRefresh of the portletPane
   *
   * @param portlet
   */
  private void doRefresh(ULCVPortletPane portlet)
  {
    // Failures are logged with the portlet's title and not rethrown.
    IRichDialogPanel portletPanel = (IRichDialogPanel) portlet.getPortletComponent();
    try
    {
      portletPanel.getPanelAPI().callMethod("doRefresh");
    }
    catch (InvocationTargetException e)
    {
      logError("The doRefresh method for the portlet " + portlet.getTitleBar().getTitle() + " is implemented incorrectly.", e);
    }
    catch (NoSuchMethodException e)
    {
      logError("The doRefresh method for the portlet " + portlet.getTitleBar().getTitle() + " is not found.", e);
    }
  }

  private void openConfigDlg(ULCVPortletPane portlet)
  {
    // The panel's name is passed as the event parameter. fireEvent returns false when the panel
    // has no such event, which is logged with no exception.
    IRichDialogPanel portletPanel = (IRichDialogPanel) portlet.getPortletComponent();
    // fire the event in the panel.
    boolean isEventFound = portletPanel.getPanelAPI().fireEvent("openConfigurationDialog", portletPanel.getName());
    if (!isEventFound)
    {
      logError("The fired event openConfigurationDialog in the portlet " + portlet.getTitleBar().getTitle() + " is not found.", null);
    }
  }

  public void setDisplayId(String displayId)
  {
    fPaneDis.setDisplayId(displayId);
  }

  /**
   * Set by getIconURL as a side effect: -1 for blank, 0 for a plain URL, 1 for a tag with src=, 2
   * for a path starting with '/'. addPanel reads it right after calling getIconURL, so it only
   * reflects the latest call.
   */
  private int returnType;

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean addPanel(IRichDialogPanel p)
  {
    ULCContainer panel = p.getPanelAPI().getPanelAsUlcContainer();
    if(panel.getPreferredSize() == null)
    {
      panel.setPreferredSize(DEFAULT_PORTLET_DIMENSION);
    }
    int processModelId = -1;
    // Round-robin default column: with 4 panels and 3 columns the new panel goes to column 1.
    // Config panels count too, because getPanelCount includes configList.
    int columnIndex = getPanelCount() % getColumnCount();
    int rowIndex = 0;
    String configString = null;
    String refreshString = null;
    boolean isMin = false;
    boolean isMax = false;
    boolean configurable = false;
    boolean refreshable = false;
    final String title = p.getPanelAPI().getDisplayInfo().getName();
    final String iconImg = p.getPanelAPI().getDisplayInfo().getIconUri();
    URL iconURL = getIconURL(iconImg);

    try
    {
      configString = p.getDisplayParam("configurable");
      // Appending "" turns a null parameter into "null", which gives false; only "true" in any
      // case gives true. The catch covers getDisplayParam.
      configurable = Boolean.valueOf(configString + "");
    }
    catch (IllegalArgumentException e)
    {
      configurable = false;
    }

    try
    {
      refreshString = p.getDisplayParam("refreshable");
      refreshable = Boolean.valueOf(refreshString + "");
    }
    catch (IllegalArgumentException e)
    {
      refreshable = false;
    }

    // Built before the panel's role is known; rebuilt below if extraProperties override the
    // defaults.
    PortletConfigParam configParam = new PortletConfigParam(panel, columnIndex, rowIndex, title, iconURL, isMin, isMax, processModelId,
        p.getName(), configurable, refreshable);

    // Portlet configuration dialog has been associated
    String portletID = p.getDisplayParam("portletID");
    // Config branch: the panel becomes the config view of the named existing portlet, and addPanel
    // returns true without creating a new portlet.
    if (portletID != null)
    {
      ULCVPortletPane portlet = this.getPortlet(portletID);

      String configTitle = p.getPanelAPI().getDisplayInfo().getName();
      // Fallback title, e.g. portlet title "Sales" gives "Sales Configuration".
      if (configTitle == null || configTitle.isEmpty())
      {
        portlet.setConfigDialogTitle(portlet.getPortletTitle() + " Configuration");
      }
      else
      {
        portlet.setConfigDialogTitle(configTitle);
      }

      // Set portlet pane to config panel
      configList.add(p);
      portlet.setConfigComponent(panel);

      // Set portlet data to config panel
      setDataToConfigPane(portlet);

      return true;
    }

    String extra = p.getDisplayParam("extraProperties");
    if (extra != null && !extra.trim().equals(""))
    {
      // The string is parsed into a key/value map by MapConverter.
      Map<String, String> extraMap = MapConverter.convert(extra);

      String min = extraMap.get("minKey");
      // A missing key or "false" keeps the default false; other values go through Boolean.valueOf.
      isMin = (min == null || min.equals("false")) ? isMin : Boolean.valueOf(min).booleanValue();

      String max = extraMap.get("maxKey");
      isMax = (max == null || max.equals("false")) ? isMax : Boolean.valueOf(max).booleanValue();

      String col = extraMap.get("columnIndex");
      // A missing key or "-1" keeps the round-robin column or row 0. Non-numeric values throw
      // NumberFormatException out of addPanel.
      columnIndex = (col == null || col.equals("-1")) ? columnIndex : Integer.valueOf(col);

      String row = extraMap.get("rowIndex");
      rowIndex = (row == null || row.equals("-1")) ? rowIndex : Integer.valueOf(row);

      String mod = extraMap.get("processModelId");
      processModelId = (mod == null || mod.equals("-1")) ? -1 : Integer.valueOf(mod);

      configParam = new PortletConfigParam(panel, columnIndex, rowIndex, title, iconURL, isMin, isMax, processModelId, p.getName(),
          configurable, refreshable);

      // Closeable unless the value is "false" in any case; a missing key leaves it closeable.
      boolean closeable = !StringUtils.equalsIgnoreCase(extraMap.get("closeable"), "false");
      configParam.setCloseable(closeable);
    }

    // Each call reads the pattern fields afresh. For example, pattern "Settings of {0}" with title
    // "Sales" gives "Settings of Sales".
    ULCVPortletPane portletPane = new ULCVPortletPane(configParam) {
      @Override
      public String getConfigDialogTitle()
      {
        if (fUsePatternForConfigTitle && fConfigTitlePattern != null)
        {
          return fConfigTitlePattern.replace("{0}", getTitleBar().getTitle());
        }
        return super.getConfigDialogTitle();
      }
    };
    // The alt icon is used only when getIconURL returned null for a path starting with '/'.
    if (null == iconURL && 2 == returnType)
    {
      portletPane.getTitleBar().setAltIcon(p.getDisplayIcon());
    }
    // Uses configParam's indices, which include any extraProperties overrides.
    addPortlet(portletPane, configParam.getColumnIndex(), configParam.getRowIndex());

    return true;
  }

  @Override
  public boolean containsPanel(String componentName)
  {
    return getPanel(componentName) != null;
  }

  @Override
  public IRichDialogPanel getPanel(String componentName)
  {
    //search for panel in portlets
    for (ULCVPortletPane component : getPortlets())
    {
      // Portlets are searched before config panels. A portlet whose component has a null name, or
      // is not an IRichDialogPanel, is skipped.
      String portletName = component.getPortletComponent().getName();
      if (portletName != null && portletName.equals(componentName))
      {
        if (component.getPortletComponent() instanceof IRichDialogPanel)
        {
          return (IRichDialogPanel) component.getPortletComponent();
        }
      }
    }

    //search for panel in configurations
    for (IRichDialogPanel config : configList)
    {
      if (config.getName().equals(componentName))
      {
        return config;
      }
    }
    
    return null;
  }

  @Override
  public int getPanelCount()
  {
    // Counts portlet panels plus config panels.
    return getPanels().size();
  }

  @Override
  public IPanelDisplayAPI getPanelDisplayAPI()
  {
    return fPaneDis;
  }

  @Override
  public List<IRichDialogPanel> getPanels()
  {
    List<IRichDialogPanel> panels = new ArrayList<IRichDialogPanel>();
    //collect all panels of portlets
    for (ULCVPortletPane component : getPortlets())
    {
      if (component.getPortletComponent() instanceof IRichDialogPanel)
      {
        panels.add((IRichDialogPanel) component.getPortletComponent());
      }
    }
    
    //get all panels of configurations
    panels.addAll(configList);
    
    return panels;
  }

  /**
   * Remove the portlet and its dependent configuration panel
   * 
   * @param componentName The portlet name
   * @return The portlet
   */
  @Override
  public IRichDialogPanel removePanel(String componentName)
  {
    // Looked up first so the final configList.remove also works when the name belongs to a config
    // panel. Only the first matching portlet is removed.
    IRichDialogPanel portlet = getPanel(componentName);
    for (ULCVPortletPane component : getPortlets())
    {
      String portletName = component.getPortletComponent().getName();

      // Find the portlet
      if (portletName != null && portletName.equals(componentName))
      {
        // The portlet is in maximum state
        if (component.isMaximum())
        {
          // If the parent request string contains "@IRREGULAR_CLOSE", the portlet is only
          // detached. Otherwise the maximized view is dismantled, the portal view restored and the
          // UI state manager told.
          if (MetaData.getRequest().getParentRequest().toString().contains("@IRREGULAR_CLOSE")){
            getMaxPortalPane().remove(component);
          }else{
            getMaxPortalPane().remove(component);
            mainPanel.removeLeaf(component.getName());
            switchToPortalView();
            getUiStateManager().handleRemovingPortlet(component, component.getColumn());
          }
        }
        // The portlet is in normal state
        else
        {
          if (MetaData.getRequest().getParentRequest().toString().contains("@IRREGULAR_CLOSE")){
            mainPanel.remove(component);
          }else{
            // removePortlet calls back into removePanel for the portlet and any open config.
            removePortlet(component, component.getColumn());
          }
        }

        break;
      }
    }

    // Has no effect for portlet panels, which are not in configList.
    configList.remove(portlet);

    return portlet;
  }

  /**
   * Remove the portlet (in normal or maximized mode), its corresponding panel and configuration dialog if exist
   *
   * @param portletPane
   * @param columnIndex
   */
  @Override
  public void removePortlet(ULCVPortletPane portletPane, int columnIndex)
  {
    // Order: detach the pane, remove an open config panel, unload the portlet's panel API, unlink
    // the portlet from the display, then update the UI state for its column.
    IRichDialogPanel portlet = (IRichDialogPanel) portletPane.getPortletComponent();
    mainPanel.remove(portletPane);
    if (portletPane.isConfigOpened())
    {
      removePanel(portletPane.getConfigComponent().getName());
    }

    // End of portlet model
    portlet.getPanelAPI().unload();
    
    // Unlink the portlet from display
    removePanel(portlet.getName());   

    mainPanel.getUIStateManager().handleRemovingPortlet(portletPane, columnIndex);
  }
  
  /**
   * Portlets have no selection, so this always returns false and getSelectedPanel always returns
   * null.
   */
  @Override
  public boolean selectPanel(String componentName)
  {
    // Not Applicable
    return false;
  }

  @Override
  public IRichDialogPanel getSelectedPanel()
  {
    return null;
  }

  /**
   * e may be null, as openConfigDlg passes.
   */
  private void logError(String error, Exception e)
  {
    Logger.getLogger(this.getClass()).error(error, e);
  }

  private URL getIconURL(String uriOrImgTag)
  {
    String uriOrImg = uriOrImgTag;
    if (!StringUtils.isBlank(uriOrImg))
    {
      String url = "";
      // A path starting with '/' is not turned into a URL; null is returned with returnType 2.
      if (uriOrImg.indexOf('/') == 0)
      {
        returnType = 2;
        return null;
      }
      if (uriOrImg.indexOf("src=") > 0)
      {
        url = StringUtils.substringBetween(uriOrImg, "\"", "\"");
        returnType = 1;
      }
      else
      {
        url = uriOrImg;
        returnType = 0;
      }
      try
      {
        return new URL(url);
      }
      catch (MalformedURLException e)
      {
        // A malformed URL is rethrown unchecked and aborts addPanel.
        throw new RuntimeException(e.getMessage(), e);
      }
    }
    else
    {
      returnType = -1;
      return null;
    }
  }

  public boolean isUsePatternForConfigTitle()
  {
    return fUsePatternForConfigTitle;
  }

  /**
   * Takes effect on the next title request of every portlet, since the overriding
   * getConfigDialogTitle reads this field on each call.
   */
  public void setUsePatternForConfigTitle(boolean usePatternForConfigTitle)
  {
    fUsePatternForConfigTitle = usePatternForConfigTitle;
  }

  public String getConfigTitlePattern()
  {
    return fConfigTitlePattern;
  }

  public void setConfigTitlePattern(String configTitlePattern)
  {
    fConfigTitlePattern = configTitlePattern;
  }
}
