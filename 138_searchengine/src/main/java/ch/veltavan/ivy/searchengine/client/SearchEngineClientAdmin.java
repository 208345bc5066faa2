/*
 * Runs cluster-wide REST calls against the search engine's base target: waits for readiness and
 * health, reads info and disk watermarks, deletes indices in bulk and manages index templates.
 * Each call closes its response through try-with-resources and passes it to ResponseCheck with a
 * message supplier.
 */
package ch.veltavan.ivy.searchengine.client;

import ch.veltavan.ivy.searchengine.client.impl.ResponseCheck;
import ch.veltavan.ivy.searchengine.index.IndexTemplate;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.concurrent.TimeoutException;

import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Response;

public class SearchEngineClientAdmin
{
  private final WebTarget webTarget;

  public SearchEngineClientAdmin(WebTarget webTarget)
  {
    this.webTarget = webTarget;
  }

  /**
   * Returns null once the engine is ready. On timeout it returns the last exception the readiness
   * helper recorded instead of throwing it, so callers must check the result.
   */
  public Exception waitOnReady()
  {
    var esReady = new SearchEngineReady(this);
    try
    {
      esReady.waitOnReady();
      return null;
    }
    catch (TimeoutException ex)
    {
      return esReady.lastException();
    }
  }

  public void waitOnClusterHealth()
  {
    // wait_for_status=yellow asks the cluster to hold its answer until health reaches at least
    // yellow.
    try (var resp = webTarget.path("/_cluster/health/_all")
            .queryParam("wait_for_status", "yellow")
            .request().get())
    {
      new ResponseCheck(resp).success(() -> "Could not wait on cluster health");
    }
  }

  public void deleteAllIndices(String indexPrefix)
  {
    // Wildcard path: for example, prefix "ivy" deletes every index whose name starts with "ivy-".
    try (var resp = webTarget.path(indexPrefix + "-*").request().delete())
    {
      new ResponseCheck(resp).success(() -> "Could not delete all indices " + indexPrefix);
    }
  }

  public SearchEngineInfo getInfo()
  {
    try (var healthResponse = webTarget.path("/_cluster/health/_all").request().get())
    {
      // Both responses are opened before either check, so both are closed even when the first
      // check throws.
      try (var pingResponse = webTarget.request().get())
      {
        new ResponseCheck(healthResponse).success(() -> "Could not get health state");
        new ResponseCheck(pingResponse).success(() -> "Could not ping search engine");
        var health = healthResponse.readEntity(JsonNode.class).get("status").asText();
        var ping = pingResponse.readEntity(JsonNode.class);
        // The cluster name and version number come from the root ping, and the status comes from
        // the health call.
        return new SearchEngineInfo(ping.get("cluster_name").asText(), health, ping.get("version").get("number").asText());
      }
    }
  }

  public Watermark getWatermark()
  {
    // include_defaults and flat_settings return unset settings under "defaults" as dotted keys, so
    // each watermark key is read as one flat name.
    try (var settingsResponse = webTarget.path("/_cluster/settings")
            .queryParam("include_defaults", "true")
            .queryParam("flat_settings", "true")
            .request().get())
    {
      new ResponseCheck(settingsResponse).success(() -> "Could not get watermark information");

      var def = settingsResponse.readEntity(JsonNode.class).get("defaults");
      String diskPrefix = "cluster.routing.allocation.disk.";
      // path is used rather than get, so an absent setting yields an empty string instead of a
      // NullPointerException.
      return new Watermark(def.path(diskPrefix + "threshold_enabled").asText(),
          def.path(diskPrefix + "watermark.low").asText(),
          def.path(diskPrefix + "watermark.high").asText(),
          def.path(diskPrefix + "watermark.flood_stage").asText());
    }
  }

  public void createOrUpdateTemplate(IndexTemplate template)
  {
    // PUT overwrites a template of the same name, so this call both creates and updates.
    try (var response = webTarget.path("_template").path(template.name()).request().put(Entity.json(template.json())))
    {
      new ResponseCheck(response).success(() -> "Could not create or update template");
    }
  }

  /**
   * Get the version of a given {@code template} that's currently loaded in the search engine
   *
   * @param template specifies the template to check
   * @return the version or -1 if the template was not found or does not have a version
   */
  public int getTemplateVersion(IndexTemplate template)
  {
    try (Response response = webTarget.path("_template").path(template.name()).request().get())
    {
      var check = new ResponseCheck(response);
      if (check.isNotFound())
      {
        return -1;
      }
      var entity = response.readEntity(JsonNode.class);
      // The body maps each template name to its definition, so the version sits one level below
      // the name.
      var templateJson = entity.get(template.name());
      if (templateJson == null)
      {
        return -1;
      }
      var version = templateJson.get("version");
      if (version == null)
      {
        return -1;
      }
      return version.asInt();
    }
  }
}
