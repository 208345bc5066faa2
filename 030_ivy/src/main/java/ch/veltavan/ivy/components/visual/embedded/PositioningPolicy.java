/*
 * Holds per constant the extra frame width and height and the distance of a gate center from the
 * border; bpmn() returns the only constant.
 */
package ch.veltavan.ivy.components.visual.embedded;

public enum PositioningPolicy
{
  /**
   * Works out to 136 by 128 of extra frame, with gate centers 64 in from the border.
   */
  INSIDE_NET_GRID(8*17, 8*16, 64);

  PositioningPolicy(int frameOversizeX, int frameOversizeY, int borderPos)
  {
    this.frameOversizeX = frameOversizeX;
    this.frameOversizeY = frameOversizeY;
    this.borderPos = borderPos;
  }
  
  public int getFrameOversizeX()
  {
    return this.frameOversizeX;
  }
  
  public int getFrameOversizeY()
  {
    return this.frameOversizeY;
  }
  
  public int getGateCenterPositionDistanceToBorder()
  {
    return this.borderPos;
  }
  
  private int frameOversizeX;
  private int frameOversizeY;
  private int borderPos;
  
  public static PositioningPolicy bpmn()
  {
    return INSIDE_NET_GRID; 
  }

}
