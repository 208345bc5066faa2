package ch.veltavan.util;

import ch.veltavan.log.Logger;

/**
 * Receiver of feedback that a component gives while it works.
 */
public interface Feedback
{
  /**
   * Feedback whose messages go to a logger.
   */
  public static class DefaultFeedbackImpl implements Feedback
  {
    protected final Logger logger;

    public DefaultFeedbackImpl(Logger logger)
    {
      this.logger = logger;
    }
  }
}
