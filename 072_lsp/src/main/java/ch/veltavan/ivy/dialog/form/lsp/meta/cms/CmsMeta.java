/*
 * Declares the JSON-RPC requests under "meta/cms" that a form editor uses to read the content
 * object tree, get proposals for turning a text into a content object, and create a chosen
 * proposal. The nested types are the wire shapes. ExecuteCmsQuickActionRequest carries a
 * CmsQuickAction, the same type that cmsQuickActions returns.
 */
package ch.veltavan.ivy.dialog.form.lsp.meta.cms;

import ch.veltavan.ivy.cm.exec.lsp.meta.CmsMetaRequest;
import ch.veltavan.ivy.cm.exec.lsp.meta.ContentObject;
import ch.veltavan.ivy.dialog.form.lsp.server.protocol.FormContext;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment;

@JsonSegment("meta/cms")
public interface CmsMeta {

  @JsonRequest
  CompletableFuture<List<ContentObject>> cmsTree(FormCmsMetaRequest args);

  @JsonRequest
  CompletableFuture<List<CmsQuickAction>> cmsQuickActions(CmsQuickActionRequest args);

  @JsonRequest
  CompletableFuture<String> executeCmsQuickAction(ExecuteCmsQuickActionRequest args);

  public class FormCmsMetaRequest extends CmsMetaRequest<FormContext>
  {
    /**
     * Hands the context and flag to the generic CmsMetaRequest, and DefaultCmsMeta reads the flag
     * back through isRequiredProjects.
     */
    public FormCmsMetaRequest(FormContext context, boolean sendCosOfRequiredProjectsOnly)
    {
      super(context, sendCosOfRequiredProjectsOnly);
    }
  }

  public static enum CmsQuickactionCategory {
    global, local
  }

  public record CmsQuickActionRequest(@JsonProperty FormContext context, @JsonProperty String text) {}

  /**
   * parentUri is the folder the new object is created under. Local proposals point at the dialog's
   * folder and global ones at /Labels/.
   */
  public record CmsQuickAction(CmsQuickactionCategory category, String coName, String coContent, String parentUri) {}

  public record ExecuteCmsQuickActionRequest(@JsonProperty FormContext context, @JsonProperty CmsQuickAction cmsQuickAction) {}
}
