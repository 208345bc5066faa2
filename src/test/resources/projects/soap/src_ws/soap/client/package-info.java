/**
 * Gives every JAXB-bound type of this package the same XML schema namespace.
 */
@javax.xml.bind.annotation.XmlSchema(namespace = "http://soap/")
package soap.client;
