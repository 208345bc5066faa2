/*
 * Holds a workspace's animation options and maps the text mode to an engine follow mode.
 */
package ch.veltavan.ivy.web.ide.workspace;

import ch.veltavan.ivy.bpm.engine.animation.AnimationFollowMode;

public record AnimationSettings(boolean animate, int speed, String mode)
{
  /**
   * Defaults to no animation, speed zero and an empty mode, which animationFollowMode maps to
   * following all processes.
   */
  public AnimationSettings()
  {
    this(false, 0, "");
  }

  public AnimationFollowMode animationFollowMode()
  {
    return switch(mode)
    {
      case "noEmbeddedProcesses" -> AnimationFollowMode.FOLLOW_ONLY_TOP_BUSINESS_PROCESSES;
      case "noDialogProcesses" -> AnimationFollowMode.DO_NOT_ENTER_DIALOG_PROCESSES;
      case "currentProcess" -> AnimationFollowMode.FOLLOW_ONLY_TOP_PROCESSES;
      case "openProcesses" -> AnimationFollowMode.FOLLOW_ONLY_OPEN_PROCESSES;
      default -> AnimationFollowMode.FOLLOW_ALL_PROCESSES;
    };
  }
}
