/*
 * Exposes the identifier that Repository lookups filter and match on.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation;

public interface Name {
  String name();
}
