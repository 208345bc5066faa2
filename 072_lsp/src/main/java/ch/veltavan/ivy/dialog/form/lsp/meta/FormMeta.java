/*
 * Groups the data, CMS and composite metadata services under the JSON-RPC segment "meta", and
 * lsp4j routes each request to the service its delegate accessor returns.
 */
package ch.veltavan.ivy.dialog.form.lsp.meta;

import ch.veltavan.ivy.dialog.form.lsp.meta.cms.CmsMeta;
import ch.veltavan.ivy.dialog.form.lsp.meta.composite.CompositeMeta;
import ch.veltavan.ivy.dialog.form.lsp.meta.data.DataMeta;

import org.eclipse.lsp4j.jsonrpc.services.JsonDelegate;
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment;

@JsonSegment(FormMeta.SEGMENT)
public interface FormMeta {

  String SEGMENT = "meta";

  @JsonDelegate
  DataMeta data();

  @JsonDelegate
  CmsMeta cms();

  @JsonDelegate
  CompositeMeta composite();

}
