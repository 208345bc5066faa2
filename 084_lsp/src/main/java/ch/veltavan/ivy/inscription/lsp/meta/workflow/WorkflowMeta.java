/*
 * Declares the JSON-RPC requests under the meta/workflow segment that look up workflow metadata
 * for the inscription editor: roles, error starts, error and signal codes, category paths, tags,
 * custom fields and notification templates. Each method returns a CompletableFuture, so an
 * implementation can answer off the RPC thread. The nested records are the wire shapes of the
 * answers and of the add-role request.
 */
package ch.veltavan.ivy.inscription.lsp.meta.workflow;

import ch.veltavan.ivy.inscription.lsp.server.protocol.InscriptionContext;
import ch.veltavan.ivy.inscription.lsp.server.protocol.InscriptionElementContext;
import ch.veltavan.ivy.process.schema.wf.CustomFieldSchema;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment;

@JsonSegment("meta/workflow")
public interface WorkflowMeta {

  /**
   * Finds the root role tree of the project.
   */
  @JsonRequest
  CompletableFuture<RoleMeta> roleTree(InscriptionContext context);

  /**
   * Returns a list of the roles of the selected task element.
   */
  @JsonRequest
  CompletableFuture<List<RoleMeta>> taskRoles(InscriptionElementContext context);

  /**
   * Add a new sub role on the project role tree.
   */
  @JsonRequest
  CompletableFuture<RoleMeta> addRole(AddRoleRequest request);

  @JsonRequest
  CompletableFuture<List<ErrorStartMeta>> errorStarts(InscriptionElementContext context);

  /**
   * The request's thrower flag decides whether codes are searched as seen by a thrower or by a
   * catcher.
   */
  @JsonRequest
  CompletableFuture<List<EventCodeMeta>> errorCodes(ErrorCodeRequest request);

  @JsonRequest
  CompletableFuture<List<EventCodeMeta>> signalCodes(SignalCodeRequest request);

  /**
   * The request's type names the workflow kind whose category paths are wanted.
   */
  @JsonRequest
  CompletableFuture<List<CategoryPathMeta>> categoryPaths(WorkflowTypeRequest request);

  @JsonRequest
  CompletableFuture<List<String>> tags(InscriptionElementContext context);

  @JsonRequest
  CompletableFuture<List<CustomFieldSchema>> customFields(WorkflowTypeRequest type);

  @JsonRequest
  CompletableFuture<List<String>> notificationTemplates(InscriptionContext context);

  /**
   * The children list makes the tree recursive; leaf roles, and flat role lists such as task
   * roles, use an empty list.
   */
  record RoleMeta(String id, String label, List<RoleMeta> children) {
  };

  /**
   * The usage count and the process and project names come from the collected usage information;
   * built-in codes use 0 and empty names.
   */
  record EventCodeMeta(String eventCode, String process, String project, int usage) {

  }

  record ErrorStartMeta(String id, String label) {
  }

  record CategoryPathMeta(String path, String process, String project, int usage) {

  }

  /**
   * The new role is created with newRole's identifier under the existing role whose identifier is
   * given as its parent.
   */
  record AddRoleRequest(@JsonProperty InscriptionContext context,
      @JsonProperty AddNewRole newRole) {

  }

  record AddNewRole(String identifier, String parent) {

  }
}
