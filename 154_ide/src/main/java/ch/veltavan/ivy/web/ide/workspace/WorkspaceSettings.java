/*
 * Holds a workspace's animation settings, replaced as a whole because the record itself is
 * immutable.
 */
package ch.veltavan.ivy.web.ide.workspace;

public class WorkspaceSettings
{
  private AnimationSettings animationSettings = new AnimationSettings();

  public AnimationSettings animationSettings()
  {
    return animationSettings;
  }

  public void animationSettings(AnimationSettings settings)
  {
	  this.animationSettings = settings;
  }
}
