// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application;

import java.io.Serializable;

import com.solvozo.base.application.util.Insets;

/** Where and how a component is placed in a grid bag layout (the meaning of java.awt.GridBagConstraints). */
public class GridBagConstraints implements Serializable, Cloneable
{
  private static final long serialVersionUID = 1L;

  public static final int RELATIVE = -1;
  public static final int NONE = 0;
  public static final int BOTH = 1;
  public static final int HORIZONTAL = 2;
  public static final int VERTICAL = 3;
  public static final int CENTER = 10;
  public static final int NORTH = 11;
  public static final int NORTHEAST = 12;
  public static final int EAST = 13;
  public static final int SOUTHEAST = 14;
  public static final int SOUTH = 15;
  public static final int SOUTHWEST = 16;
  public static final int WEST = 17;
  public static final int NORTHWEST = 18;

  private int gridX = RELATIVE;
  private int gridY = RELATIVE;
  private int gridWidth = 1;
  private int gridHeight = 1;
  private double weightX;
  private double weightY;
  private int anchor = CENTER;
  private int fill = NONE;
  private Insets insets = new Insets(0, 0, 0, 0);
  private int iPadX;
  private int iPadY;

  public GridBagConstraints()
  {
  }

  public GridBagConstraints(int gridX, int gridY, int gridWidth, int gridHeight, double weightX, double weightY,
          int anchor, int fill, Insets insets, int iPadX, int iPadY)
  {
    this.gridX = gridX;
    this.gridY = gridY;
    this.gridWidth = gridWidth;
    this.gridHeight = gridHeight;
    this.weightX = weightX;
    this.weightY = weightY;
    this.anchor = anchor;
    this.fill = fill;
    this.insets = insets;
    this.iPadX = iPadX;
    this.iPadY = iPadY;
  }

  public int getGridX() { return gridX; }
  public int getGridY() { return gridY; }
  public int getGridWidth() { return gridWidth; }
  public int getGridHeight() { return gridHeight; }
  public double getWeightX() { return weightX; }
  public double getWeightY() { return weightY; }
  public int getAnchor() { return anchor; }
  public int getFill() { return fill; }
  public Insets getInsets() { return insets; }
  public void setInsets(Insets insets) { this.insets = insets; }
  public int getIPadX() { return iPadX; }
  public int getIPadY() { return iPadY; }

  @Override
  public GridBagConstraints clone()
  {
    try
    {
      // super.clone copies field by field, so the clone and this instance share one Insets object,
      // unlike java.awt.GridBagConstraints, whose clone gets its own copy of the insets.
      return (GridBagConstraints) super.clone();
    }
    catch (CloneNotSupportedException ex)
    {
      throw new IllegalStateException(ex);
    }
  }
}
