package ch.veltavan.ivy.process.model.diagram.shape.service.layout;

/**
 * Following policy is used to position the embedded start element within its parent
 * 
 * It contains a short-hand on how the embedded start is rendered. All definitions are in Pixels.
 * 
 * 
 * <pre>
 *     |-w-|---------frame-------------|-w-|                     y   
 *     |   |                            |   |                     |  
 *     +   +----------------------------+   |                     |    
 *     |   |                            |   |                 
 *     |   |          +--x--+           |   |                  (x0,y0)          
 *     |   |North     |      |           |   +   +  --------------(x)                      
 *     |   |          |      |           |   |   |                                      
 *     |   |          |      |<--y-----> |   |   |                                      
 *     |   |          |      |           |   |   |                                      
 *     h   +        --+------+------     |   |   |                                      
 *     |   |----|   |W  in     Edge  |   |   |   |                                      
 *     |   |           direction        E   +   +                                      
 *     |   |<--- h   |A (North for Dir.) |   |   |                 
 *     |   |          |S         |    South  |   |                 
 *     |   |       ########     +--z--+     |   |                 
 *     |   |       #      #     |           |   |                      
 *     |   |       #      #     +           |   |                      
 *     |   |         ####       -           |   |                        
 *     |   |                            |   |   |                        
 *     +   +----------------------------+   |   |                 
 *     |   |                            |   |   |                 
 *     |   |   Gate                     |   +   +
 *     |   |     ----                   |   |   0 (x/y=0,+- eventual border)
 *     |   |    (    )     Center   |          |   |  x  
 *     |   |     ----                   |   |  |  |  
 *   z   |   |                            |   |  |  +--y
 * </pre>
 * 
 * 
 */
public enum PositioningPolicy {

  /**
   * Gate placed on the border of the inner grid of the parent node.
   */
  INSIDE_NET_GRID(136, 128, 64);
  /**
   * All three values are pixels, and INSIDE_NET_GRID is the only constant that sets them.
   */
  private final int frameOversizeX;
  private final int frameOversizeY;
  /**
   * Exposed only through getGateCenterPositionDistanceToBorder(), not under its own name.
   */
  private final int borderPos;

  private PositioningPolicy(int frameOversizeX, int frameOversizeY,
          int borderPos) {
    this.frameOversizeX = frameOversizeX;
    this.frameOversizeY = frameOversizeY;
    this.borderPos = borderPos;
  }

  /**
   * @return the outward 'w' shift of frame in x direction to eventually place the
   *         gate to the outside of the parent (and inner grid) {@link #INSIDE_NET_GRID}
   */

  public int getFrameOversizeX() {
    return frameOversizeX;
  }

  /**
   * @return the outward 's' shift of frame in oversize of the two Y directions {@link #INSIDE_NET_GRID}
   */
  public int getFrameOversizeY() {
    return frameOversizeY;
  }

  

  /**
   * Convenience method, there is only one positioning policy.
   * @return the policy which is applied
   */
  public static PositioningPolicy bpmn() {
    // Always returns INSIDE_NET_GRID, even if more constants are added.
    return INSIDE_NET_GRID;
  }

  /**
   * The gate is usually positioned at the center of an edge. The edge is the corner used the nearest to
   * the parent node center.
   * @return the value x or y shift distance 'h' (dependent on the edge) from parent border where
   *         the gate X or Y position is placed {@link #INSIDE_NET_GRID}
   */
  public int getGateCenterPositionDistanceToBorder() {
    return borderPos;
  }

}
