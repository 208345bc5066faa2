package ch.veltavan.ulc.vwidget.server;

import com.solvozo.base.application.GridBagConstraints;
import com.solvozo.base.application.IDefaults;
import com.solvozo.base.application.ULCBorderLayoutPane;
import com.solvozo.base.application.ULCButton;
import com.solvozo.base.application.ULCCardPane;
import com.solvozo.base.application.ULCComponent;
import com.solvozo.base.application.ULCFlowLayoutPane;
import com.solvozo.base.application.ULCGridBagLayoutPane;
import com.solvozo.base.application.ULCLabel;
import com.solvozo.base.application.event.ActionEvent;
import com.solvozo.base.application.event.IActionListener;
import com.solvozo.base.application.util.Insets;
import com.solvozo.base.application.util.ULCIcon;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A portlet of a liquid portal pane: a title bar with buttons (configure, refresh, maximize, close)
 * above a card pane that shows either the portlet's component or its configuration, with OK and
 * Cancel buttons below the configuration. The buttons tell the listeners that are added for them;
 * the refresh listeners get the portlet pane as source, the configuration OK and Cancel listeners
 * the button.
 */
public class ULCVPortletPane extends ULCBorderLayoutPane
{
  private static final long serialVersionUID = 1L;

  /** the action command of the size handlers when the configuration is shown */
  public static final String CONFIG_CLICKED = "Config Clicked";
  /** the action command of the size handlers when the portlet's component is shown */
  public static final String PORTLET_CLICKED = "Portlet Clicked";

  private static final String PORTLET_CARD = "portlet";
  private static final String CONFIG_CARD = "config";

  private final PortletConfigParam fConfigParam;
  private final TitleBar fTitleBar;
  private final ULCCardPane fCardContainer = new ULCCardPane();
  private final ULCBorderLayoutPane fConfigPane = new ULCBorderLayoutPane();
  private final ULCButton fOkButton = new ULCButton("OK");
  private final ULCButton fCancelButton = new ULCButton("Cancel");
  private final List<IActionListener> fConfigListeners = new ArrayList<>();
  private final List<IActionListener> fRefreshListeners = new ArrayList<>();
  private final List<IActionListener> fSizeHandlers = new ArrayList<>();
  private ULCComponent fConfigComponent;
  private String fConfigDialogTitle;
  private int fColumn;
  private boolean fMaximum;

  public ULCVPortletPane(PortletConfigParam configParam)
  {
    super();
    fConfigParam = configParam;
    fColumn = configParam.getColumnIndex();
    fMaximum = configParam.isMaximized();
    setName(configParam.getPortletName());
    fTitleBar = new TitleBar(this, configParam);
    add(fTitleBar, NORTH);
    fCardContainer.addCard(PORTLET_CARD, configParam.getPortletComponent());
    ULCFlowLayoutPane buttons = new ULCFlowLayoutPane(IDefaults.RIGHT);
    buttons.add(fOkButton);
    buttons.add(fCancelButton);
    fConfigPane.add(buttons, SOUTH);
    fCardContainer.addCard(CONFIG_CARD, fConfigPane);
    fCardContainer.setSelectedComponent(configParam.getPortletComponent());
    add(fCardContainer, CENTER);
  }

  public TitleBar getTitleBar()
  {
    return fTitleBar;
  }

  public String getPortletTitle()
  {
    return fTitleBar.getTitle();
  }

  /**
   * @return the component of the portlet
   */
  public ULCComponent getPortletComponent()
  {
    return fConfigParam.getPortletComponent();
  }

  /**
   * @return the component of the configuration, <code>null</code> while none is open
   */
  public ULCComponent getConfigComponent()
  {
    return fConfigComponent;
  }

  public void setConfigComponent(ULCComponent configComponent)
  {
    if (fConfigComponent != null)
    {
      fConfigPane.remove(fConfigComponent);
    }
    fConfigComponent = configComponent;
    if (configComponent != null)
    {
      fConfigPane.add(configComponent, CENTER);
    }
  }

  /**
   * @return whether a configuration is open
   */
  public boolean isConfigOpened()
  {
    return fConfigComponent != null;
  }

  public String getConfigDialogTitle()
  {
    return fConfigDialogTitle;
  }

  public void setConfigDialogTitle(String configDialogTitle)
  {
    fConfigDialogTitle = configDialogTitle;
  }

  /**
   * @return the card pane that shows the portlet's component or its configuration
   */
  public ULCCardPane getCardContainer()
  {
    return fCardContainer;
  }

  /**
   * @return the OK button of the configuration
   */
  public ULCButton getOk_btn()
  {
    return fOkButton;
  }

  /**
   * Shows the portlet's component, or its configuration; the configuration is closed when the
   * component is shown again. The size handlers are told which one is shown.
   */
  public void switchToPortletPane(boolean showPortlet)
  {
    if (showPortlet)
    {
      fCardContainer.setSelectedComponent(getPortletComponent());
      fireActionPerformed(fSizeHandlers, this, PORTLET_CLICKED);
      setConfigComponent(null);
    }
    else
    {
      fCardContainer.setSelectedComponent(fConfigPane);
      fireActionPerformed(fSizeHandlers, this, CONFIG_CLICKED);
    }
  }

  /**
   * @return the column of the portal the portlet stands in
   */
  public int getColumn()
  {
    return fColumn;
  }

  void setColumn(int column)
  {
    fColumn = column;
  }

  /**
   * @return whether the portlet is shown maximized
   */
  public boolean isMaximum()
  {
    return fMaximum;
  }

  void setMaximum(boolean maximum)
  {
    fMaximum = maximum;
  }

  public void addPortletSizeHandler(IActionListener sizeHandler)
  {
    fSizeHandlers.add(sizeHandler);
  }

  public void addConfigActionListener(IActionListener listener)
  {
    fConfigListeners.add(listener);
  }

  public void addRefreshActionListener(IActionListener listener)
  {
    fRefreshListeners.add(listener);
  }

  public void addConfigOkActionListener(IActionListener listener)
  {
    fOkButton.addActionListener(listener);
  }

  public void addConfigCancelActionListener(IActionListener listener)
  {
    fCancelButton.addActionListener(listener);
  }

  private static void fireActionPerformed(List<IActionListener> listeners, Object source, String command)
  {
    ActionEvent event = new ActionEvent(source, command);
    for (IActionListener listener : new ArrayList<>(listeners))
    {
      listener.actionPerformed(event);
    }
  }

  /**
   * The title bar of a portlet (client: UIVTitleBar): its title and icon, and the buttons to
   * configure and to refresh the portlet, shown if the portlet can be configured or refreshed.
   */
  public static class TitleBar extends ULCGridBagLayoutPane
  {
    private static final long serialVersionUID = 1L;

    private final ULCLabel fTitleLabel;

    TitleBar(ULCVPortletPane portlet, PortletConfigParam configParam)
    {
      fTitleLabel = new ULCLabel(configParam.getTitle());
      if (configParam.getIconURL() != null)
      {
        fTitleLabel.setIcon(new ULCIcon(configParam.getIconURL()));
      }
      add(fTitleLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
              GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
      int column = 1;
      if (configParam.isConfigurable())
      {
        add(button("Configure", new Forward(portlet, portlet.fConfigListeners)), constraints(column++));
      }
      if (configParam.isRefreshable())
      {
        add(button("Refresh", new Forward(portlet, portlet.fRefreshListeners)), constraints(column++));
      }
    }

    private static ULCButton button(String toolTip, IActionListener listener)
    {
      ULCButton button = new ULCButton(toolTip);
      button.setToolTipText(toolTip);
      button.addActionListener(listener);
      return button;
    }

    private static GridBagConstraints constraints(int column)
    {
      return new GridBagConstraints(column, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
              new Insets(2, 0, 2, 4), 0, 0);
    }

    public String getTitle()
    {
      return fTitleLabel.getText();
    }

    /**
     * @param icon the icon shown when the portlet has no icon URL
     */
    public void setAltIcon(ULCIcon icon)
    {
      fTitleLabel.setIcon(icon);
    }

    @Override
    protected String typeString()
    {
      return "ch.veltavan.ulc.vwidget.client.UIVTitleBar";
    }
  }

  /**
   * Tells the listeners of a title bar button, with the portlet pane as source.
   */
  private static class Forward implements IActionListener, Serializable
  {
    private static final long serialVersionUID = 1L;

    private final ULCVPortletPane fPortlet;
    private final List<IActionListener> fListeners;

    Forward(ULCVPortletPane portlet, List<IActionListener> listeners)
    {
      fPortlet = portlet;
      fListeners = listeners;
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
      fireActionPerformed(fListeners, fPortlet, event.getActionCommand());
    }
  }
}
