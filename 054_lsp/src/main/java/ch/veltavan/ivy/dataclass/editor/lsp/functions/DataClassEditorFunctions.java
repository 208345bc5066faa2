/*
 * Groups editor helper requests under the "function" segment, so combineFields is called as
 * function/combineFields.
 */
package ch.veltavan.ivy.dataclass.editor.lsp.functions;

import ch.veltavan.ivy.dataclass.editor.lsp.DataClassEditorDataContext;
import ch.veltavan.ivy.scripting.dataclass.model.DataClassModel;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment;

@JsonSegment("function")
public interface DataClassEditorFunctions {
  String SEGMENT = "function";

  @JsonRequest
  CompletableFuture<DataClassModel> combineFields(DataClassCombineArgs args);

  /**
   * Names the fields to combine within the data class identified by the context.
   */
  record DataClassCombineArgs(@JsonProperty DataClassEditorDataContext context,
      @JsonProperty List<String> fieldNames) {
  };
}
