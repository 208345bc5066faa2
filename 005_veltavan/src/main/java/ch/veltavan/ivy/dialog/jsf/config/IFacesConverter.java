/*
 * Read-only description of a faces converter: id, classes, scope, managed flag.
 */
package ch.veltavan.ivy.dialog.jsf.config;

public interface IFacesConverter {

  String getConverterId();

  String getConverterClass();

  String getForClass();

  String getScope();

  boolean isManaged();

}
