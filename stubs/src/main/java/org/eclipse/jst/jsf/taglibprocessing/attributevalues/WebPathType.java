// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.taglibprocessing.attributevalues;

/** The value type of attributes that name a path of the web content. */
public class WebPathType extends AbstractAttributeValueType
{
}
