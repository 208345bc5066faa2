/*
 * Builds a web link into the case map UI under the application's context path, with pmv, uuid and
 * a viewer-mode query parameter. mode() adds another mode parameter, and toWebLink returns the
 * current link, so the builder's state changes as it is used.
 */
package ch.veltavan.ivy.casemap.viewer.api.impl;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.casemap.viewer.api.CaseMapViewerUrlBuilder;
import ch.veltavan.ivy.model.value.WebLink;
import ch.veltavan.ivy.model.value.factory.IWebLinkFactory;

import java.net.URI;
import java.util.UUID;

import javax.ws.rs.core.UriBuilder;

/**
 * Implementation for CaseMapViewerUrlBuilder.
 *
 */
public class CaseMapViewerUrlBuilderImpl implements CaseMapViewerUrlBuilder {

  /**
   * The same key serves the default in createWebLinkFrom and the value added by mode().
   */
  private static final String MODE = "mode";
  /**
   * Not final, because addQueryParam swaps in the link returned by queryParam.
   */
  private WebLink weblink;

  public CaseMapViewerUrlBuilderImpl(IProcessModelVersion pmv, UUID caseMapUuid) {
    this.weblink = createWebLinkFrom(pmv, caseMapUuid);
  }

  private static WebLink createWebLinkFrom(IProcessModelVersion pmv, UUID caseMapUuid) {
    // Example: context path "/app", version name "v1" and UUID u give
    // "/app/casemapui?pmv=v1&uuid=u&mode=" followed by the viewer mode's value.
    URI uri = UriBuilder.fromPath(pmv.getApplication().getContextPath())
            .path("casemapui")
            .queryParam("pmv", pmv.getVersionName())
            .queryParam("uuid", caseMapUuid.toString())
            .queryParam(MODE, Mode.VIEWER.value())
            .build();
    return IWebLinkFactory.create(uri);
  }

  @Override
  public CaseMapViewerUrlBuilderImpl mode(Mode mode) {
    return addQueryParam(MODE, mode.value());
  }

  @Override
  public WebLink toWebLink() {
    return weblink;
  }

  private CaseMapViewerUrlBuilderImpl addQueryParam(String key, String value) {
    // Storing the returned link lets later toWebLink calls see the added parameter.
    weblink = weblink.queryParam(key, value);
    return this;
  }
}
