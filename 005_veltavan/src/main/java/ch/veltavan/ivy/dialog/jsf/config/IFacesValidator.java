/*
 * Read-only description of a faces validator: id, class, scope, managed flag.
 */
package ch.veltavan.ivy.dialog.jsf.config;

public interface IFacesValidator {

  String getValidatorId();

  String getValidatorClass();

  String getScope();

  boolean isManaged();

}
