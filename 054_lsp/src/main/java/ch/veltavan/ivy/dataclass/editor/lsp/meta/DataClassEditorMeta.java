/*
 * Groups the scripting and entity metadata services under the JSON-RPC segment "meta". lsp4j
 * reaches their requests through the delegates that scripting() and entity() return.
 */
package ch.veltavan.ivy.dataclass.editor.lsp.meta;

import ch.veltavan.ivy.dataclass.editor.lsp.meta.entity.EntityMeta;
import ch.veltavan.ivy.dataclass.editor.lsp.meta.scripting.ScriptingMeta;

import org.eclipse.lsp4j.jsonrpc.services.JsonDelegate;
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment;

@JsonSegment(DataClassEditorMeta.SEGMENT)
public interface DataClassEditorMeta
{
  String SEGMENT = "meta";
  
  @JsonDelegate
  ScriptingMeta scripting();
  
  @JsonDelegate
  EntityMeta entity();
}
