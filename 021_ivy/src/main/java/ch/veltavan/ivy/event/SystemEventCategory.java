package ch.veltavan.ivy.event;

/**
 * The categories of {@link SystemEvent}s. Listeners register for categories.
 */
public enum SystemEventCategory
{
  /**
   * Events of the workflow: cases and tasks created or changed. Only the engine may send them.
   */
  WORKFLOW,

  /**
   * Events sent by user code (third party); they are also passed on to the other nodes of a
   * cluster.
   */
  THIRD_PARTY
}
