/*
 * Styled label and icon per navigator element; the implementations shown return null for elements
 * they don't match.
 */
package ch.veltavan.ivy.designer.rule.ui.navigator.node;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

public interface INavNode {
	StyledString getStyledText(Object element);
	Image getImage(Object element);
}
