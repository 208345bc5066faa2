/*
 * Names the fields of a web service client entry as string constants.
 */
package ch.veltavan.ivy.webservice.datamodel.internal;

public interface WebServiceClientKey {

    String KEY = "key";

    String NAME = "name";

    String DESCRIPTION = "description";

    String ICON = "icon";

    String PROPERTIES = "properties";

    String FEATURES = "features";

}
