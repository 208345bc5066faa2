/*
 * Describes one JSF converter by id and class; isCdiReady holds only when it is managed and has a
 * non-empty scope.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation;

public record JsfConverter(String name, String type, String scope, boolean managed) implements Name {

  public JsfConverter(String name, String type) {
    this(name, type, "ApplicationScoped", true);
  }

  public boolean isCdiReady() {
    if (!managed || scope == null || scope.isEmpty()) {
      return false;
    } else {
      return true;
    }
  }
}
