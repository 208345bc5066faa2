/*
 * Manages one named index over REST: bulk and single writes, deletes, counts, reads, and alias
 * switching for reindexing. Writes are skipped while the manager reports indexing disabled, but
 * reads and alias operations do not check that flag. Alias state comes from a single wildcard
 * _alias lookup on the index name, filtered to the name itself and its <name>-<digits> indices.
 * The reindexing, current-index and cleanup methods all work from that map. Every request closes
 * its response through try-with-resources and passes the status to ResponseCheck, and a 404 mostly
 * means an empty or absent result.
 */
package ch.veltavan.ivy.searchengine.client;

import ch.veltavan.ivy.searchengine.client.impl.ResponseCheck;
import ch.veltavan.ivy.searchengine.manager.impl.SearchEngineManager;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;

import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;

/**
 * Index specific admin client access API (index admin, load, etc).
 */
public class SearchEngineClientIndex
{
  public static final String ASCII_STRING_FIELD_SUFFIX = "ascii";
  public static final int ASCII_STRING_FIELD_MAX_LENGTH = 256;

  private final WebTarget webTarget;
  private final IndexName indexName;
  private final SearchEngineManager esManager;

  SearchEngineClientIndex(WebTarget webTarget, IndexName indexName, SearchEngineManager esManager)
  {
    this.webTarget = webTarget;
    this.indexName = indexName;
    this.esManager = esManager;
  }

  public IndexName indexName()
  {
    return indexName;
  }

  /**
   * Sends every document in one _bulk request as newline-delimited JSON: for each document an
   * action line, then its source line, each ending in a newline.
   */
  public void addDocuments(List<IndexDocument> documents)
  {
    if (!esManager.indexingEnabled())
    {
      return;
    }

    String action = """
       {
         "index": {
           "_id": "${id}",
           "_index": "${index}",
           "version": "${version}",
           "version_type":"external"
         }
        }
    """;

    var str = new StringBuilder(1024);
    for (var doc : documents)
    {
      // Fills the placeholders and strips the template's line breaks, because the bulk format
      // needs each action on one line; doc id a1 at version 3 becomes one line carrying _id a1,
      // this client's index name and version 3.
      String metadata = action.replace("${id}", doc.id())
              .replace("${index}", indexName.name())
              .replace("${version}", String.valueOf(doc.version()))
              .replace("\n", "");
      
      str.append(metadata)
      .append("\n")
      .append(doc.json())
      .append("\n");
    }

    try (var response = webTarget.path("_bulk").request().post(Entity.json(str.toString())))
    {
      new ResponseCheck(response).bulk(() -> "Could not make bulk request");
    }
  }

  /**
   * Writes one document at its id with external version type, so the engine stores the document's
   * own version number instead of counting its own.
   */
  public void updateDocument(IndexDocument doc)
  {
    if (!esManager.indexingEnabled())
    {
      return;
    }
    try (var response = webTarget.path(indexName.name())
            .path("_doc")
            .path(doc.id())
            .queryParam("version", doc.version())
            .queryParam("version_type", "external")
            .request()
            .post(Entity.json(doc.json())))
    {
      new ResponseCheck(response).success(() -> "Could not update document " + doc.id());
    }
  }

  public void deleteDocument(String docId)
  {
    if (!esManager.indexingEnabled())
    {
      return;
    }
    try (var response = webTarget.path(indexName.name())
            .path("_doc")
            .path(docId)
            .request()
            .delete())
    {
      // A 404 means the document is already gone, so deleting it again is not an error.
      var check = new ResponseCheck(response);
      if (check.isNotFound())
      {
        return;
      }
      check.success(() -> "Could not delete document " + docId);
    }
  }

  /**
   * When the name is an alias, each matching index (the name itself or <name>-<digits>) is
   * deleted; otherwise only the concrete index is deleted.
   */
  public void deleteIndex()
  {
    if (isAlias(indexName))
    {
      getAllIndicesForAlias(indexName)
              .forEach(this::deleteIndex);
      return;
    }
    deleteIndex(indexName.name());
  }

  private void deleteIndex(String indexName)
  {
    try (var response = webTarget.path(indexName).request().delete())
    {
      var check = new ResponseCheck(response);
      if (check.isNotFound())
      {
        return;
      }
      check.success(() -> "Could not delete index " + indexName);
    }
  }

  public long getNumberOfDocuments()
  {
    return getNumberOfDocuments(indexName.name());
  }

  /**
   * Counts documents in the index picked by getReindexingIndex, or returns 0 when that finds none.
   */
  public long getNumberOfReindexingDocuments()
  {
    String info = getReindexingIndex();
    if(info == "")
    {
      return 0;
    }
    return getNumberOfDocuments(info);
  }

  private long getNumberOfDocuments(String indexName)
  {
    try (var response = webTarget.path(indexName)
            .path("_count")
            .request()
            .get())
    {
      // A missing index (404) and an unavailable engine both count as zero documents instead of
      // failing.
      var check = new ResponseCheck(response);
      if (check.isNotFound())
      {
        return 0L;
      }
      if (check.isUnavailable())
      {
        return 0L;
      }

      check.success(() -> "Could not get document count of " + indexName);
      return response.readEntity(JsonNode.class).get("count").asLong();
    }
  }

  /**
   * Fetches one document by id, returning null on 404 and otherwise the whole response body.
   */
  public JsonNode read(String docId)
  {
    try (var response = webTarget.path(indexName.name())
            .path("_doc")
            .path(docId)
            .request()
            .get())
    {
      var check = new ResponseCheck(response);
      if (check.isNotFound())
      {
        return null;
      }
      check.success(() -> "Could not read document " + docId);
      return response.readEntity(JsonNode.class);
    }
  }

  /**
   * Runs _search with no body, so the engine's default query and paging apply; returns null on
   * 404.
   */
  public JsonNode all()
  {
    try (var response = webTarget.path(indexName.name())
            .path("_search")
            .request()
            .get())
    {
      var check = new ResponseCheck(response);
      if (check.isNotFound())
      {
        return null;
      }
      check.success(() -> "Could not read all documents");
      return response.readEntity(JsonNode.class);
    }
  }

  /**
   * Returns the first _cat/indices row whose index name occurs within the name from
   * getCurrentIndex, which is the index the alias currently points to.
   */
  public Optional<JsonNode> getInfoOfIndex()
  {
    String indexName = getCurrentIndex();
    try (var response = webTarget.path("_cat/indices/_all")
            .request()
            .accept(MediaType.APPLICATION_JSON)
            .get())
    {
      new ResponseCheck(response).success(() -> "Could not load indices");
      var json = response.readEntity(JsonNode.class);
      for (var index : json)
      {
        if (indexName.contains(index.get("index").asText()))
        {
          return Optional.of(index);
        }
      }
    }
    return Optional.empty();
  }

  public void removeAliasAndDeleteIndicies()
  {
    // If the alias name is itself a concrete index, only that index is dropped. Otherwise every
    // <alias>-<millis> index except this client's index is dropped.
    if (isAliasARealIndex(indexName))
    {
      deleteIndex(indexName.name());
    }
    else
    {
      getAllIndicesForAliasButNotMyself(indexName)
              .forEach(this::deleteIndex);
    }
  }

  /**
   * Moves the alias named by newIndex onto this client's index. A concrete index with that name is
   * deleted first, since an alias cannot share a name with an index. Then the alias is switched,
   * and every other <name>-<digits> index except this client's is deleted.
   */
  public void linkAliasAndDeleteOldIndices(IndexName newIndex)
  {
    if (isAliasARealIndex(newIndex))
    {
      deleteIndex(newIndex.name());
    }

    updateAlias(newIndex);
    getAllIndicesForAliasButNotMyself(newIndex)
            .forEach(this::deleteIndex);
  }

  private boolean isAliasARealIndex(IndexName alias)
  {
    return getAllIndicesForAlias(alias).stream()
            .anyMatch(index -> index.equals(alias.name()));
  }

  public void updateAlias(IndexName newIndex)
  {
    // The alias is newIndex's name and the target is this client's index; the template removes
    // that alias from all indices and adds it back in one _aliases call.
    String body = UPDATE_ALIAS_TEMPLATE
            .replace("${alias}", newIndex.name())
            .replace("${index}", indexName.name());
    try (var response = webTarget
            .path("_aliases")
            .request()
            .post(Entity.json(body)))
    {
      new ResponseCheck(response).success(() -> "Could not update alias");
    }
  }

  private static final String UPDATE_ALIAS_TEMPLATE = """
    {
      "actions": [
        {
          "remove": {
            "index": "_all",
            "alias": "${alias}"
          }
        },
        {
          "add": {
            "index": "${index}",
            "alias": "${alias}"
          }
        }
      ]
    }
""";

  /**
   * Finds an index under this name that has no alias and is not this client's own, so one being
   * filled before the switch. Example: {tasks-1: aliases {tasks}, tasks-2: aliases {}} yields
   * tasks-2; no entries, or a lone entry equal to the own name, yields the empty string.
   */
  public String getReindexingIndex()
  {
    var aliasesNode = getAliasesJsonNode(indexName);
    var fields = aliasesNode.properties();
    if(aliasesNode.isEmpty())
    {
      return "";
    }

    var firstIndexName = aliasesNode.fieldNames().next();
    if(aliasesNode.size() == 1 && firstIndexName.equals(indexName.name()))
    {
      return "";
    }
    
    for(var field : fields)
    {
      if (hasAliasSet(field) || field.getKey().equals(indexName.name()))
      {
        continue;
      }
      
      return field.getKey();
    }

    return "";
  }
  
  /**
   * Returns the first index that carries an alias. It falls back to this client's name when none
   * has one, and returns the empty string when nothing matches the name.
   */
  public String getCurrentIndex()
  {
    var aliasesNode = getAliasesJsonNode(indexName);
    var fields = aliasesNode.properties();
    if(aliasesNode.isEmpty())
    {
      return "";
    }

    for(var field : fields)
    {
      if(hasAliasSet(field))
      {
        return field.getKey();
      }
    }

    return indexName.name();
  }

  private boolean hasAliasSet(Map.Entry<String, JsonNode> field)
  {
    var aliases = field.getValue().get("aliases");
    return !aliases.isEmpty();
  }

  /**
   * The same set without this client's own index, so cleanup never deletes the index in use.
   */
  private Set<String> getAllIndicesForAliasButNotMyself(IndexName indexName)
  {
    Set<String> allIndices = getAllIndicesForAlias(indexName);
    allIndices.remove(this.indexName.name());
    return allIndices;
  }

  /**
   * Example for name tasks: the lookup returns tasks, tasks-42 and tasksold, and only tasks and
   * tasks-42 remain.
   */
  private Set<String> getAllIndicesForAlias(IndexName indexName)
  {
    var aliasesNode = getAliasesJsonNode(indexName);
    var setOfIndices = new HashSet<String>();
    aliasesNode.fieldNames()
            .forEachRemaining(setOfIndices::add);
    // The lookup is by prefix; only the index itself and its <name>-<millis> indices belong to it.
    setOfIndices.removeIf(index -> !index.equals(indexName.name())
            && !index.matches(Pattern.quote(indexName.name()) + "-\\d+"));

    return setOfIndices;
  }

  /**
   * Requests the aliases of every index whose name starts with the given name, which yields a map
   * from index name to its aliases. A 404 becomes an empty object, so callers simply see no
   * indices.
   */
  private JsonNode getAliasesJsonNode(IndexName indexName)
  {
    try (var response = webTarget
            .path(indexName.name() + "*")
            .path("_alias")
            .request()
            .get())
    {
      if (response.getStatus() == 404)
      {
        return JsonNodeFactory.instance.objectNode();
      }

      new ResponseCheck(response).success(() -> "Could not load aliases");
      return response.readEntity(JsonNode.class);
    }
  }

  private boolean isAlias(IndexName indexName)
  {
    try (var response = webTarget.path(indexName.name())
            .path("_alias")
            .path("*")
            .request()
            .head())
    {
      return response.getStatus() == 200;
    }
  }

  /**
   * Returns the index's _mapping response, or null on 404.
   */
  public JsonNode mapping()
  {
    try (var response = webTarget.path(indexName.name())
            .path("_mapping")
            .request().get())
    {
      var check = new ResponseCheck(response);
      if (check.isNotFound())
      {
        return null;
      }
      check.success(() -> "Could not read mapping");
      return response.readEntity(JsonNode.class);
    }
  }

}
