/*
 * Serves the documents of one workflow case over REST: downloading a document's content, deleting
 * it, and uploading a multipart file into it. Each endpoint first resolves the case through
 * WorkflowTaskService, then works on the case's document collection. Delete and upload answer with
 * a MessageBean whose document part comes from DocumentToDocumentBeanConverter, which reads the
 * request's UriInfo to form the document's URL.
 */
package ch.veltavan.ivy.workflow.rest.document;

import ch.veltavan.di.restricted.DiInjector;
import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.document.IDocument;
import ch.veltavan.ivy.workflow.rest.task.WorkflowTaskService;

import io.swagger.v3.oas.annotations.tags.Tag;

import java.io.InputStream;

import javax.inject.Inject;
import javax.servlet.ServletContext;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.glassfish.jersey.media.multipart.FormDataContentDisposition;
import org.glassfish.jersey.media.multipart.FormDataParam;

@Tag(name = "workflow")
@Path(DocumentResource.PATH + "/{caseId}/" + DocumentResource.SUBPATH)
public class DocumentResource
{
  public static final String PATH = "workflow/case";
  public static final String SUBPATH = "document";

  /**
   * The injector supplies WorkflowTaskService on each call, and uriInfo is the request's URI
   * context that the converter reads to build document URLs.
   */
  @Inject private DiInjector injector;
  @Context private UriInfo uriInfo;

  /**
   * JSON answer of delete and add; only createSuccessResponse builds it, so statusCode is always
   * 200.
   */
  private record MessageBean(String message, int statusCode, DocumentBean document){}

  @GET
  @Path("{documentId}")
  @Produces(MediaType.APPLICATION_OCTET_STREAM)
  public Response getContent(@PathParam("caseId") long caseId,
          @PathParam("documentId") long documentId,
          @Context ServletContext servletContext)
  {
    ICase caze = getCaseAndVerifyPermissions(caseId);
    IDocument document = caze.documents().get(documentId);
    if (document == null)
    {
      throw new NotFoundException("The document with the identifier '" + documentId + "' does not exist.");
    }
    // The servlet container guesses the content type from the file name's extension; a name with
    // no extension it knows falls back to a plain octet stream.
    String contentType = servletContext.getMimeType(document.getName());
    if (contentType == null)
    {
      contentType = MediaType.APPLICATION_OCTET_STREAM;
    }
    // The attachment disposition tells clients to save the stream under the document's own name
    // rather than display it.
    return Response.ok(document.read().asStream(), contentType).header(HttpHeaders.CONTENT_DISPOSITION,
            "attachment; filename=\"" + document.getName() + "\"").build();
  }

  @DELETE
  @Path("{documentId}")
  @Produces(MediaType.APPLICATION_JSON)
  public MessageBean delete(@PathParam("caseId") long caseId,
          @PathParam("documentId") long documentId)
  {
    ICase caze = getCaseAndVerifyPermissions(caseId);
    IDocument document = caze.documents().get(documentId);
    if (document == null)
    {
      throw new NotFoundException("The document with the identifier '" + documentId + "' does not exist.");
    }
    String name = document.getName();
    String message = "Document '" + name + "' successfully deleted";
    // The response is built before the delete so the bean's name, path and URL are read while the
    // document still belongs to the case.
    MessageBean response = createSuccessResponse(caze, document, message);
    caze.documents().delete(documentId);
    return response;
  }

  @POST
  @Consumes(MediaType.MULTIPART_FORM_DATA)
  @Produces(MediaType.APPLICATION_JSON)
  public MessageBean add(@PathParam("caseId") long caseId,
          @FormDataParam("file") InputStream uploadedInputStream, @FormDataParam("file")
          FormDataContentDisposition fileDetail)
  {
    ICase caze = getCaseAndVerifyPermissions(caseId);
    String fileName = fileDetail.getFileName();
    ch.veltavan.ivy.workflow.document.Path path = new ch.veltavan.ivy.workflow.document.Path(fileName);
    // An upload whose file name matches an existing document's path reuses that document, so its
    // content is overwritten; otherwise a new document is added at that path.
    IDocument document = caze.documents().get(path);
    if (document == null)
    {
      document = caze.documents().add(path);
    }
    document.write().withContentFrom(uploadedInputStream);
    String message = "Document '" + document.getName() + "' successfully uploaded";
    return createSuccessResponse(caze, document, message);
  }

  private ICase getCaseAndVerifyPermissions(long caseId)
  {
    // Only looks the case up by id, fetching the service from the injector on every call.
    WorkflowTaskService workflowService = injector.getInstance(WorkflowTaskService.class);
    return workflowService.findCase(caseId);
  }

  private MessageBean createSuccessResponse(ICase caze, IDocument document, String message)
  {
    DocumentToDocumentBeanConverter converter = new DocumentToDocumentBeanConverter(document, caze);
    DocumentBean documentBean = converter.convert(uriInfo);
    return new MessageBean(message, 200, documentBean);
  }
}
