// Stand-in for the Eclipse web tools JSF page designer (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.pagedesigner.dtmanager.converter;

import org.w3c.dom.Element;

/** One step of a design-time conversion: reads the source element and changes the current result. */
public interface ITransformOperation
{
  /** returns the result element after this step (may be a new one) */
  Element transform(Element srcElement, Element curElement);

  void setTagConverterContext(ITagConverterContext tagConverterContext);

  void setParameters(String[] parameters);

  void setTransformOperationID(String id);
}
