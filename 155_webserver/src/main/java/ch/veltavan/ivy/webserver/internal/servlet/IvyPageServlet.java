/*
 * Serves pages by building a page request and handing it to the injected page engine manager,
 * which writes through an HttpPageResponse. createPageRequest picks one of four request kinds from
 * two facts: whether a task is attached to the request context, and whether the path ends with the
 * content page extension. For content pages, the remaining path is turned into a CMS URI, the
 * content object is looked up and checked as usable as a page, its value is resolved for the
 * session's content locale, and a page URI with locale suffix and file extension is built. init
 * must run before any request, since it gives the manager the servlet context.
 */
package ch.veltavan.ivy.webserver.internal.servlet;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.ContentObjectValue;
import ch.veltavan.ivy.cm.IContentManagementSystem;
import ch.veltavan.ivy.cm.WebPageType;
import ch.veltavan.ivy.cm.exec.ContentManagement;
import ch.veltavan.ivy.cm.internal.store.LocaleHelper;
import ch.veltavan.ivy.htmldialog.request.IPageRequest;
import ch.veltavan.ivy.htmldialog.request.PageRequestFactory;
import ch.veltavan.ivy.htmldialog.request.impl.HttpPageResponse;
import ch.veltavan.ivy.page.engine.IPageEngineManager;
import ch.veltavan.ivy.request.PageConstants;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.request.RequestExtension;
import ch.veltavan.ivy.request.restricted.RequestExceptionBuilder;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.webserver.internal.WebApplicationConfigurator;
import ch.veltavan.ivy.webserver.internal.filter.OptionalPageTaskFilter;
import ch.veltavan.ivy.webserver.internal.filter.ProcessModelVersionFilter;
import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;
import ch.veltavan.ivy.webserver.internal.session.SessionFilter;
import ch.veltavan.ivy.workflow.ITask;

import jakarta.inject.Inject;

import java.util.HashMap;
import java.util.Locale;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

public class IvyPageServlet extends AbstractServlet {

  private static final long serialVersionUID = 442296740666962389L;

  /**
   * Field-injected, and init dereferences it, so injection has to happen before init is called.
   */
  @Inject
  private IPageEngineManager pageEngineManager;

  @Override
  public void init(ServletConfig config) throws ServletException {
      super.init(config);
      pageEngineManager.setServletContext(config.getServletContext());
  }

    @Override
    protected void doService(HttpRequestContext requestContext) throws Exception {
      // A null task selects the non-process page requests below.
      ITask task = requestContext.getOrNull(ITask.class);

        IPageRequest pageRequest = createPageRequest(requestContext, task);
        HttpPageResponse pageResponse = new HttpPageResponse(requestContext.response());
        pageEngineManager.handleRequest(pageRequest, pageResponse);
    }

  private static IPageRequest createPageRequest(HttpRequestContext requestContext, ITask task) throws RequestException {
    IPageRequest pageRequest;
    if (task != null) {
      if (requestContext.path().endsWith(RequestExtension.CONTENT_PAGE_EXTENSION)) {
        // With a task, a path that is only the content page extension is an auto page and gets an
        // empty CMS URI instead of a lookup.
        String cmsPageUri = getCmsOrAutoPage(requestContext);
        // The query parameters are copied into a new HashMap for the CMS factories, while the web
        // content branches pass the query map itself.
        HashMap<String, Object> parameters = new HashMap<>(requestContext.query().parametersAsMap());
        pageRequest = PageRequestFactory.createHttpCmsProcessPageRequest(requestContext.request(),
                requestContext.getOrThrow(IProcessModelVersion.class),
                cmsPageUri, parameters, task, requestContext.getOrThrow(ISession.class));
      } else {
        // The remaining path is made absolute, so "forms/start.html" becomes "/forms/start.html".
        pageRequest = PageRequestFactory.createHttpWebContentProcessPageRequest(requestContext.request(),
                requestContext.getOrThrow(IProcessModelVersion.class),
                "/" + requestContext.path().getRemaining(),
                requestContext.query().parametersAsMap(), task, requestContext.getOrThrow(ISession.class));
      }
    } else if (requestContext.path().endsWith(RequestExtension.CONTENT_PAGE_EXTENSION)) {
      // Without a task there is no auto page case, and even a bare extension path goes through the
      // CMS lookup.
      String cmsPageUri = getCmsPage(requestContext);
      HashMap<String, Object> parameters = new HashMap<>(requestContext.query().parametersAsMap());
      pageRequest = PageRequestFactory.createHttpCmsPageRequest(requestContext.request(),
              requestContext.getOrThrow(IProcessModelVersion.class), cmsPageUri, parameters,
              requestContext.getOrThrow(ISession.class));
    } else {
      pageRequest = PageRequestFactory.createHttpWebContentPageRequest(requestContext.request(),
              requestContext.getOrThrow(IProcessModelVersion.class),
              "/" + requestContext.path().getRemaining(),
              requestContext.query().parametersAsMap(), requestContext.getOrThrow(ISession.class));
    }
    return pageRequest;
  }

  /**
   * Returns the empty string for an auto page, otherwise the resolved CMS page URI or a not found
   * exception.
   */
  private static String getCmsOrAutoPage(HttpRequestContext requestContext) throws RequestException {
    if (isAutoPage(requestContext)) {
      return "";
    }
    return getCmsPage(requestContext);
  }

  /**
   * True only when the whole remaining path equals the extension text, ignoring case.
   */
  private static boolean isAutoPage(HttpRequestContext requestContext) {
    return requestContext.path().getRemaining().equalsIgnoreCase(RequestExtension.CONTENT_PAGE_EXTENSION.getExtension());
  }

  /**
   * Throws not found when no content object exists for the converted URI or when it has no values
   * at all.
   */
  private static String getCmsPage(HttpRequestContext requestContext) throws RequestException {
    String pageName = PageConstants.convertHttpPageUriToCmsUri(requestContext.path().getRemaining());
    IContentManagementSystem cms = requestContext.getOrThrow(IContentManagementSystem.class);
    ContentObject co = ContentManagement.of(cms).findObject(pageName).orElse(null);
    if (co == null || co.values().isEmpty()) {
      throw RequestExceptionBuilder.notFound()
              .message("Requested page content object not found.")
              .messageContentPath("PageContentNotFound")
              .build();
    }
    return getCmsPageFor(requestContext, co);
  }

  private static String getCmsPageFor(HttpRequestContext requestContext, ContentObject co)
          throws RequestException {
    Locale contentLocale = requestContext.getOrThrow(ISession.class).getContentLocale();
    // Objects whose type cannot act as a page are rejected with their URI in the message.
    if (WebPageType.isCoTypeAbleToActAsPage(co)) {
      ContentManagement cm = ContentManagement.of(co.cms());
      // The value is resolved for the session's content locale rather than the request's.
      var cov = cm.findValue(co)
        .resolve(contentLocale)
        .orElse(null);
      return toPageUri(cov);
    }
    throw RequestExceptionBuilder.notFound()
            .message("Content object ${cmsUri} cannot be used as page.")
            .messageContentPath("ContentObject/IsNoPage")
            .replace("cmsUri", co.uri())
            .build();
  }

  /**
   * Builds the URI from the parent object: for URI "/Pages/Start" with file extension "html", a
   * root locale value gives "/Pages/Start.html", and any other locale inserts "_" plus
   * LocaleHelper's locale string before the dot.
   */
  private static String toPageUri(ContentObjectValue cov) {
    String language = "";
    if (!cov.locale().equals(Locale.ROOT)) {
      language = "_"+LocaleHelper.toString(cov.locale());
    }
    var co = cov.parent();
    return co.uri()+language+"."+co.meta().fileExtension();
  }

   /**
     * Registers this servlet so that it will be used for the specified URL
     * pattern. Adds the ivy page servlet to a web application.
     */
    public static void configure(WebApplicationConfigurator cfg) {
      // Filters are added in this order: session, process model version, then optional task.
      cfg.addServletWithPath(IvyPageServlet.class, "page")
              .withFilter(SessionFilter.class)
              .withFilter(ProcessModelVersionFilter.class)
              .withFilter(OptionalPageTaskFilter.class);
    }

}
