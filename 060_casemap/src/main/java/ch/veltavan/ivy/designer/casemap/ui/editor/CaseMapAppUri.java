/*
 * Builds URLs for the case map web UI. The general app URL points at the designer application's
 * index page, or at a local development server on port 8099 when debug mode is on and that port is
 * busy. A random query value is added to avoid cached copies. A second method builds an absolute
 * link to one case map by process model version name and model UUID.
 */
package ch.veltavan.ivy.designer.casemap.ui.editor;

import ch.veltavan.api.API;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.casemap.configuration.restricted.ICaseMap;
import ch.veltavan.ivy.model.value.factory.IWebLinkFactory;
import ch.veltavan.ivy.request.EngineUriResolver;
import ch.veltavan.util.net.NetworkUtil;

import java.net.URI;
import java.util.UUID;

import javax.ws.rs.core.UriBuilder;

import org.apache.commons.lang3.StringUtils;

class CaseMapAppUri
{
  private final static int LOCAL_WEB_PACK_PORT = 8099;

  public static String getAppUrlPreventCache()
  {
    String appUrl = getAppUrl();
    // Appends with "&" if a query exists, e.g. the dev URL ending in "?useDevIvy" gets
    // "&v=<uuid>", the index page gets "?v=<uuid>".
    return appUrl + (appUrl.contains("?") ? "&" : "?") + "v=" + UUID.randomUUID().toString();
  }

  public static URI getAppUrlForMap(ICaseMap caseMap)
  {
    API.checkParameterNotNull(caseMap, "caseMap");

    IProcessModelVersion pmv = IProcessModelVersion.of(caseMap.project());
    // Yields e.g. "<contextPath>/casemapui?pmv=<version>&uuid=<model uuid>", made absolute below.
    URI uri = UriBuilder.fromPath(pmv.getApplication().getContextPath()).path("casemapui")
            .queryParam("pmv", pmv.getVersionName())
            .queryParam("uuid", caseMap.getModel().getUuid().toString()).build();

    return IWebLinkFactory.create(uri).toAbsoluteUri();
  }

  private static String getAppUrl()
  {
    URI url = EngineUriResolver.instance().local();
    // Both the IVY_DEBUG_MODE system property and a busy port 8099 are needed for the development
    // URL.
    if (isDebugMode() && NetworkUtil.isPortInUse(LOCAL_WEB_PACK_PORT))
    {
      var appUri = url.toASCIIString();
      String noPort = StringUtils.substringBeforeLast(appUri, ":");
      noPort += ":" + LOCAL_WEB_PACK_PORT + "/?useDevIvy";
      return noPort;
    }
    // orElseThrow throws NoSuchElementException when no designer application exists.
    IApplication app = IApplicationRepository.instance().designer().orElseThrow();
    return url.resolve(app.getContextPath() + "/casemapui/index.html").toASCIIString();
  }

  private static boolean isDebugMode()
  {
    var value = System.getProperty("IVY_DEBUG_MODE", "false");
    return Boolean.parseBoolean(value);
  }
}
