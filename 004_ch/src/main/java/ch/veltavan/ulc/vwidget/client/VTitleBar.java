/*
 * Builds a header strip for a portlet-style pane: a title label with an icon, an operation bar of
 * buttons, and a hidden text field for editing the title, all placed in one GridBagLayout cell.
 * Mouse listeners on the panel and on each operation button show the buttons while the pointer is
 * over the header and hide them when it leaves or presses. Mouse motion picks the cursor and
 * tooltip. The maximum, configurable and refreshable flags and isPortletPane decide which buttons
 * mouseEnter shows, so they take effect the next time the pointer enters the header.
 */
package ch.veltavan.ulc.vwidget.client;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class VTitleBar extends JPanel
{
  private static final long serialVersionUID = -4690425604373325690L;
  private JLabel fLabelTitle;
  private VOperationBar fOperationBar;
  private JTextField fChangeTitleTextField;

  private static final int DEFAULT_PADDING = 2;

  private int fColumnIndex;

  private boolean fIsMaximum;
  private boolean fIsMinimum;
  private boolean fIsConfigurable;
  private boolean fIsRefreshable;

  private boolean isPortletPane = true;

  private static final int WIDTH_OPERATION_BAR = 95;
  private static final int HEIGHT_OPERATION_BAR = 18;

  private static final int WIDTH_OPERATION_BAR_ON_MAXIMUM = 40;
  private static final int HEIGHT_OPERATION_BAR_ON_MAXIMUM = 18;

  /**
   * Calls the no-argument constructor first so the GridBagLayout is installed before any child is
   * added. All three children share grid cell (0,0): the operation bar is anchored east and the
   * label west, so they sit side by side. The text field stretches across the whole row but starts
   * hidden; switchView swaps which of them are visible.
   */
  public VTitleBar(ImageIcon icon, String title)
  {
    this();
    setName(title);
    fLabelTitle = new JLabel(title);
    fLabelTitle.setIcon(icon);
    fLabelTitle.setIconTextGap(6);
    fLabelTitle.setVisible(true);
    fOperationBar = new VOperationBar();
    fOperationBar.setPreferredSize(new Dimension(WIDTH_OPERATION_BAR, HEIGHT_OPERATION_BAR));

    // These setters are final, so calling them from the constructor cannot reach a subclass
    // override.
    setMaximum(false);
    setMinimum(false);

    fChangeTitleTextField = new JTextField(title);
    fChangeTitleTextField.setVisible(false);
    fChangeTitleTextField.setToolTipText("Press Enter to change title content");
    fChangeTitleTextField.setFont(fLabelTitle.getFont());

    add(fOperationBar, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(DEFAULT_PADDING, 4, DEFAULT_PADDING, 4), 0, 0));
    add(fLabelTitle, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(DEFAULT_PADDING, DEFAULT_PADDING, DEFAULT_PADDING, 2), 0, 0));
    add(fChangeTitleTextField, new GridBagConstraints(0, 0, 1, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(DEFAULT_PADDING, DEFAULT_PADDING, DEFAULT_PADDING, DEFAULT_PADDING), 0, 0));

    // Listener for Mouse enter, to show the operation buttons in the header
    MouseAdapter commonMouseEnter = new CommonMouseEnter();
    // Moving onto a child button makes the panel receive mouseExited, which hides the icons;
    // giving each button the same enter handler shows them again.
    getCloseButton().addMouseListener(commonMouseEnter);
    getMaximizeButton().addMouseListener(commonMouseEnter);
    getMinimizeButton().addMouseListener(commonMouseEnter);
    getRefreshButton().addMouseListener(commonMouseEnter);
    getConfigButton().addMouseListener(commonMouseEnter);

    // Listener for Mouse enter, to show the operation buttons in the header
    // in case the mouse enter the header background
    MouseAdapter titleBarMouseListener = new TitleBarMouseListener();
    addMouseListener(titleBarMouseListener);
    addMouseMotionListener(titleBarMouseListener);
  }

  class CommonMouseEnter extends MouseAdapter
  {
    public void mouseEntered(MouseEvent e)
    {
      mouseEnter();
    }

    public void mouseExited(MouseEvent e)
    {
      getOperationBar().showOperationIcon(false);
    }
  }

  class TitleBarMouseListener extends MouseAdapter
  {
    public void mouseEntered(MouseEvent mouseEvent)
    {
      mouseEnter();
    }

    public void mouseExited(MouseEvent mouseEvent)
    {
      getOperationBar().showOperationIcon(false);
    }

    /**
     * Pressing hides the buttons so they stay out of the way while the header is dragged;
     * releasing shows them again through mouseEnter.
     */
    public void mousePressed(MouseEvent mouseEvent)
    {
      getOperationBar().showOperationIcon(false);
    }

    public void mouseReleased(MouseEvent mouseEvent)
    {
      mouseEnter();
    }

    public void mouseMoved(MouseEvent mouseEvent)
    {
      // Assuming that mouseEvent occurred on a registered component
      int x = mouseEvent.getX();
      int y = mouseEvent.getY();
      // Cursor precedence: a text cursor over the title text of a portlet pane, otherwise a move
      // cursor when not maximized, otherwise the default cursor with the tooltip cleared.
      Rectangle2D bounds = detectTitleArea();
      // create a text cursor only if
      // i) isPortletPane is true
      // ii) mousePosition is in area of the titletext
      if (isPortletPane() && isMouseInTitleTextArea(x, y, bounds))
      {
        setToolTipText("Click to change the title");
        setCursor(new Cursor(Cursor.TEXT_CURSOR));
      }
      else if(!isMaximum())
      {
        setToolTipText("Drag and drop to move the portlet");
        setCursor(new Cursor(Cursor.MOVE_CURSOR));
      }      
      else if(isMaximum())
      {
        setToolTipText(null);
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      }

    }
  }

  /**
   * titleArea is read as start and end corners, not as origin and size. getWidth and getHeight are
   * compared as the right and bottom edges, which matches detectTitleArea storing end coordinates
   * in those slots. All four bounds are exclusive.
   */
  public boolean isMouseInTitleTextArea(int mouseX, int mouseY, Rectangle2D titleArea)
  {

    boolean isMouseXInTitleArea = mouseX > titleArea.getX() && mouseX < titleArea.getWidth();
    boolean isMouseYInTitleArea = mouseY > titleArea.getY() && mouseY < titleArea.getHeight();

    return isMouseXInTitleArea && isMouseYInTitleArea;
  }

  /**
   * Estimates where the title text sits from the label's font metrics, icon width and icon-text
   * gap. Example: a 16-pixel icon and a gap of 6 give startX = 2 + 2 + 16 + 6 = 26. Text 80 wide
   * then gives a right edge of 106, so x from 27 to 105 counts as inside. The vertical extent uses
   * the label's height, not the text's.
   */
  public Rectangle2D detectTitleArea()
  {
    FontMetrics metrics = fLabelTitle.getFontMetrics(fLabelTitle.getFont());
    Rectangle2D bounds = metrics.getStringBounds(fLabelTitle.getText(), null);

    int labelWidth = (int) bounds.getWidth();
    int labelHeight = fLabelTitle.getHeight();
    int iconWidth = fLabelTitle.getIcon().getIconWidth();
    int startX = DEFAULT_PADDING + 2 + iconWidth + fLabelTitle.getIconTextGap();
    int startY = DEFAULT_PADDING;

    return new Rectangle2D.Double(startX, startY, labelWidth + startX, labelHeight + startY);
  }


  /**
   * Close and minimize show only when not maximized. Config and refresh show only when their own
   * flag and isPortletPane are both true. Maximize always shows.
   */
  private void mouseEnter()
  {
    if (getCloseButton() != null)
    {
      getCloseButton().setVisible(!isMaximum());
    }
    getMinimizeButton().setVisible(!isMaximum());
    getConfigButton().setVisible(isConfigurable() && isPortletPane);
    getRefreshButton().setVisible(isRefreshable() && isPortletPane);
    getMaximizeButton().setVisible(true);

  }

  public void switchOnRefresh(boolean on)
  {
    isPortletPane = on;
  }

  public void switchOnConfig(boolean on)
  {
    isPortletPane = on;
  }

  public VTitleBar()
  {
    setLayout(new GridBagLayout());
  }

  /**
   * Narrower size for the maximized state, in which mouseEnter hides close and minimize;
   * restoreOperationBarSize puts back the 95-pixel width.
   */
  public void resizeOperationBarOnMaximum()
  {
    fOperationBar.setPreferredSize(new Dimension(WIDTH_OPERATION_BAR_ON_MAXIMUM, HEIGHT_OPERATION_BAR_ON_MAXIMUM));
  }

  public void restoreOperationBarSize()
  {
    fOperationBar.setPreferredSize(new Dimension(WIDTH_OPERATION_BAR, HEIGHT_OPERATION_BAR));
  }

  public JLabel getLabelTitle()
  {
    return fLabelTitle;
  }


  public void setTitle(String title)
  {
    fLabelTitle.setText(title);
    fChangeTitleTextField.setText(title);
  }

  /**
   * Changes only the label; the edit field keeps the last title passed to setTitle.
   */
  public void setTemporaryTitle(String title)
  {
    fLabelTitle.setText(title);
  }

  public JTextField getChangeTitleTextField()
  {
    return fChangeTitleTextField;
  }

  public void setIcon(ImageIcon icon)
  {
    if (fLabelTitle != null)
    {
      fLabelTitle.setIcon(icon);
    }
  }

  /**
   * The JPanel super constructor installs look-and-feel defaults through this method while
   * fLabelTitle is still null, hence the check. Once the label exists the edit field does too,
   * because the constructor makes no font call between creating them.
   */
  public void setFont(Font f)
  {
    super.setFont(f);
    if (fLabelTitle != null)
    {
      fLabelTitle.setFont(f);
      fChangeTitleTextField.setFont(f);
    }
  }

  // Overridden to set title text foreground
  public void setForeground(Color fg)
  {
    super.setForeground(fg);
    // Same null guard as setFont, for defaults applied during super construction.
    if (fLabelTitle != null)
    {
      fLabelTitle.setForeground(fg);
      fChangeTitleTextField.setForeground(fg);
    }
  }

  public void setBackground(Color color)
  {
    // Overridden to set the background of the operation bar as well
    super.setBackground(color);
    // The operation bar is still null when the look-and-feel sets a background during super
    // construction.
    if (getOperationBar() != null)
    {
      getOperationBar().setBackground(color);
    }
  }

  public int getColumnIndex()
  {
    return fColumnIndex;
  }

  public void setColumnIndex(int columnIndex)
  {
    this.fColumnIndex = columnIndex;
  }

  public VOperationBar getOperationBar()
  {
    return fOperationBar;
  }

  public final void setMaximum(boolean isMaximum)
  {
    fIsMaximum = isMaximum;
  }

  public boolean isMaximum()
  {
    return fIsMaximum;
  }

  public boolean isMinimum()
  {
    return fIsMinimum;
  }

  public final void setMinimum(boolean isMinimum)
  {
    this.fIsMinimum = isMinimum;
  }

  /**
   * A configurable Portlet displays the configure icon on his header.
   * 
   * @param configurable
   */
  public void setConfigurable(boolean configurable)
  {
    fIsConfigurable = configurable;
  }

  public boolean isConfigurable()
  {
    return fIsConfigurable;
  }

  public boolean isRefreshable()
  {
    return fIsRefreshable;
  }

  public void setRefreshable(boolean isRefreshable)
  {
    fIsRefreshable = isRefreshable;
  }

  public JButton getCloseButton()
  {
    return getOperationBar().getBtnClose();
  }

  public JButton getMaximizeButton()
  {
    return getOperationBar().getBtnMaximize();
  }

  public JButton getMinimizeButton()
  {
    return getOperationBar().getBtnMinimize();
  }

  public JButton getConfigButton()
  {
    return getOperationBar().getBtnConfig();
  }

  public JButton getRefreshButton()
  {
    return getOperationBar().getBtnRefresh();
  }

  /**
   * true shows only the edit field; false shows the label and the operation bar instead.
   */
  public void switchView(boolean isConfigTitle)
  {
    fLabelTitle.setVisible(!isConfigTitle);
    fOperationBar.setVisible(!isConfigTitle);
    fChangeTitleTextField.setVisible(isConfigTitle);
  }

  public void switchOffIcons()
  {
    // Switch off refresh and config button, but not the close button
    getRefreshButton().setVisible(false);
    getConfigButton().setVisible(false);
  }

  public boolean isPortletPane()
  {
    return isPortletPane;
  }

  public void setPortletCloseable(boolean closeable)
  {
    fOperationBar.setPortletCloseable(closeable);
  }
}
