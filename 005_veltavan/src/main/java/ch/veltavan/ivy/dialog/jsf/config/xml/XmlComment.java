/*
 * XML comment node in the parsed tree, exposing its text content.
 */
package ch.veltavan.ivy.dialog.jsf.config.xml;

public non-sealed interface XmlComment extends XmlNode {

  String content();

}
