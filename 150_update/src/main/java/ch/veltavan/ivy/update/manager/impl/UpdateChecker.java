/*
 * Runs one update check: it collects usage metrics, sends them as a JSON POST to the update
 * service and turns the JSON reply into two Release objects. UpdateManager gets a fresh instance
 * for each check through a provider and stores the returned Result. The class keeps no state of
 * its own beyond its static loggers and the shared ObjectMapper.
 */
package ch.veltavan.ivy.update.manager.impl;

import ch.veltavan.ivy.update.manager.Release;
import ch.veltavan.ivy.usage.metric.UsageMetricCollector;
import ch.veltavan.log.Logger;
import ch.veltavan.util.Version;
import ch.veltavan.util.debug.Measure;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;

/**
 * Check for update
 */
public class UpdateChecker
{
  /**
   * Jackson fills these components by name from the reply's fields latestReleaseVersion,
   * latestServiceReleaseVersion and url.
   */
  record ResultReturn(String latestReleaseVersion, String latestServiceReleaseVersion, URI url)
  {}

  private static final Logger LOGGER = Logger.getLogger(UpdateChecker.class);
  /**
   * This logger has its own category, so the sent usage data can be shown on its own by enabling
   * it at DEBUG.
   */
  private static final Logger METRIC_LOGGER = Logger.getLogger("ch.veltavan.ivy.update.metrics");
  private static final ObjectMapper MAPPER = new ObjectMapper();

  static final class Result
  {
    final Release latestRelease;
    final Release latestServiceReleaseForCurrentRelease;

    Result(Release latestRelease, Release latestServiceReleaseForCurrentRelease)
    {
      this.latestRelease = latestRelease;
      this.latestServiceReleaseForCurrentRelease = latestServiceReleaseForCurrentRelease;
    }
  }

  Result checkForUpdates() throws Exception
  {
    // The collection is timed, and the time is logged through LOGGER under the given label.
    var infos = Measure.logger("Usage metrics collection", LOGGER).time(UsageMetricCollector::collect);

    var usage = json(infos);
    var uri = UpdateService.getUri();
    var request = buildRequest(uri, usage.toString());
    var client = HttpClient
            .newBuilder()
            .followRedirects(HttpClient.Redirect.ALWAYS)
            .build();

    LOGGER.debug("Checking for updates on " + uri);
    // The supplier form builds the pretty-printed JSON only when this logger has DEBUG enabled.
    METRIC_LOGGER.debug(() -> "Usage stats: " + usage.toPrettyString());
    var response = client.send(request, HttpResponse.BodyHandlers.ofString());
    // The single url in the reply becomes the download URI of both Release objects built below.
    ResultReturn result = MAPPER.readValue(response.body(), ResultReturn.class);
    LOGGER.debug("Received update info: " + response.body());

    // Create Result object
    return new Result(
            new Release(Version.parse(result.latestReleaseVersion()), result.url()),
            new Release(Version.parse(result.latestServiceReleaseVersion()), result.url()));
  }

  private static HttpRequest buildRequest(URI uri, String payload)
  {
    return HttpRequest.newBuilder(uri)
            .header("Content-Type", "application/json")
            .POST(HttpRequest.BodyPublishers.ofString(payload))
            .build();
  }

  private static JsonNode json(Map<String, Object> infos)
  {
    return MAPPER.valueToTree(infos);
  }
}
