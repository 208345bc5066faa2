package ch.veltavan.ivy.richdialog.widgets.components;

import ch.veltavan.ivy.richdialog.exec.panel.IPanelComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.IRichComponent;
import ch.veltavan.ivy.richdialog.widgets.IRichComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.icon.IIconButtonWidget;
import ch.veltavan.ivy.richdialog.widgets.internal.RichComponentImpl;
import ch.veltavan.ivy.richdialog.widgets.style.IStylableWidget;
import ch.veltavan.log.Logger;

import com.valnevo.ulc.community.ulcswingx.server.DefaultLinkModel;
import com.valnevo.ulc.community.ulcswingx.server.LinkAction;
import com.valnevo.ulc.community.ulcswingx.server.ULCXHyperlink;
import com.solvozo.base.application.IAction;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * A hyperlink widget that opens an URL.
 * Implements {@link IRichComponent}, {@link IStylableWidget} and {@link IIconButtonWidget}.
 */
public class RHyperlink extends ULCXHyperlink implements IRichComponent, IIconButtonWidget,
    IStylableWidget
{
  private static final Logger PACKAGE_LOGGER = Logger.getPackageLogger(RHyperlink.class);
  /**
   * Key under which the raw URL string is stored in the action. getURL returns that string even
   * when it could not be parsed as a URL.
   */
  private static final String HYPERLINK_URL = "RHyperlink.URL"; //$NON-NLS-1$

  private static final long serialVersionUID = 1L;

  private IRichComponentAPI fImpl;

  /**
   * Constructs a hyperlink.
   */
  public RHyperlink()
  {
    super();
    initialize();
  }

  /**
   * Constructs a hyperlink.
   * 
   * @param action the action controlling the hyperlink
   */
  public RHyperlink(IAction action)
  {
    super(action);
    initialize();
  }

  private void initialize()
  {
    fImpl = new RichComponentImpl<RHyperlink>(this);
  }

  public IPanelComponentAPI getPanelComponentAPI()
  {
    return getRichComponentAPI();
  }

  @Override
  public IRichComponentAPI getRichComponentAPI()
  {
    return fImpl;
  }

  /**
   * Returns the URL string that is invoked to open a browser with this hyperlink
   * if the internal action is based on {@link LinkAction}. Otherwise NULL is returned.
   * 
   * @return url string
   */
  public String getURL()
  {
    // Returns null when the current action is not a LinkAction, for example one passed to the
    // constructor or to setAction.
    IAction action = getAction();
    if (action instanceof LinkAction)
    {
      LinkAction link = (LinkAction)action;
      Object value = link.getValue(HYPERLINK_URL);
      if (value instanceof String)
      {
        return (String)value;
      }
    }
    return null;
  }

  /**
   * Internally creates a {@link LinkAction} with the following properties set
   * <ul>
   * <li><code>IAction.NAME</code> is initialized with the button text.</li>
   * <li><code>IAction.SHORT_DESCRIPTION</code> is initialized with the tool tip text (if any), otherwise with the url.</li>
   * <li><code>IAction.SMALL_ICON</code> is initialized with the button icon (if any).</li>
   * <li><code>IAction.ACTION_COMMAND_KEY</code> is initialized with the button action command.</li>
   * <li><code>IAction.MNEMONIC_KEY</code> is initialized with the button mnemonic.</li>
   * </ul>
   * 
   * @param url url string
   */
  public void setURL(String url)
  {
    applyURL(this, url);
  }

  /**
   * Convenience method to set icon from a URL string.
   * 
   * @param iconUri url string
   */
  @Override
  public void setIconUri(String iconUri)
  {
    // Icon URIs are held by the delegate, so the getters below read back exactly what these
    // setters stored.
    applyIconUri(this, iconUri);
  }

  @Override
  public String getIconUri()
  {
    return fImpl.getIconUri();
  }

  @Override
  public String getPressedIconUri()
  {
    return fImpl.getPressedIconUri();
  }

  @Override
  public void setPressedIconUri(String pressedIconUri)
  {
    applyPressedIconUri(this, pressedIconUri);
  }

  @Override
  public String getRolloverIconUri()
  {
    return fImpl.getRolloverIconUri();
  }

  @Override
  public void setRolloverIconUri(String rolloverIconUri)
  {
    applyRolloverIconUri(this, rolloverIconUri);
  }

  @Override
  public String getSelectedIconUri()
  {
    return fImpl.getSelectedIconUri();
  }

  @Override
  public void setSelectedIconUri(String selectedIconUri)
  {
    applySelectedIconUri(this, selectedIconUri);
  }

  @Override
  public String getStyle()
  {
    return fImpl.getStyle();
  }

  public void setStyle(String style)
  {
    applyStyle(this, style);
  }

  @Override
  public String getStyleProperties()
  {
    return fImpl.getStyleProperties();
  }

  public void setStyleProperties(String styleProperties)
  {
    fImpl.setStyleProperties(styleProperties);
  }

  public void setupLayoutStyle()
  {
    fImpl.setupLayoutStyle();
  }

  @Override
  public void setupStyle()
  {
    fImpl.setupStyle();
  }

  private static final void applyURL(RHyperlink owner, String url)
  {
    DefaultLinkModel linkModel = new DefaultLinkModel();
    // A malformed URL is logged, not thrown. The link model then stays without a URL, but the
    // action is still installed with the raw string.
    try
    {
      URL dest = new URL(url);
      linkModel.setURL(dest);
    }
    catch (MalformedURLException e)
    {
      PACKAGE_LOGGER.error("Could not set URL: {0} for RHyperlink widget!", e, new Object[]{url}); //$NON-NLS-1$
    }
    LinkAction hyperlinkAction = new LinkAction(linkModel);
    hyperlinkAction.putValue(HYPERLINK_URL, url);
    // Each value is copied from the hyperlink at this moment. Later changes to text, tool tip,
    // icon, command or mnemonic are not copied into the action. All values are set before
    // setAction installs it.
    hyperlinkAction.putValue(IAction.NAME, owner.getText());
    // Without a tool tip, the raw URL string becomes the description.
    String shortDescription = owner.getToolTipText() != null ? owner.getToolTipText() : url;
    hyperlinkAction.putValue(IAction.SHORT_DESCRIPTION, shortDescription);
    hyperlinkAction.putValue(IAction.SMALL_ICON, owner.getIcon());
    hyperlinkAction.putValue(IAction.ACTION_COMMAND_KEY, owner.getActionCommand());
    hyperlinkAction.putValue(IAction.MNEMONIC_KEY, owner.getMnemonic());
    owner.setAction(hyperlinkAction);
  }

  private static final void applyIconUri(RHyperlink owner, String iconUri)
  {
    owner.fImpl.setIconUri(iconUri);
  }

  private static final void applyPressedIconUri(RHyperlink owner, String pressedIconUri)
  {
    owner.fImpl.setPressedIconUri(pressedIconUri);
  }

  private static final void applyRolloverIconUri(RHyperlink owner, String rolloverIconUri)
  {
    owner.fImpl.setRolloverIconUri(rolloverIconUri);
  }

  private static final void applySelectedIconUri(RHyperlink owner, String selectedIconUri)
  {
    owner.fImpl.setSelectedIconUri(selectedIconUri);
  }

  private static final void applyStyle(RHyperlink owner, String style)
  {
    owner.fImpl.setStyle(style);
  }
}
