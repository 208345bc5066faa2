/*
 * Adapts an IdentityProvider to AuthProvider. It forwards the display name, reads the logo
 * resource as text, and builds OAuth2 start URLs for the current security context.
 */
package ch.veltavan.ivy.security.auth.impl;

import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.auth.AuthProvider;
import ch.veltavan.ivy.security.identity.core.auth.oauth2.OAuth2Url;
import ch.veltavan.ivy.security.identity.spi.IdentityProvider;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.nio.charset.StandardCharsets;

import lombok.SneakyThrows;

public record AuthProviderImpl(IdentityProvider provider) implements AuthProvider
{
  @Override
  public String displayName()
  {
    return provider().displayName();
  }

  @Override
  @SneakyThrows
  public String logo()
  {
    // Opens the logo URI as a URL and decodes its whole content as UTF-8. A malformed URL becomes
    // a RuntimeException and other read failures an UncheckedIOException. MalformedURLException
    // must be caught first because it is an IOException.
    try (var is = provider().logo().toURL().openStream())
    {
      return new String(is.readAllBytes(), StandardCharsets.UTF_8);
    }
    catch (MalformedURLException ex)
    {
      throw new RuntimeException(ex);
    }
    catch (IOException ex)
    {
      throw new UncheckedIOException(ex);
    }
  }

  @Override
  public String url(String originalUrl)
  {
    // Passes originalUrl to OAuth2Url.initUri together with the current context; url() builds the
    // URI without it.
    return OAuth2Url.initUri(ISecurityContext.current(), provider(), originalUrl);
  }

  @Override
  public String url()
  {
    return OAuth2Url.initUri(ISecurityContext.current(), provider());
  }
}
