package ch.veltavan.ivy.update.manager.impl;

import java.net.URI;

public class UpdateService
{
  private static final String BASE_URI = "https://update.vendor.example/";

  public static URI getUri()
  {
    // The usage JSON is POSTed to this endpoint.
    return URI.create(BASE_URI + "api/update/product");
  }
}
