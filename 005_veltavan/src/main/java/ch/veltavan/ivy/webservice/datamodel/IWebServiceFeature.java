package ch.veltavan.ivy.webservice.datamodel;

/**
 * A feature of a web service client configuration, named by its full qualified class name.
 */
public interface IWebServiceFeature {

  String getClazz();
}
