/*
 * Describes an authentication provider by display name, logo and URLs.
 */
package ch.veltavan.ivy.security.auth;

public interface AuthProvider
{

  String displayName();

  String logo();

  String url(String originalUrl);

  String url();
}
