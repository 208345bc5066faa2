/*
 * Groups the inscription server's metadata services under the JSON-RPC segment "meta". Each
 * @JsonDelegate accessor hands lsp4j a sub-service, and lsp4j routes that service's requests by
 * the sub-service's own @JsonSegment.
 */
package ch.veltavan.ivy.inscription.lsp.meta;

import ch.veltavan.ivy.inscription.lsp.meta.cms.CmsMeta;
import ch.veltavan.ivy.inscription.lsp.meta.connector.ConnectorMeta;
import ch.veltavan.ivy.inscription.lsp.meta.database.DatabaseMeta;
import ch.veltavan.ivy.inscription.lsp.meta.process.ProcessMeta;
import ch.veltavan.ivy.inscription.lsp.meta.program.ProgramMeta;
import ch.veltavan.ivy.inscription.lsp.meta.rest.RestMeta;
import ch.veltavan.ivy.inscription.lsp.meta.scripting.ScriptingMeta;
import ch.veltavan.ivy.inscription.lsp.meta.start.StartMeta;
import ch.veltavan.ivy.inscription.lsp.meta.webservice.WebServiceMeta;
import ch.veltavan.ivy.inscription.lsp.meta.workflow.WorkflowMeta;

import org.eclipse.lsp4j.jsonrpc.services.JsonDelegate;
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment;

@JsonSegment(InscriptionMeta.SEGMENT)
public interface InscriptionMeta {

  String SEGMENT = "meta";

  /**
   * The accessor names do not become part of any request method name. Paths such as meta/cms come
   * only from the sub-service's segment.
   */
  @JsonDelegate
  StartMeta start();

  @JsonDelegate
  ScriptingMeta scripting();

  @JsonDelegate
  WorkflowMeta workflow();

  @JsonDelegate
  ConnectorMeta connector();

  @JsonDelegate
  DatabaseMeta database();

  @JsonDelegate
  WebServiceMeta webservice();

  @JsonDelegate
  RestMeta rest();

  @JsonDelegate
  ProgramMeta program();

  @JsonDelegate
  CmsMeta cms();

  @JsonDelegate
  ProcessMeta process();

}
