package ch.veltavan.ivy.bpm.engine.animation;

/**
 * Which processes the designer shows (and opens) while the engine animates a running request.
 */
public enum AnimationFollowMode {

  /** The animation is not followed at all. */
  NONE,

  /** Every process the request touches is shown, opened if needed. */
  FOLLOW_ALL_PROCESSES,

  /** Like {@link #FOLLOW_ALL_PROCESSES}, but the logic processes of dialogs are not entered. */
  DO_NOT_ENTER_DIALOG_PROCESSES,

  /** Only the top level business processes are followed. */
  FOLLOW_ONLY_TOP_BUSINESS_PROCESSES,

  /** Only processes that are already open in an editor are followed. */
  FOLLOW_ONLY_OPEN_PROCESSES,

  /** Only the process of the editor on top is followed. */
  FOLLOW_ONLY_TOP_PROCESSES

}
