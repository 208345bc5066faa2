/*
 * Holds a private key, its certificate chain, and a preferred alias.
 */
package ch.veltavan.ivy.ssl.restricted;

import java.security.cert.Certificate;

public record PrivateKey(java.security.PrivateKey privateKey, Certificate[] certChain, String alias) {}
