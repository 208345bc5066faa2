/*
 * Keeps the Elasticsearch indices of one IndexName in step with stored documents: it adds,
 * updates, deletes and counts documents, and it manages the alias that points at the current
 * concrete index. Every request goes through execute, which wraps it in a JestOperation and throws
 * ElasticsearchException unless the response succeeded. Alias work starts from getAliases, whose
 * response keys are index names; getAllIndicesForAlias narrows them to the alias itself or
 * "<alias>-<digits>". After a new index has been filled, linkAliasAndDeleteOldIndices repoints the
 * alias and drops the older indices.
 */
package ch.veltavan.ivy.business.data.store.search.internal.elasticsearch;

import ch.veltavan.ivy.business.data.store.restricted.IndexDocument;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.searchbox.action.Action;
import io.searchbox.client.JestClient;
import io.searchbox.client.JestResult;
import io.searchbox.core.Bulk;
import io.searchbox.core.Cat;
import io.searchbox.core.CatResult;
import io.searchbox.core.Count;
import io.searchbox.core.CountResult;
import io.searchbox.core.Delete;
import io.searchbox.core.Index;
import io.searchbox.indices.DeleteIndex;
import io.searchbox.indices.aliases.AddAliasMapping;
import io.searchbox.indices.aliases.GetAliases;
import io.searchbox.indices.aliases.ModifyAliases;
import io.searchbox.indices.aliases.RemoveAliasMapping;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Provide access to indexed content, create, delete, query
 */
public class JestIndex
{
  /**
   * Global switch read only by updateDocument, which returns without sending a request while it is
   * false.
   */
  public static boolean enabled = true;

  /**
   * extension name of the separate ascii version of a String field
   */
  public static final String ASCII_STRING_FIELD_SUFFIX = "ascii";

  /**
   * maximum length of an ascii string field content
   */
  public static final int ASCII_STRING_FIELD_MAX_LENGTH = 256;

  private final JestClient client;

  private final IndexName indexName;

  public JestIndex(JestClient client, IndexName indexName)
  {
    this.client = client;
    this.indexName = indexName;
  }

  /**
   * Bulk add documents to an index
   * @param documents a list of documents to index
   */
  public void addDocuments(List<IndexDocument> documents)
  {
    // Each document becomes its own index action inside one bulk request, so N documents cost one
    // round trip; an empty list still reaches execute.
    Bulk.Builder bulkBuilder = new Bulk.Builder();
    for (IndexDocument doc : documents)
    {
      Index addStatement = createAddOrUpdateDocumentStatement(doc, true);
      bulkBuilder.addAction(addStatement);
    }
    Bulk bulk = bulkBuilder.build();
    execute(bulk, "add documents to index");
  }

  /**
   * Update a document's content in an index
   * @param doc the document to be updated
   */
  public void updateDocument(IndexDocument doc)
  {
    if(!enabled)
    {
      return;
    }
    Index updateStatement = createAddOrUpdateDocumentStatement(doc, false);
    execute(updateStatement, "update index of document");
  }

  private Index createAddOrUpdateDocumentStatement(IndexDocument doc, boolean bulk)
  {
    // With external versioning Elasticsearch keeps doc.version as given and accepts the write only
    // when it is higher than the stored version, so a stale update cannot overwrite newer content.
    // The "_doc" type is set only for single updates.
    Index.Builder builder = new Index.Builder(doc.json)
        .index(indexName.getName())
        .setParameter("version", doc.version)
        .setParameter("version_type", "external")
        .id(doc.id);
    if (!bulk)
    {
      builder.type("_doc");
    }
    return builder.build();
  }

  /**
   * Delete the document id'ed by <code>id</code> from the index
   * @param id the document's entity id
   */
  public void deleteDocument(String id)
  {
    // Deletes by entity id in indexName.getName(); any response Jest reports as unsuccessful
    // surfaces as ElasticsearchException from execute.
    Delete delete = new Delete.Builder(id)
        .index(indexName.getName())
        .type("_doc")
        .build();
    execute(delete, "delete document from index");
  }

  public void deleteIndex()
  {
    // If the alias name is itself a concrete index, only that index is deleted. Otherwise every
    // <alias>-<suffix> index is removed.
    if(indexName.isAlias())
    {
      if(isAliasARealIndex())
      {
        deleteIndex(indexName.getAlias());
      }
      else
      {
        getAllIndicesForAlias().forEach(this::deleteIndex);
      }
    }
    else
    {
      deleteIndex(indexName.getName());
    }
  }

  private void deleteIndex(String index)
  {
    // Only index-not-found is swallowed, so deleting an absent index is a no-op while connection
    // and other server errors still propagate.
    DeleteIndex deleteIndex = new DeleteIndex.Builder(index)
        .build();
    try
    {
      execute(deleteIndex, "delete search index");
    }
    catch (ElasticsearchException ex)
    {
      if(ex.isIndexNotFound())
      {
        return; // index may not have been created already
      }
      throw ex;
    }
  }

  /**
   * Count the number of indexed entries
   * @return the current search index document count. Zero if the index does not exist
   */
  public long getNumberOfDocuments()
  {
    try
    {
      String nameOfIndex = indexName.getName();
      // Returns 0 both when the count is missing from the response and when the index does not
      // exist; any other failure is rethrown.
      Count countDocs = new Count.Builder()
              .addIndex(nameOfIndex)
              .build();
      CountResult countRes = execute(countDocs, "get number of indexed '"+nameOfIndex+"' documents");
      if(countRes.getCount() == null) {
        return 0;
      }
      return countRes.getCount().longValue();
    }
    catch (ElasticsearchException ex)
    {
      if (ex.isIndexNotFound())
      {
        return 0;
      }
      throw ex;
    }
  }

  public Optional<JsonObject> getInfoOfDocuments()
  {
    // The first row of the cat listing whose "index" value is in this set is returned, so with
    // several matching indices the row order of the cat response decides which one; empty when
    // none match.
    Set<String> allIndicesForAlias = getAllIndicesForAlias();

    Cat indices = new Cat.IndicesBuilder().build();
    CatResult catResult = execute(indices, "get info of indexed '"+indexName.getName()+"' documents");
    for (JsonElement index : catResult.getJsonObject().get("result").getAsJsonArray())
    {
      JsonObject jsonIndex = index.getAsJsonObject();
      if(allIndicesForAlias.contains(jsonIndex.get("index").getAsString()))
      {
        return Optional.of(jsonIndex);
      }
    }
    return Optional.empty();
  }

  private <T extends JestResult> T execute(Action<T> request, String operation)
  {
    return new JestOperation<T>(this.client, request, operation).execute();
  }

  public void linkAliasAndDeleteOldIndices()
  {
    // Elasticsearch does not allow an alias to share its name with an existing index, so a
    // concrete index named like the alias is deleted before the alias is pointed at the current
    // index; the older numbered indices are removed only afterwards, so the alias never points at
    // nothing.
    if(isAliasARealIndex())
    {
      deleteIndex(indexName.getAlias());
    }
    updateAlias(indexName.getAlias());
    getAllIndicesForAliasButNotMyself().forEach(this::deleteIndex);
  }

  private boolean isAliasARealIndex()
  {
    JestResult result = getAliases();
    // True only when a concrete index name equals the alias exactly; an alias merely attached to
    // "<alias>-3" does not count.
    return result.getJsonObject().entrySet().stream().anyMatch(entry -> entry.getKey().equals(indexName.getAlias()));
  }

  public void updateAlias(String alias)
  {
    // Both actions travel in one aliases request, which Elasticsearch applies together, so the
    // alias moves from every index ("_all") to the current index without a gap.
    RemoveAliasMapping removeAliasMapping = new RemoveAliasMapping.Builder("_all", alias).build();
    AddAliasMapping addAlias = new AddAliasMapping.Builder(indexName.getName(), alias).build();
    ModifyAliases.Builder modifyAliasBuilder = new ModifyAliases.Builder(removeAliasMapping);
    modifyAliasBuilder.addAlias(addAlias);
    execute(modifyAliasBuilder.build(), "modify alias");
  }

  private Set<String> getAllIndicesForAliasButNotMyself()
  {
    Set<String> indices = getAllIndicesForAlias();
    // Every other <alias>-<suffix> index is treated as an old index.
    indices.remove(indexName.getName());
    return indices;
  }

  private Set<String> getAllIndicesForAlias()
  {
    JestResult result = getAliases();
    String alias = indexName.getAlias();
    // For alias "biz" this keeps "biz" and "biz-17" but drops "biz-old" and "biz-1-2", which the
    // wildcard in getAliases also returned.
    return result.getJsonObject().entrySet().stream()
            .map(Map.Entry::getKey)
            .filter(index -> index.equals(alias) || index.matches(Pattern.quote(alias) + "-\\d+"))
            .collect(Collectors.toSet());
  }

  private JestResult getAliases()
  {
    GetAliases getAliases = new GetAliases.Builder()
            .addIndex(indexName.getAlias() + "*")
            .build();

    return execute(getAliases, "get aliases");
  }
}
