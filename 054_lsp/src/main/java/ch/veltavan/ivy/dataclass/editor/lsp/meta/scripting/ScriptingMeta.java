/*
 * Declares the "meta/scripting" JSON-RPC requests that supply type choices to the data class
 * editor. They cover the data classes visible from the edited project, a fixed list of common
 * scripting types, and Java type searches over all types or only the project's own sources, each
 * answered as a CompletableFuture.
 */
package ch.veltavan.ivy.dataclass.editor.lsp.meta.scripting;

import ch.veltavan.ivy.dataclass.editor.lsp.DataClassEditorDataContext;
import ch.veltavan.ivy.java.restricted.search.lsp.TypeSearchRequest;
import ch.veltavan.ivy.scripting.types.lsp.meta.DataclassType;
import ch.veltavan.ivy.scripting.types.lsp.meta.JavaType;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment;

@JsonSegment("meta/scripting")
public interface ScriptingMeta
{

  @JsonRequest
  CompletableFuture<List<DataclassType>> dataClasses(DataClassEditorDataContext context);

  @JsonRequest
  CompletableFuture<List<JavaType>> ivyTypes();

  @JsonRequest
  CompletableFuture<List<JavaType>> allTypes(DataClassTypeSearchRequest request);

  @JsonRequest
  CompletableFuture<List<JavaType>> ownTypes(DataClassTypeSearchRequest request);

  /**
   * A type search request tied to the data class editor context; the three-argument form also
   * passes a result limit to the superclass.
   */
  public static class DataClassTypeSearchRequest extends TypeSearchRequest<DataClassEditorDataContext>
  {
    public DataClassTypeSearchRequest(DataClassEditorDataContext context, String typeName)
    {
      super(context, typeName);
    }

    public DataClassTypeSearchRequest(DataClassEditorDataContext context, String typeName, Integer limit)
    {
      super(context, typeName, limit);
    }
  }
}
