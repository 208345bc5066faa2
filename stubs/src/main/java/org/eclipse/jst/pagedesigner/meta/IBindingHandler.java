// Stand-in for the Eclipse web tools JSF page designer (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.pagedesigner.meta;

import org.eclipse.swt.graphics.Image;

/** Offers to bind an attribute to a value expression: the images of its button. */
public interface IBindingHandler
{
  Image getImage();

  Image getDisabledImage();
}
