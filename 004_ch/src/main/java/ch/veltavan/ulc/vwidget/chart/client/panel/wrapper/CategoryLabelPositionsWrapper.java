/*
 * Maps five named label orientations to JFreeChart's predefined CategoryLabelPositions, from level
 * text through 45- and 90-degree rotations up or down, keeping a name string with each.
 */
package ch.veltavan.ulc.vwidget.chart.client.panel.wrapper;

import org.jfree.chart.axis.CategoryLabelPositions;

public enum CategoryLabelPositionsWrapper
{
  HORIZONTAL("HORIZONTAL", CategoryLabelPositions.STANDARD),
  DIAGONAL_DOWN("DIAGONAL_DOWN", CategoryLabelPositions.DOWN_45),
  VERTICAL_DOWN("VERTICAL_DOWN", CategoryLabelPositions.DOWN_90),
  DIAGONAL_UP("DIAGONAL_UP", CategoryLabelPositions.UP_45),
  VERTICAL_UP("VERTICAL_UP", CategoryLabelPositions.UP_90);

  private CategoryLabelPositions fCategoryLabelPosition;
  private String fName;

  CategoryLabelPositionsWrapper(String name, CategoryLabelPositions categoryLabelPosition)
  {
    fName = name;
    fCategoryLabelPosition = categoryLabelPosition;
  }

  public CategoryLabelPositions getCategoryLabelPosition()
  {
    return fCategoryLabelPosition;
  }

  /**
   * Returns the same text as the constant's own name, not anything read from the JFreeChart
   * object.
   */
  public String getCategoryLabelPositionName()
  {
    return fName;
  }
}
