/*
 * Groups the URNs under which one namespace can be addressed.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation;

import java.util.List;

public interface Namespace {
  boolean isUrn(String urn);
  List<String> urns();
  String firstUrn();
}
