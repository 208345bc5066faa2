package ch.veltavan.ulc.vwidget.client.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.border.AbstractBorder;

/**
 * A border that paints arrows on the chosen sides of a component.
 * 
 */
public class MovingBorder extends AbstractBorder
{
  private static final long serialVersionUID = 1L;
  /**
   * Left side is visible
   */
  private boolean fHasLeft;
  /**
   * Right side is visible
   */
  private boolean fHasRight;
  /**
   * Up side is visible
   */
  private boolean fHasUp;
  /**
   * Down side is visible
   */
  private boolean fHasDown;
  /**
   * The color
   */
  private Color fColor;
  /**
   * Thickness of arrow for each direction
   */
  private int fThickness;

  /**
   * MovingBorder constructor
   * 
   * @param color Color of the Arrow
   * @param thickness Size of Arrow
   * @param hasLeft
   * @param hasRight
   * @param hasUp
   * @param hasDown 
   */
  public MovingBorder(Color color, int thickness, boolean hasLeft, boolean hasRight, boolean hasUp, boolean hasDown)
  {
    this.fColor = color;
    this.fThickness = thickness;
    this.fHasLeft = hasLeft;
    this.fHasRight = hasRight;
    this.fHasUp = hasUp;
    this.fHasDown = hasDown;
  }

  /*
   * (non-Javadoc)
   * @see javax.swing.border.Border#paintBorder(java.awt.Component, java.awt.Graphics, int, int, int, int)
   */
  public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
  {
    super.paintBorder(c, g, x, y, width, height);
    Color oldColor = g.getColor();
    // paint arrows
    Graphics2D g2 = (Graphics2D) g;
    g2.setColor(fColor);
    RenderingHints oldHints = g2.getRenderingHints();
    // To prevent that the arrows looked rough
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
      RenderingHints.VALUE_ANTIALIAS_ON);
    g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
      RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);

    int[] xpointLeft;
    int[] ypointLeft;

    int[] xpointUp;
    int[] ypointUp;

    int[] xpointRight;
    int[] ypointRight;

    int[] xpointDown;
    int[] ypointDown;

    int nPoints = 3;

    // Each arrow is a triangle with its tip on the edge and a base fThickness inward. With x=0,
    // y=0, height 20 and thickness 6, the points are (0,10), (6,7) and (6,13).
    if (fHasLeft)
    {
      xpointLeft = new int[]
      {
        x, x + fThickness, x + fThickness
      };
      ypointLeft = new int[]
      {
        y + height / 2, y + height/2 - fThickness/2, y + height/2 + fThickness/2
      };
      g2.fillPolygon(xpointLeft, ypointLeft, nPoints);
    }
    // fThickness/2 is an integer division, so an odd thickness such as 5 gives a base 4 px wide.
    if (fHasUp)
    {
      xpointUp = new int[]
      {
        x + width / 2, x + width/2 + fThickness/2, x + width/2 - fThickness/2 
      };
      ypointUp = new int[]
      {
        y, y + fThickness, y + fThickness
      };
      g2.fillPolygon(xpointUp, ypointUp, nPoints);
    }
    // The tip lies at x + width, one past the last pixel column of the area.
    if (fHasRight)
    {
      xpointRight = new int[]
      {
        x + width, x + width - fThickness, x + width - fThickness
      };
      ypointRight = new int[]
      {
        y + height / 2, y + height/2 - fThickness/2, y + height/2 +fThickness/2
      };
      g2.fillPolygon(xpointRight, ypointRight, nPoints);
    }
    if (fHasDown)
    {
      xpointDown = new int[]
      {
        x + width / 2, x + width/2 + fThickness/2, x + width/2 - fThickness/2
      };
      ypointDown = new int[]
      {
        y + height, y + height - fThickness, y + height - fThickness
      };
      g2.fillPolygon(xpointDown, ypointDown, nPoints);
    }
    g2.setRenderingHints(oldHints);
    g.setColor(oldColor);
  }

  /**
   * Getter for left side of arrowpainting parameter
   * 
   * @return hasLeft
   */
  public boolean hasLeft()
  {
    return fHasLeft;
  }

  /**
   * Getter for right side of arrowpainting parameter
   * 
   * @return hasRight
   */
  public boolean hasRight()
  {
    return fHasRight;
  }

  /**
   * Getter for up side of arrowpainting parameter
   * 
   * @return hasUp
   */
  public boolean hasUp()
  {
    return fHasUp;
  }

  /**
   * Getter for down side of arrowpainting parameter
   * 
   * @return hasDown
   */
  public boolean hasDown()
  {
    return fHasDown;
  }
}
