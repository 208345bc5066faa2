/**
 * Places this package's JAXB-mapped XML elements in the persistence namespace, with local elements
 * qualified.
 */
@XmlSchema(namespace = "http://xmlns.jcp.org/xml/ns/persistence", elementFormDefault = XmlNsForm.QUALIFIED)
package ch.veltavan.ivy.process.data.persistence.model;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
