package ch.veltavan.ivy.process.model.diagram;

import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.diagram.value.Size;

public class GridUtil
{
  public static final int GRID_MIN_SNAP_GRANULARITY_IN_PX = 2;
  public static final int GRID_SNAP_GRANULARITY_IN_PX = 8;
  public static final int MAIN_GRID_IN_PX = 32;

  public static final int HALF_MAIN_GRID_IN_PX = MAIN_GRID_IN_PX / 2;

  public static int roundToGrid(int value)
  {
    return roundToGrid(value, GridUtil.GRID_SNAP_GRANULARITY_IN_PX);
  }

  public static Position roundToGrid(Position pos)
  {
    return new Position(GridUtil.roundToGrid(pos.x), GridUtil.roundToGrid(pos.y));
  }

  public static Size roundToGrid(Size size)
  {
    return new Size(GridUtil.roundToGrid(size.width), GridUtil.roundToGrid(size.height));
  }

  public static int roundToHalfMainGrid(int value)
  {
    return roundToGrid(value, GridUtil.HALF_MAIN_GRID_IN_PX);
  }

  public static int roundToMainGridOrHalfMainGridIfCloseEnough(int value)
  {
    int halfMainGriddedValue = roundToHalfMainGrid(value);
    // Keeps the half main grid value when it lies less than 4 px away, otherwise uses the main
    // grid. 50 → 48 (off by 2), 42 → 32, since 48 is off by 6.
    if (Math.abs(halfMainGriddedValue - value) < GRID_SNAP_GRANULARITY_IN_PX / 2)
    {
      return halfMainGriddedValue;
    }
    return roundToMainGrid(value);
  }

  public static Position roundToMainGridOrHalfMainGridIfCloseEnough(Position position)
  {
    return new Position(roundToMainGridOrHalfMainGridIfCloseEnough(position.x),
      roundToMainGridOrHalfMainGridIfCloseEnough(position.y));
  }

  public static int roundToMainGrid(int value)
  {
    return roundToGrid(value, GridUtil.MAIN_GRID_IN_PX);
  }

  /**
   * Integer division truncates toward zero, hence the separate negative branch; halves round away
   * from zero. With 8 px, 4 → 8, 3 → 0, −4 → −8 and −3 → 0.
   */
  public static int roundToGrid(int value, int gridSize)
  {
    if (value < 0)
    {
      return (value - (gridSize / 2)) / gridSize * gridSize;
    }
    return (value + (gridSize / 2)) / gridSize * gridSize;
  }

  public static Position roundToGrid(Position position, int gridSize)
  {
    return new Position(roundToGrid(position.x, gridSize), roundToGrid(position.y, gridSize));
  }

  public static Position roundToGrid(Position position, Size gridSize)
  {
    return new Position(roundToGrid(position.x, gridSize.width), roundToGrid(position.y, gridSize.height));
  }

  /**
   * Apply all small snap corrections to obtain the height of one element.
   *
   * @param elementHeight the height of an element as defined by the style
   * @param gridSnap the snap grid
   * @return the height that will be used for the element. In correspondence to the styles
   */
  public static int getElementSnapHeight(int elementHeight, int gridSnap)
  {
    // The height is snapped up, then reduced by 4: 30 with snap 8 → 32 → 28.
    return snapToNextGridSize(elementHeight, gridSnap) - 4;
  }

  /**
   * Apply all small snap corrections to obtain the width of one element.
   *
   * @param elementWidth the width of an element as defined by the style
   * @param gridSnap the snap grid
   * @return the width that will be used for the element. In correspondence to the styles
   */
  public static int getElementSnapWidth(int elementWidth, int gridSnap)
  {
    return snapToNextGridSize(elementWidth, gridSnap);
  }

  /**
   * Move the value to the next grid point
   *
   * @param value
   * @return roundUpToGrid(value, mainGridSize)
   */
  public static int getNextMainGridSize(int value)
  {
    return snapToNextGridSize(value, GridUtil.MAIN_GRID_IN_PX);
  }

  /**
   * Move the size to the next grid point
   *
   * @param value
   * @return roundUpToGrid(value, mainGridSize)
   */
  public static Size getNextMainGridSize(Size value)
  {
    return new Size(getNextMainGridSize(value.width), getNextMainGridSize(value.height));
  }

  /**
   * Rounds non-negative values up to the next multiple; exact multiples are unchanged. 45 with 32
   * gives 64.
   */
  private static int snapToNextGridSize(int value, int gridSize)
  {
    int rest = value % gridSize;
    if (rest == 0)
    {
      return value;
    }
    int pixelsToNextSnap = gridSize - rest;
    return value + pixelsToNextSnap;
  }

}
