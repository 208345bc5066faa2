/*
 * Renders an HTML page for a process element by filling a FreeMarker template with the element id,
 * its visible name, the current task id and a link URI built from the close link. openAutoDialog
 * first checks that the request and response are the HTTP variants. It then writes the template
 * output as a 200 response and closes the writer afterwards. The template is parsed once and
 * shared by all instances.
 */
package ch.veltavan.ivy.dialog.execution.processhook;

import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.more.PathUtil;
import ch.veltavan.ivy.htmldialog.request.PageRequestUriFactory;
import ch.veltavan.ivy.request.IHttpProcessModelVersionRequest;
import ch.veltavan.ivy.request.IHttpResponse;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.request.IResponse;

import freemarker.cache.ClassTemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.DefaultObjectWrapperBuilder;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public class AutoDialogCreator
{
  private static final String AUTO_DIALOG_VIEW = "AutoDialogView.xhtml";
  
  /**
   * Filled lazily by the synchronized getAutoPageTemplate and null until the first page is opened.
   */
  private static Template autoPageTemplate;
  private final String processIdentifier;
  private final String processElementId;
  private final IProcessRequest request;
  private final IResponse response;
  private final String closeLink;

  public AutoDialogCreator(String processIdentifier, String processElementId, IProcessRequest request,
          IResponse response, String closeLink)
  {
    super();
    this.processIdentifier = processIdentifier;
    this.processElementId = processElementId;
    this.request = request;
    this.response = response;
    this.closeLink = closeLink;
  }

  public void openAutoDialog() throws IOException, TemplateException
  {
    // The casts later in this method and in getLinkUri depend on these checks, so they run before
    // anything is written.
    if (!(response instanceof IHttpResponse))
    {
      throw new IllegalStateException("Response must be an IHttpResponse but was " + response.getClass());
    }
    if (!(request instanceof IHttpProcessModelVersionRequest))
    {
      throw new IllegalStateException("Request must be an IHttpProcessModelVersionRequest but was " + request.getClass());
    }
    Template template = getAutoPageTemplate();
    HttpServletResponse servletResponse = ((IHttpResponse) response).getHttpServletResponse();
    // The charset announced in the content type comes from the template's own encoding, so the
    // written bytes match the header.
    servletResponse.setContentType("text/html; charset="+template.getEncoding());
    // An Expires value of 0 marks the page as already expired.
    servletResponse.setHeader("Expires", "0");
    servletResponse.setStatus(HttpServletResponse.SC_OK);
    PrintWriter writer = servletResponse.getWriter();
    try
    {
      Map<String, Object> data = getTemplateData();
      template.process(data, writer);
    }
    finally
    {
      // The writer is closed quietly even when processing throws, so an error while closing cannot
      // replace a template exception.
      IOUtils.closeQuietly(writer);
    }
    
  }

  private Map<String, Object> getTemplateData()
  {
    Map<String, Object> data = new HashMap<>();
    data.put("pid", processElementId);
    data.put("closeUri", getLinkUri());
    data.put("elementName", getElementName());
    data.put("taskId", request.getTask().getId());
    return data;
  }

  private URI getLinkUri()
  {
    URI closeUri = PageRequestUriFactory.createProcessLinkUri(
            (IHttpProcessModelVersionRequest) request, closeLink, processIdentifier, processElementId, request.getTask());
    return closeUri;
  }

  private String getElementName()
  {
    ZFacade zfacade = request.getProject().getZFacade();
    ZObject element = (ZObject) PathUtil.findNode(zfacade, processElementId);
    if (element != null)
    {
      // An element with an empty visible name shows an escaped placeholder, while a missing
      // element yields a different fixed text.
      return (String) StringUtils.defaultIfEmpty(element.getVisibleName(), "&lt;unknown name&gt;");
    }
    return "Element not found";
  }

  private static synchronized Template getAutoPageTemplate() throws IOException
  {
    if (autoPageTemplate == null)
    {
      Configuration cfg = new Configuration(Configuration.VERSION_2_3_23);
      // The empty base path makes templates resolve relative to this class's package on the
      // classpath.
      cfg.setTemplateLoader(new ClassTemplateLoader(AutoDialogCreator.class, ""));
      cfg.setObjectWrapper(new DefaultObjectWrapperBuilder(Configuration.VERSION_2_3_23).build());
      autoPageTemplate = cfg.getTemplate(AUTO_DIALOG_VIEW);
    }
    return autoPageTemplate;
  }
    
}
