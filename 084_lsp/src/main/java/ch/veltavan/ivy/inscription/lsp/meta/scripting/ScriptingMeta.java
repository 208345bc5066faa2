/*
 * Declares the JSON-RPC requests that the inscription editor uses for scripting metadata. They
 * cover the input and output variables at a script location, the data classes of a project, type
 * searches, the built-in ivy types, the ivy function tree and JavaDoc lookups. Every request is
 * answered through a CompletableFuture.
 */
package ch.veltavan.ivy.inscription.lsp.meta.scripting;

import ch.veltavan.ivy.inscription.lsp.server.protocol.InscriptionContext;
import ch.veltavan.ivy.inscription.lsp.server.protocol.ScriptingDataArgs;
import ch.veltavan.ivy.scripting.types.lsp.meta.DataclassType;
import ch.veltavan.ivy.scripting.types.lsp.meta.JavaType;
import ch.veltavan.ivy.scripting.types.lsp.meta.VariableInfo;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment;

/**
 * lsp4j prefixes each request name with this segment, so out is served as meta/scripting/out.
 */
@JsonSegment("meta/scripting")
public interface ScriptingMeta {
  
  /**
   * Gives the generic type search request a concrete class with InscriptionContext as its context
   * type, which the JSON layer can deserialize into.
   */
  public static class TypeSearchRequest extends ch.veltavan.ivy.java.restricted.search.lsp.TypeSearchRequest<InscriptionContext> {
    public TypeSearchRequest(InscriptionContext context, String typeName) {
      super(context, typeName);
    }
    
    public TypeSearchRequest(InscriptionContext context, String typeName, Integer limit) {
      super(context, typeName, limit);
    }
  }

  @JsonRequest
  CompletableFuture<VariableInfo> out(ScriptingDataArgs elementRequest);

  @JsonRequest
  CompletableFuture<VariableInfo> in(ScriptingDataArgs elementRequest);

  @JsonRequest
  CompletableFuture<List<DataclassType>> dataClasses(InscriptionContext context);
  
  @JsonRequest
  CompletableFuture<List<JavaType>> allTypes(TypeSearchRequest searchRequest);

  @JsonRequest
  CompletableFuture<List<JavaType>> ivyTypes();

  @JsonRequest
  CompletableFuture<List<JavaType>> ownTypes(TypeSearchRequest searchRequest);

  @JsonRequest
  CompletableFuture<List<PublicType.Function>> functions();

  @JsonRequest
  CompletableFuture<String> apiDoc(ApiDocRequest docRequest);

}
