// Stand-in for an outside AWS authentication connector that no registry serves; written from the callers in this tree.
package com.axonivy.connector.aws.authentication;

import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.ws.rs.client.ClientRequestContext;
import javax.ws.rs.client.ClientRequestFilter;
import javax.ws.rs.core.Configuration;
import javax.ws.rs.core.Feature;
import javax.ws.rs.core.FeatureContext;

/**
 * Signs every request of the client with the AWS signature version 4. The client properties
 * <code>accessKey</code>, <code>secretKey</code>, <code>regionName</code> and <code>serviceName</code> give the
 * credentials and the scope. The payload is not signed (<code>UNSIGNED-PAYLOAD</code>).
 */
public class Aws4AuthenticationFeature implements Feature
{
  @Override
  public boolean configure(FeatureContext context)
  {
    context.register(new SigningFilter());
    return true;
  }

  private static final class SigningFilter implements ClientRequestFilter
  {
    private static final String ALGORITHM = "AWS4-HMAC-SHA256";
    private static final String UNSIGNED_PAYLOAD = "UNSIGNED-PAYLOAD";
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'");
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyyMMdd");

    @Override
    public void filter(ClientRequestContext request)
    {
      Configuration config = request.getConfiguration();
      String accessKey = property(request, config, "accessKey");
      String secretKey = property(request, config, "secretKey");
      String region = property(request, config, "regionName");
      String service = property(request, config, "serviceName");
      if (accessKey == null || secretKey == null || region == null || service == null)
      {
        throw new IllegalStateException("accessKey, secretKey, regionName and serviceName must be set on the client");
      }
      ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
      String amzDate = DATE_TIME.format(now);
      String date = DATE.format(now);
      URI uri = request.getUri();

      request.getHeaders().putSingle("x-amz-date", amzDate);
      request.getHeaders().putSingle("x-amz-content-sha256", UNSIGNED_PAYLOAD);

      Map<String, String> headers = new TreeMap<>();
      headers.put("host", uri.getPort() < 0 ? uri.getHost() : uri.getHost() + ":" + uri.getPort());
      headers.put("x-amz-date", amzDate);
      headers.put("x-amz-content-sha256", UNSIGNED_PAYLOAD);
      String signedHeaders = String.join(";", headers.keySet());
      StringBuilder canonicalHeaders = new StringBuilder();
      headers.forEach((name, value) -> canonicalHeaders.append(name).append(':').append(value.trim()).append('\n'));

      String canonicalRequest = request.getMethod() + "\n"
              + canonicalPath(uri) + "\n"
              + canonicalQuery(uri.getRawQuery()) + "\n"
              + canonicalHeaders + "\n"
              + signedHeaders + "\n"
              + UNSIGNED_PAYLOAD;
      String scope = date + "/" + region + "/" + service + "/aws4_request";
      String stringToSign = ALGORITHM + "\n" + amzDate + "\n" + scope + "\n" + hex(sha256(canonicalRequest));

      byte[] key = hmac(("AWS4" + secretKey).getBytes(StandardCharsets.UTF_8), date);
      key = hmac(key, region);
      key = hmac(key, service);
      key = hmac(key, "aws4_request");
      String signature = hex(hmac(key, stringToSign));

      request.getHeaders().putSingle("Authorization", ALGORITHM + " Credential=" + accessKey + "/" + scope
              + ", SignedHeaders=" + signedHeaders + ", Signature=" + signature);
    }

    private static String property(ClientRequestContext request, Configuration config, String name)
    {
      Object value = request.getProperty(name);
      if (value == null)
      {
        value = config.getProperty(name);
      }
      return value == null ? null : value.toString();
    }

    private static String canonicalPath(URI uri)
    {
      String path = uri.getRawPath();
      if (path == null || path.isEmpty())
      {
        return "/";
      }
      List<String> segments = new ArrayList<>();
      for (String segment : path.split("/", -1))
      {
        segments.add(encode(URLDecoder.decode(segment.replace("+", "%2B"), StandardCharsets.UTF_8)));
      }
      return String.join("/", segments);
    }

    private static String canonicalQuery(String rawQuery)
    {
      if (rawQuery == null || rawQuery.isEmpty())
      {
        return "";
      }
      List<String> parameters = new ArrayList<>();
      for (String parameter : rawQuery.split("&"))
      {
        int equals = parameter.indexOf('=');
        String name = equals < 0 ? parameter : parameter.substring(0, equals);
        String value = equals < 0 ? "" : parameter.substring(equals + 1);
        parameters.add(encode(URLDecoder.decode(name.replace("+", "%2B"), StandardCharsets.UTF_8)) + "="
                + encode(URLDecoder.decode(value.replace("+", "%2B"), StandardCharsets.UTF_8)));
      }
      parameters.sort(null);
      return String.join("&", parameters);
    }

    /** URI encoding as the signature wants it: everything but unreserved characters percent-encoded */
    private static String encode(String text)
    {
      return URLEncoder.encode(text, StandardCharsets.UTF_8)
              .replace("+", "%20")
              .replace("*", "%2A")
              .replace("%7E", "~");
    }

    private static byte[] sha256(String text)
    {
      try
      {
        return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
      }
      catch (GeneralSecurityException ex)
      {
        throw new IllegalStateException(ex);
      }
    }

    private static byte[] hmac(byte[] key, String data)
    {
      try
      {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
      }
      catch (GeneralSecurityException ex)
      {
        throw new IllegalStateException(ex);
      }
    }

    private static String hex(byte[] bytes)
    {
      return HexFormat.of().formatHex(bytes);
    }
  }
}
