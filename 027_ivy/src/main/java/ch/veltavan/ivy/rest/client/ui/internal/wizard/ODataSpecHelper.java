/*
 * Checks whether a URI points to OData metadata and downloads that metadata to a file. Both HTTP
 * calls build their request through httpRequest, which points it at the service's $metadata
 * document, and use a new client that follows redirects. probe never throws: any exception yields
 * NO. download turns every failure into a RuntimeException.
 */
package ch.veltavan.ivy.rest.client.ui.internal.wizard;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.util.Optional;

public final class ODataSpecHelper
{
  private ODataSpecHelper()
  {
    // static
  }

  public static void download(URI uri, Path path)
  {
    try
    {
      // Only a 200 response is streamed into the file. Any other status discards the body without
      // writing the file, and the status check below then throws.
      HttpResponse.BodyHandler<Path> handler = info -> info.statusCode() == HttpURLConnection.HTTP_OK
              ? HttpResponse.BodyHandlers.ofFile(path).apply(info)
              : HttpResponse.BodySubscribers.replacing(path);
      HttpResponse<Path> response = httpClient().send(httpRequest(uri), handler);
      if (response.statusCode() != HttpURLConnection.HTTP_OK)
      {
        throw new RuntimeException("Failed to download " + response.uri() + ": HTTP status " + response.statusCode());
      }
    }
    catch (Exception ex)
    {
      // This also wraps the status exception thrown above, so callers get it as the cause.
      throw new RuntimeException(ex);
    }
  }

  public static Result probe(URI uri)
  {
    try
    {
      // A scheme containing "http" covers both http and https. Other URIs count as OData only when
      // they end in "xml", and nothing is read from them. A URI with no scheme throws here and
      // yields NO.
      if (uri.getScheme().contains("http"))
      {
        return httpProbe(uri);
      }
      else if (uri.toString().endsWith("xml"))
      {
        return Result.YES;
      }
      return Result.NO;
    }
    catch (Exception ex)
    {
      return Result.NO;
    }
  }

  private static URI metadataUri(URI uri)
  {
    if (!uri.toString().endsWith("$metadata"))
    {
      String newUri = uri.toString();
      if (!newUri.endsWith("/"))
      {
        newUri += "/";
      }
      uri = URI.create(newUri).resolve("$metadata");
    }
    return uri;
  }

  private static Result httpProbe(URI uri)
  {
    try
    {
      HttpResponse<Void> response = httpClient().send(httpRequest(uri), HttpResponse.BodyHandlers.discarding());
      if (response.statusCode() == HttpURLConnection.HTTP_OK)
      {
        Optional<String> header = response.headers().firstValue("Content-Type");
        // A missing header counts as empty and gives NO. The check is a substring match, so
        // "application/xml; charset=utf-8" also passes.
        if (header.orElse("").contains("application/xml"))
        {
          return Result.YES_HTTP;
        }
      }
      return Result.NO;
    }
    catch (Exception ex)
    {
      return Result.NO;
    }
  }

  private static HttpRequest httpRequest(URI uri)
  {
    uri = metadataUri(uri);
    return HttpRequest
            .newBuilder(uri)
            .build();
  }

  private static HttpClient httpClient()
  {
    return HttpClient.newBuilder()
            .followRedirects(HttpClient.Redirect.ALWAYS)
            .build();
  }

  /**
   * probe returns only these three shared instances. isHttp is true only for a successful HTTP
   * probe.
   */
  public static class Result
  {
    private static final Result NO = new Result(false, false);
    private static final Result YES = new Result(true, false);
    private static final Result YES_HTTP = new Result(true, true);
    public final boolean isOdataService;
    public final boolean isHttp;

    private Result(boolean isOdataService, boolean isHttp)
    {
      this.isOdataService = isOdataService;
      this.isHttp = isHttp;
    }
  }

}
