/*
 * Builds a strip of five icon buttons (close, maximize, minimize, config and refresh) for a title
 * bar. The buttons are laid out right to left in a GridBagLayout, with a stretching filler to
 * their left. The constructor creates every button hidden and sized like the close icon.
 * showOperationIcon later shows or hides them, and consults the parent title bar for config and
 * refresh. Icons come from the look-and-feel defaults when present, otherwise from classpath
 * images. setPortletCloseable(false) can drop the close button permanently, after which
 * getBtnClose returns null.
 */
package ch.veltavan.ulc.vwidget.client;

import java.awt.ComponentOrientation;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.net.URL;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Custom operation bar for tab panels and titled panels.
 * <p>
 * Icons are taken from the UI defaults if available.
 * </p>
 * <p>
 * Remove close operation with {@link #setPortletCloseable(boolean)}
 * </p>
 * 
<p/>
 * <table WIDTH="" COLS=2 BORDER=0 CELLPADDING="1"
 *  CELLSPACING="0">
 * <tr>
 * <td ALIGN="CENTER" VALIGN="TOP" COLSPAN="2">
 * <p>
 * <b>Available LnF Keys: </b>
 * <hr>
 * </td>
 * </tr>
 * <tr ALIGN="CENTER" VALIGN="CENTER">
 * <td><small><b>InternalFrame.closeIcon</b></small></td>
 * <td><small>{@link Icon} - the close icon.</small></td>
 * </tr>
 * <tr ALIGN="CENTER" VALIGN="CENTER">
 * <td><small><b>InternalFrame.maximizeIcon</b></small></td>
 * <td><small>{@link Icon} - the maximize icon.</small></td>
 * </tr>
 * <tr ALIGN="CENTER" VALIGN="CENTER">
 * <td><small><b>InternalFrame.iconifyIcon</b></small></td>
 * <td><small>{@link Icon} - the minimize icon.</small></td>
 * </tr>
 * <tr ALIGN="CENTER" VALIGN="CENTER">
 * <td><small><b>InternalFrame.minimizeIcon</b></small></td>
 * <td><small>{@link Icon} - the restore icon.</small></td>
 * </tr>
 * 
<p/>
 */
@SuppressWarnings("serial")
public class VOperationBar extends JPanel
{
  /**
   * All five buttons are created once in the constructor and start hidden. Only btnClose can later
   * become null, through setPortletCloseable.
   */
  private JButton btnClose;

  private JButton btnMaximize;

  private JButton btnMinimize;

  private JButton btnConfig;

  private JButton btnRefresh;

  private static final String CLOSE_ICON_NAME = "CLOSE ICON";

  private static final String MAXIMIZE_ICON_NAME = "MAXIMIZE ICON";

  private static final String MINIMIZE_ICON_NAME = "MINIMIZE ICON";

  private static final String CONFIG_ICON_NAME = "CONFIG ICON";

  private static final String REFRESH_ICON_NAME = "REFRESH ICON";

  /**
   * Default picture padding in px.
   */
  private final static int DEFAULT_PADDING = 2;

  /**
   * Classpath paths rooted at "/" and read through getIconURL. They are used whenever the look and
   * feel supplies no icon for the matching key, and always for the config and refresh icons.
   */
  private static String closeIconURIString = "/resources/close_16.png";

  private static String maxIconURIString = "/resources/max_16.png";

  private static String minIconURIString = "/resources/min_16.png";

  private static String restoreIconURIString = "/resources/restore_16.png";

  private static String configIconURIString = "/resources/12_tool.png";

  private static String refreshIconURIString = "/resources/12_refresh.png";

  private static final String LNF_CLOSE_ICON_KEY = "InternalFrame.closeIcon";

  private static final String LNF_MAX_ICON_KEY = "InternalFrame.maximizeIcon";

  private static final String LNF_MIN_ICON_KEY = "InternalFrame.minimizeIcon";

  private static final String LNF_ICONIFY_KEY = "InternalFrame.iconifyIcon";

  @SuppressWarnings("boxing")
  public VOperationBar()
  {
    // Right-to-left orientation makes GridBagLayout put column 0 at the right edge. Close is
    // therefore rightmost, followed leftward by maximize, minimize, config and refresh, while the
    // filler in column 100 takes the remaining space on the left.
    setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
    setLayout(new GridBagLayout());

    final Cursor handCursor = new Cursor(Cursor.HAND_CURSOR);
    final Icon closeIcon = getCloseIcon();

    // Every button takes the close icon's size as its preferred size. With a 16 by 16 close icon,
    // a larger config icon would still get a 16 by 16 button.
    final Dimension iconDimension = new Dimension(closeIcon.getIconWidth(), closeIcon.getIconHeight());

    btnClose = createOperationButton(handCursor, iconDimension, closeIcon, CLOSE_ICON_NAME);
    btnMaximize = createOperationButton(handCursor, iconDimension, getMaximizeIcon(), MAXIMIZE_ICON_NAME);
    btnMinimize = createOperationButton(handCursor, iconDimension, getMinimizeIcon(), MINIMIZE_ICON_NAME);
    btnConfig = createOperationButton(handCursor, iconDimension, getConfigIcon(), CONFIG_ICON_NAME);
    btnRefresh = createOperationButton(handCursor, iconDimension, getRefreshIcon(), REFRESH_ICON_NAME);

    setTootips();

    final Dimension dimension = new Dimension(1, 1);

    // Filler for aligning the buttons to right
    add(new Box.Filler(dimension, dimension, dimension), new GridBagConstraints(100, 0, 1, 1, 1.0, 1.0,
        GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

    add(btnClose, createButtonConstraint(0));
    add(btnMaximize, createButtonConstraint(1));
    add(btnMinimize, createButtonConstraint(2));
    add(btnConfig, createButtonConstraint(3));
    add(btnRefresh, createButtonConstraint(4));
  }

  private void setTootips()
  {
    btnRefresh.setToolTipText("Refresh");
    btnMaximize.setToolTipText("Maximize");
    btnMinimize.setToolTipText("Minimize");
    btnClose.setToolTipText("Remove");
    btnConfig.setToolTipText("Configuration");
  }

  /**
   * The leading slash makes the path resolve against the classpath root. Class.getResource returns
   * null when no such resource exists.
   */
  private static URL getIconURL(String path)
  {
    return VOperationBar.class.getResource(path);
  }

  public final Icon getCloseIcon()
  {
    Icon pCloseIcon = UIManager.getIcon(LNF_CLOSE_ICON_KEY);
    return pCloseIcon == null ? new ImageIcon(getIconURL(closeIconURIString)) : pCloseIcon;
  }

  public static Icon getMaximizeIcon()
  {
    Icon maximunIcon = UIManager.getIcon(LNF_MAX_ICON_KEY);
    return maximunIcon == null ? new ImageIcon(getIconURL(maxIconURIString)) : maximunIcon;
  }

  public static Icon getMinimizeIcon()
  {
    Icon minimizeIcon = UIManager.getIcon(LNF_ICONIFY_KEY);
    return minimizeIcon == null ? new ImageIcon(getIconURL(minIconURIString)) : minimizeIcon;
  }

  /**
   * The restore icon is looked up under InternalFrame.minimizeIcon, while getMinimizeIcon uses
   * InternalFrame.iconifyIcon.
   */
  public static Icon getRestoreIcon()
  {
    Icon minimizeIcon = UIManager.getIcon(LNF_MIN_ICON_KEY);
    return minimizeIcon == null ? new ImageIcon(getIconURL(restoreIconURIString)) : minimizeIcon;
  }

  public final Icon getConfigIcon()
  {
    return new ImageIcon(getIconURL(configIconURIString));
  }

  public final Icon getRefreshIcon()
  {
    return new ImageIcon(getIconURL(refreshIconURIString));
  }

  private JButton createOperationButton(Cursor handCursor, final Dimension iconDimension, Icon icon,
      String name)
  {
    final JButton button = new JButton(icon);
    button.setName(name);
    button.setCursor(handCursor);
    // Buttons stay hidden until showOperationIcon(true) is called.
    button.setVisible(false);

    // With no border, fill, background or opacity and a zero margin, only the icon itself is
    // painted on the bar.
    button.setBorderPainted(false);
    button.setContentAreaFilled(false);
    button.setBackground(null);
    button.setOpaque(false);

    button.setPreferredSize(iconDimension);
    button.setMargin(new Insets(0, 0, 0, 0));
    return button;
  }

  /**
   * The parent must be a VTitleBar, or the casts below throw ClassCastException. Config and
   * refresh are shown only when the parent reports them enabled; otherwise they are hidden
   * whatever the argument.
   */
  public void showOperationIcon(boolean showOperationIcon)
  {
    // The close button is null once setPortletCloseable(false) has removed it.
    if (btnClose != null)
    {

      btnClose.setVisible(showOperationIcon);
    }

    btnMaximize.setVisible(showOperationIcon);
    btnMinimize.setVisible(showOperationIcon);

    btnConfig.setVisible(((VTitleBar) getParent()).isConfigurable() ? showOperationIcon : false);
    btnRefresh.setVisible(((VTitleBar) getParent()).isRefreshable() ? showOperationIcon : false);
  }

  public JButton getBtnClose()
  {
    return btnClose;
  }

  public JButton getBtnMaximize()
  {
    return btnMaximize;
  }

  public JButton getBtnMinimize()
  {
    return btnMinimize;
  }

  public JButton getBtnConfig()
  {
    return btnConfig;
  }

  public JButton getBtnRefresh()
  {
    return btnRefresh;
  }

  private GridBagConstraints createButtonConstraint(int p)
  {
    // Places the button in column p of row 0, with zero weight, no fill, anchored east, and 2 px
    // on the left and right. A 16 px wide icon therefore occupies a 20 px cell.
    return new GridBagConstraints(p, 0, 1, 1, 0., 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0,
        DEFAULT_PADDING, 0, DEFAULT_PADDING), 0, 0);
  }

  /**
   * Removes the close button if the portlet is not closeable.
   */
  public void setPortletCloseable(boolean closeable)
  {
    // Only false has an effect, and it is permanent: passing true later does not recreate the
    // button, and getBtnClose returns null from then on.
    if (!closeable && btnClose != null)
    {
      remove(btnClose);
      btnClose = null;
    }
  }
}
