/*
 * Posts the installation report as a URL-encoded form to the update service and turns the reply
 * into two optional Release values. The reply body is read as "Name: value" lines into a map, and
 * analyzeReleaseResponse then looks up a version name and a URL name for each release, matching
 * them case-insensitively. A release is present only if its version parses and its URL is a valid
 * URI; otherwise that Result field is null. Send errors reach the caller, while a non-200 status
 * just yields two nulls.
 */
package ch.veltavan.ivy.update.internal;

import ch.veltavan.ivy.update.restricted.Release;
import ch.veltavan.log.Logger;
import ch.veltavan.util.Version;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;

public class UpdateChecker
{
  /**
   * The four names form two pairs, each a version name and its download URL name.
   */
  private static final String LATEST_RELEASE = "LatestRelease";
  private static final String LATEST_RELEASE_URI = "LatestReleaseUrl";
  private static final String LATEST_SERVICE_RELEASE_FOR_CURRENT_RELEASE = "LatestServiceReleaseForCurrentRelease";
  private static final String LATEST_SERVICE_RELEASE_FOR_CURRENT_RELEASE_URI = "LatestServiceReleaseForCurrentReleaseUrl";

  private static final Logger LOGGER = Logger.getPackageLogger(UpdateChecker.class);

  @Inject
  private InstallationInformation installationInformationProvider;

  /**
   * Immutable pair handed to UpdateManager; either field may be null.
   */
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
    // A new client per call; Redirect.ALWAYS follows every redirect, including HTTPS to HTTP,
    // unlike NORMAL.
    HttpClient client = java.net.http.HttpClient.newBuilder()
            .followRedirects(HttpClient.Redirect.ALWAYS)
            .build();
    HttpRequest request = HttpRequest.newBuilder(URI.create(installationInformationProvider.getUpdateServiceUrl()))
            .header("Content-Type", "application/x-www-form-urlencoded")
            .POST(formData())
            .build();
    // Blocks until the whole body is read as a string; IOException and InterruptedException
    // propagate to the caller.
    HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());

    Map<String, String> result = parseResponse(response);

    Release latestRelease = analyzeReleaseResponse(result, LATEST_RELEASE, LATEST_RELEASE_URI);
    Release latestServiceReleaseForCurrentRelease = analyzeReleaseResponse(result, LATEST_SERVICE_RELEASE_FOR_CURRENT_RELEASE, LATEST_SERVICE_RELEASE_FOR_CURRENT_RELEASE_URI);

    return new Result(latestRelease, latestServiceReleaseForCurrentRelease);
  }

  /**
   * Joins the entries as key=value with "&", both sides UTF-8 URL-encoded; e.g. JavaVersion with
   * value "17 LTS" becomes JavaVersion=17+LTS. The field order follows HashMap iteration and is
   * unspecified.
   */
  private HttpRequest.BodyPublisher formData()
  {
    StringBuilder builder = new StringBuilder();
    for (Map.Entry<String, String> entry : installationInformationProvider.getInstallationInformation().entrySet())
    {
      if (builder.length() > 0)
      {
        builder.append("&");
      }
      builder.append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8));
      builder.append("=");
      builder.append(URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8));
    }
    return HttpRequest.BodyPublishers.ofString(builder.toString());
  }

  private static Release analyzeReleaseResponse(Map<String, String> result, String versionResponseHeader, String uriResponseHeader)
  {
    Version version = null;
    URI uri = null;
    for (Map.Entry<String, String> entry : result.entrySet())
    {
      try
      {
        // If a name appears twice with different case, the entry visited last wins.
        if (versionResponseHeader.equalsIgnoreCase(entry.getKey()))
        {
          version = Version.parse(entry.getValue());
        }
        else if (uriResponseHeader.equalsIgnoreCase(entry.getKey()))
        {
          uri = new URI(entry.getValue());
        }
      }
      catch (Exception ex)
      {
        // An unparsable version or URI is only logged at debug level and leaves that half null,
        // which drops the release.
        LOGGER.debug("Could not analyze response name={0}, value={1}", ex, entry.getKey(), entry.getValue());
      }
    }
    // Both halves are needed; e.g. a reply with LatestRelease but no LatestReleaseUrl yields null
    // for that release.
    if (version == null || uri == null)
    {
      return null;
    }
    return new Release(version, uri);
  }

  private static Map<String, String> parseResponse(HttpResponse<String> response)
  {
    if (response.statusCode() != 200)
    {
      // Any status other than 200 gives an empty map, so both releases come back null.
      return Map.of();
    }

    Map<String, String> result = new HashMap<>();
    for (String line : response.body().split("\\r?\\n"))
    {
      String name = StringUtils.substringBefore(line, ":");
      String value = StringUtils.substringAfter(line, ":");
      // Lines without a colon, or with nothing before or after it, are skipped; a value of only
      // spaces passes and is stored as an empty string, and a repeated name overwrites the earlier
      // value.
      if (StringUtils.isNotEmpty(name) && StringUtils.isNotEmpty(value))
      {
        result.put(name.trim(), value.trim());
      }
    }
    return result;
  }
}
