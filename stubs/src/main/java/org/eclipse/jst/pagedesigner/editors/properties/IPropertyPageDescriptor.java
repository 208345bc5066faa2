// Stand-in for the Eclipse web tools JSF page designer (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.pagedesigner.editors.properties;

/** Describes one attribute of a tag as the property pages show it. */
public interface IPropertyPageDescriptor
{
  /** the namespace URI of the tag */
  String getUri();

  String getTagName();

  String getAttributeName();

  String getLabel();

  String getDescription();

  /** the id of the attribute's value type (which editor edits it) */
  String getValueType();

  boolean isRequired();
}
