// Stand-in for the Eclipse web tools JSF page designer (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.pagedesigner.converter;

import org.w3c.dom.Element;

/** Makes the converters for the tags of one namespace. */
public interface IConverterFactory
{
  /** a converter for the element, or null when the factory doesn't handle it */
  ITagConverter createConverter(Element element, int mode);

  /** the namespace URI whose tags this factory converts */
  String getSupportedURI();
}
