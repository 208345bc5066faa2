/*
 * Cluster-level operations on every index under one prefix, run through a shared JestClient. It
 * covers health waits, pings, bulk index deletion, the index template lifecycle and document
 * counts from the stats API. Every request goes through JestOperation, either execute, which the
 * callers' catch blocks show raises ElasticsearchException on failure, or tryToExecute, whose
 * result callers check with isSucceeded. The template is named prefix-template, and its stored
 * "version" is compared with CURRENT_TEMPLATE_VERSION to decide whether it is up to date.
 */
package ch.veltavan.ivy.business.data.store.search.internal.elasticsearch;

import ch.veltavan.ivy.business.data.store.restricted.ElasticSearchInfo;
import ch.veltavan.ivy.business.data.store.search.restricted.elasticsearch.server.ServerConfig;
import ch.veltavan.log.Logger;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.searchbox.action.Action;
import io.searchbox.client.JestClient;
import io.searchbox.client.JestResult;
import io.searchbox.cluster.Health;
import io.searchbox.core.Ping;
import io.searchbox.indices.DeleteIndex;
import io.searchbox.indices.Stats;
import io.searchbox.indices.template.DeleteTemplate;
import io.searchbox.indices.template.GetTemplate;
import io.searchbox.indices.template.PutTemplate;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public class JestElasticSearchServer
{
  /**
   * Compared for equality with the "version" field of the stored template. The template JSON
   * resource must carry this same number, or isTemplateUpToDate stays false.
   */
  public static final int CURRENT_TEMPLATE_VERSION = 7_40_00;

  private static final Logger LOGGER = Logger.getClassLogger(JestElasticSearchServer.class);
  private static final String IVY_TEMPLATE_FILE = "ivy.businessdata-template.json";
  private final JestClient client;
  private final String indexPrefix;

  public JestElasticSearchServer(JestClient client, String indexPrefix)
  {
    this.client = client;
    this.indexPrefix = indexPrefix;
  }

  public void waitOnClusterHealth()
  {
    // Blocks until the cluster reports at least yellow, the state where primary shards are
    // allocated.
    Health healthStatus = new Health.Builder().waitForStatus(Health.Status.YELLOW).build();
    execute(healthStatus, "wait for cluster health status at least yellow");
  }

  public void deleteAllIndices()
  {
    // The wildcard covers every index for this prefix. A not-found error means there was nothing
    // to delete and is ignored, while any other failure is rethrown.
    DeleteIndex deleteIndex = new DeleteIndex.Builder(indexPrefix + "-*").build();
    try
    {
      execute(deleteIndex, "delete search index");
    }
    catch(ElasticsearchException ex)
    {
      // ignore if no indices exists
      if (ex.isIndexNotFound())
      {
        return;
      }
      throw ex;
    }
  }

  /**
   * Returns null on success and the exception otherwise, including errors from a response that
   * lacks version.number, rather than throwing.
   */
  public Exception testConnection()
  {
    Ping ping = new Ping.Builder().build();
    try
    {
      JestResult result = execute(ping, "ping");

      String version = result.getJsonObject()
              .get("version").getAsJsonObject()
              .get("number").getAsString();
      if (StringUtils.isNotBlank(version))
      {
        return null;
      }
      return new RuntimeException("Could not read version of Elasticsearch server");
    }
    catch (Exception ex)
    {
      return ex;
    }
  }

  public ElasticSearchInfo getInfo()
  {
    try
    {
      JestResult healthResult = execute(new Health.Builder().build(), "health");
      // Cluster name and version come from the ping (root) response and status from the health
      // response. Any missing field becomes the wrapped RuntimeException.
      JestResult pingResult = execute(new Ping.Builder().build(), "ping");

      return new ElasticSearchInfo(
              pingResult.getJsonObject().get("cluster_name").getAsString(),
              healthResult.getJsonObject().get("status").getAsString(),
              pingResult.getJsonObject()
                      .get("version")
                      .getAsJsonObject()
                      .get("number")
                      .getAsString());
    }
    catch (Exception ex)
    {
      throw new RuntimeException("Could not read Elasticsearch info", ex);
    }
  }

  public void createOrUpdateTemplate()
  {
    createOrUpdateTemplate(getTemplateName(), getTemplateJson());
  }

  public void createOrUpdateTemplate(String json)
  {
    createOrUpdateTemplate(getTemplateName(), json);
  }

  public void createOrUpdateTemplate(String name, String json)
  {
    PutTemplate putTemplate = new PutTemplate.Builder(name, json).build();
    execute(putTemplate, "put template " + name);
  }

  private String getTemplateName()
  {
    return indexPrefix + "-template";
  }

  private String getTemplateJson()
  {
    String json = null;
    try
    {
      // Loads the JSON resource relative to JestIndex's package with the platform charset. It then
      // fills in the index pattern prefix-* and the configured total-fields limit. On any failure
      // it logs a warning and returns null.
      try (InputStream settingsStream = JestIndex.class.getResourceAsStream(IVY_TEMPLATE_FILE))
      {
        json = IOUtils.toString(settingsStream, Charset.defaultCharset());
      }
      json = json.replace("IVY_BUSINESSDATA_PREFIX", indexPrefix + "-*")
              .replace("$TOTAL_FIELDS_LIMIT$", totalFieldsLimit());
    }
    catch(Exception ex)
    {
      LOGGER.warn("Could not load '" + IVY_TEMPLATE_FILE + "'.", ex);
      return null;
    }
    return json;
  }

  public void deleteTemplate()
  {
    deleteTemplate(getTemplateName());
  }

  private String totalFieldsLimit()
  {
    return ServerConfig.instance().getTotalFieldsLimit();
  }

  /**
   * Every exception is swallowed, so deleting a template that does not exist, or a failed delete,
   * is silent.
   */
  public void deleteTemplate(String name)
  {
    try
    {
      DeleteTemplate deleteTemplate = new DeleteTemplate.Builder(name).build();
      execute(deleteTemplate, "delete template " + name);
    }
    catch (Exception ex)
    {
      // ignore if no template exists
    }
  }

  /**
   * @return true if the template in use is up to date with this version of engine
   */
  public boolean isTemplateUpToDate()
  {
    if (getTemplateVersion() == CURRENT_TEMPLATE_VERSION)
    {
      return true;
    }
    return false;
  }

  /**
   * @return true if the template in use is outdated to this version of engine
   */
  public boolean isTemplateOutdated()
  {
    return !isTemplateUpToDate();
  }

  /**
   * A result of -1 covers a missing template, a missing version field and any failed request.
   * Since -1 never equals CURRENT_TEMPLATE_VERSION, each of these counts as outdated.
   */
  private int getTemplateVersion()
  {
    GetTemplate getTemplate = new GetTemplate.Builder(getTemplateName()).build();
    try
    {
      JestResult result = execute(getTemplate, "get template");

      JsonObject template = result.getJsonObject().getAsJsonObject(getTemplateName());
      if (template == null)
      {
        return -1;
      }
      JsonElement version = template.get("version");
      if (version == null)
      {
        return -1;
      }
      return version.getAsInt();
    }
    catch (Exception ex)
    {
      return -1;
    }
  }

  public long countDocs()
  {
    // Turns off the stats sections that are not needed here, leaving the docs section that the
    // loop below reads.
    Stats stats = new Stats.Builder()
            .addIndex(indexPrefix + "-*")
            .flush(false)
            .get(false)
            .indexing(false)
            .merge(false)
            .refresh(false)
            .store(false)
            .warmer(false)
            .build();
    JestResult result = tryToExecute(stats, "get indexed documents");
    // A failed stats call, for example when no index exists yet, counts as zero documents instead
    // of throwing.
    if (!result.isSucceeded())
    {
      return 0;
    }
    JsonObject indices = result.getJsonObject()
       .getAsJsonObject("indices");

    long count = 0;
    // Sums primaries.docs.count, so replica copies are not counted twice.
    for (Map.Entry<String, JsonElement> indexEntry : indices.entrySet())
    {
      count += indexEntry.getValue().getAsJsonObject()
        .getAsJsonObject("primaries").getAsJsonObject("docs").get("count").getAsLong();
    }
    return count;
  }

  /**
   * @return map with type name and docs indexed
   */
  public Map<String, Long> getNumberOfDocsPerIndex()
  {
    Stats stats = new Stats.Builder()
            .addIndex(indexPrefix + "-*")
            .flush(false)
            .get(false)
            .indexing(false)
            .merge(false)
            .refresh(false)
            .store(false)
            .warmer(false)
            .build();
    JestResult result = tryToExecute(stats, "get indexed documents");
    if (!result.isSucceeded())
    {
      return Collections.emptyMap();
    }
    JsonObject json = result.getJsonObject();
    JsonObject indices = json.getAsJsonObject("indices");
    if (indices == null || indices.size() == 0)
    {
      return Collections.emptyMap();
    }

    Map<String, Long> numberOfDocsPerIndex = new LinkedHashMap<>();
    indices.entrySet().forEach(entry -> {
      String indexName = entry.getKey();
      // The key is the type part plus any suffix. Indices of different contexts that share type
      // and suffix map to the same key, and the later entry overwrites the earlier one.
      String typeName = IndexName.extractTypeName(indexPrefix, indexName);
      Long count = entry.getValue().getAsJsonObject()
              .getAsJsonObject("primaries").getAsJsonObject("docs").get("count").getAsLong();
      numberOfDocsPerIndex.put(typeName, count);
    });
    return numberOfDocsPerIndex;
  }

  private <T extends JestResult> T tryToExecute(Action<T> request, String operation)
  {
    return new JestOperation<>(client, request, operation).tryToExecute();
  }

  private <T extends JestResult> T execute(Action<T> request, String operation)
  {
    return new JestOperation<>(client, request, operation).execute();
  }

  public String getIndexPrefix()
  {
    return indexPrefix;
  }
}
