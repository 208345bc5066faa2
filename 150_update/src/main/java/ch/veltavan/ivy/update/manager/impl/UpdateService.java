package ch.veltavan.ivy.update.manager.impl;

import java.net.URI;

public class UpdateService
{
  /** the system property update.url points it elsewhere (e.g. at a server on this machine) */
  private static final String BASE_URI = System.getProperty("update.url", "https://update.vendor.example/");

  public static URI getUri()
  {
    // The usage JSON is POSTed to this endpoint.
    return URI.create(BASE_URI + "api/update/product");
  }
}
