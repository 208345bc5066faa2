/*
 * Holds the fully qualified class names of the built-in REST features. FeatureValidator accepts
 * any name in ALL without looking it up in the class index, so these classes need not be visible
 * to the project.
 */
package ch.veltavan.ivy.rest.client.config.internal;

import java.util.Set;

public final class KnownRestFeatures {
  public static final String JSON = "ch.veltavan.ivy.rest.client.mapper.JsonFeature";
  public static final String CSRF = "ch.veltavan.ivy.rest.client.security.CsrfHeaderFeature";
  public static final String MULTIPART = "org.glassfish.jersey.media.multipart.MultiPartFeature";
  public static final String BASIC = "ch.veltavan.ivy.rest.client.authentication.HttpBasicAuthenticationFeature";
  public static final String BASIC_DIGEST = "ch.veltavan.ivy.rest.client.authentication.HttpBasicOrDigestAuthenticationFeature";
  public static final String DIGEST = "ch.veltavan.ivy.rest.client.authentication.HttpDigestAuthenticationFeature";
  public static final String NTLM = "ch.veltavan.ivy.rest.client.authentication.NtlmAuthenticationFeature";

  /**
   * Set.of rejects duplicates and nulls, so every constant here must be distinct and non-null.
   */
  public static final Set<String> ALL = Set.of(
    JSON,
    CSRF,
    MULTIPART,
    BASIC,
    BASIC_DIGEST,
    DIGEST,
    NTLM
  );

  /**
   * Private constructor: the class holds only constants.
   */
  private KnownRestFeatures() {}
}
