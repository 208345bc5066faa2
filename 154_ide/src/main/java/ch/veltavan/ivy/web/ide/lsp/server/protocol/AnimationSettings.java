/*
 * Holds an animate flag and an integer speed, both set only by the constructor and read through
 * getters.
 */
package ch.veltavan.ivy.web.ide.lsp.server.protocol;

public class AnimationSettings
{
  private boolean animate;
  private int speed;

  public AnimationSettings(boolean animate, int speed)
  {
    this.animate = animate;
    this.speed = speed;
  }

  public boolean isAnimate()
  {
    return animate;
  }

  public int getSpeed()
  {
    return speed;
  }
}
