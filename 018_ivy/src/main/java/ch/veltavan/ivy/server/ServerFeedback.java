/*
 * Server-side feedback that sends its output to this package's logger through the shared default
 * feedback implementation.
 */
package ch.veltavan.ivy.server;

import ch.veltavan.log.Logger;
import ch.veltavan.util.Feedback;

public class ServerFeedback extends Feedback.DefaultFeedbackImpl
{
  private static final Logger LOGGER = Logger.getPackageLogger(ServerFeedback.class);

  public ServerFeedback()
  {
    super(LOGGER);
  }
}
