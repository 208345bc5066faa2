package ch.veltavan.ulc.vwidget.client;

import com.solvozo.base.client.UIButton;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * The Swing button of a button of the widget library that can show a badge: a red circle with a
 * number in its top right corner, e.g. the count of new items.
 */
public class VBadge extends UIButton.BasicButton
{
  private static final long serialVersionUID = 1L;

  private boolean fShowBadge;
  private final Integer fBadgeNumber;

  /**
   * @param badgeNumber the number the badge shows, <code>null</code> for an empty badge
   * @param icon the icon of the button, <code>null</code> for none
   */
  public VBadge(UIVButton owner, boolean showBadge, Integer badgeNumber, ImageIcon icon)
  {
    super(owner);
    fShowBadge = showBadge;
    fBadgeNumber = badgeNumber;
    if (icon != null)
    {
      setIcon(icon);
    }
  }

  public void setShowBadge(boolean showBadge)
  {
    fShowBadge = showBadge;
    repaint();
  }

  @Override
  public void setIcon(Icon icon)
  {
    super.setIcon(icon);
    repaint();
  }

  @Override
  protected void paintComponent(Graphics g)
  {
    super.paintComponent(g);
    if (!fShowBadge)
    {
      return;
    }
    Graphics2D g2 = (Graphics2D) g.create();
    try
    {
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      String text = fBadgeNumber == null ? "" : String.valueOf(fBadgeNumber);
      g2.setFont(getFont().deriveFont(Font.BOLD, Math.max(8f, getFont().getSize2D() - 2f)));
      FontMetrics metrics = g2.getFontMetrics();
      int height = metrics.getHeight();
      int width = Math.max(height, metrics.stringWidth(text) + height / 2);
      int x = getWidth() - width - 1;
      g2.setColor(Color.RED);
      g2.fillOval(x, 1, width, height);
      g2.setColor(Color.WHITE);
      g2.drawString(text, x + (width - metrics.stringWidth(text)) / 2, 1 + metrics.getAscent());
    }
    finally
    {
      g2.dispose();
    }
  }
}
