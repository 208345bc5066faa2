/*
 * Exposes the certificate chain that a trust manager recorded most recently.
 */
package ch.veltavan.ivy.ssl.restricted.tester;

import java.security.cert.X509Certificate;

public interface CollectingTrustManager
{
  X509Certificate[] getLastChain();
}
