/*
 * Turns a file resource into a parsed XmlDocument tree.
 */
package ch.veltavan.ivy.dialog.jsf.config.xml;

import ch.veltavan.util.io.resource.FileResource;

public interface XmlDocumentParser {

  XmlDocument parse(FileResource file);

}
