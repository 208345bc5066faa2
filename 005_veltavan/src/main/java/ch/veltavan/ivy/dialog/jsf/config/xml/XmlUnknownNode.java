/*
 * Tree node kind with no members beyond XmlNode, covering the remaining case of the sealed
 * hierarchy.
 */
package ch.veltavan.ivy.dialog.jsf.config.xml;

public non-sealed interface XmlUnknownNode extends XmlNode {

}
