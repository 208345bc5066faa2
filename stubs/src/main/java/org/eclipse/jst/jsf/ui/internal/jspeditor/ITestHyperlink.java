// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.ui.internal.jspeditor;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jface.text.hyperlink.IHyperlink;

/** A hyperlink that can tell which Java element it leads to. */
public interface ITestHyperlink extends IHyperlink
{
  /** the Java element, or null */
  IJavaElement determineJavaElement();
}
