/*
 * Parsed XML document: its top-level nodes and its root element.
 */
package ch.veltavan.ivy.dialog.jsf.config.xml;

import java.util.List;

public interface XmlDocument {

  List<XmlNode> roots();

  XmlElement documentElement();

}
