/*
 * Startup health check that returns one HIGH message with a download link when the build is a
 * release candidate, and an empty list otherwise. Both Advisor and the constructor flag must
 * agree. Passing false turns the warning off whatever the build is.
 */
package ch.veltavan.ivy.server.impl.health;

import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.health.check.HealthCheck;
import ch.veltavan.ivy.health.check.HealthMessage;
import ch.veltavan.ivy.health.check.HealthSeverity;
import ch.veltavan.ivy.health.check.spi.AbstractHealthCheck;
import ch.veltavan.ivy.model.value.WebLink;

import java.net.URI;
import java.util.List;

public class ReleaseCandidateCheck extends AbstractHealthCheck
{
  private static final URI DOWNLOAD_URI = URI.create("https://developer.axonivy.com/download");
  private final boolean isReleaseCandidate;

  public ReleaseCandidateCheck()
  {
    // The no-argument form enables the check and leaves the decision to Advisor.
    this(true);
  }

  public ReleaseCandidateCheck(boolean isReleaseCandidate)
  {
    super("Release Candidate", "Checks if this is a release candidate version", HealthCheck.ExecuteTime.AT_STARTUP);
    this.isReleaseCandidate = isReleaseCandidate;
  }

  @Override
  public List<HealthMessage> check()
  {
    if (isReleaseCandidate())
    {
      return HealthMessage.create(HealthSeverity.HIGH)
              .message("Release Candidate")
              .description("Don't use this version in production it is a release candidate")
              .actionLink(WebLink.of(DOWNLOAD_URI))
              .toMessageList();
    }
    return List.of();
  }

  private boolean isReleaseCandidate()
  {
    // Both conditions must hold: if Advisor reports a release candidate but the flag is false,
    // this returns false and check returns an empty list.
    if (Advisor.instance().isReleaseCandidate() && isReleaseCandidate)
    {
      return true;
    }
    return false;
  }
}
