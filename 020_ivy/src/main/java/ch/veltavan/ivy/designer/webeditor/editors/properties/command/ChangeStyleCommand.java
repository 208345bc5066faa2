/*
 * Rewrites a style-like attribute of an element from the modified CSS properties held in a
 * CSSPropertyContext. It edits a shallow clone first and copies the result back, all inside one
 * recording on the element's model.
 */
package ch.veltavan.ivy.designer.webeditor.editors.properties.command;

import org.eclipse.jst.pagedesigner.properties.celleditors.CSSStyleDeclarationFactory;
import org.eclipse.wst.css.core.internal.provisional.document.ICSSStyleDeclaration;
import org.eclipse.wst.css.core.internal.util.declaration.CSSPropertyContext;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;

/**
 * Changes the style attribute on an DOM element
 * 
 */
@SuppressWarnings("restriction")
public class ChangeStyleCommand {
	private CSSPropertyContext fContext = null;
	private final String fStyleAttrName;
	private final IDOMElement fElement;

	public ChangeStyleCommand(IDOMElement node, CSSPropertyContext context) {
		this(node, "style", context);
	}

	public ChangeStyleCommand(IDOMElement node, String attrName, CSSPropertyContext context) {
		fElement = node;
		fContext = context;
		fStyleAttrName = attrName;
	}

	public void execute() {
		fElement.getModel().beginRecording(this);
		try {
			if (fContext != null) {
				// The shallow clone carries the attributes but no children, so the style
				// declaration and applyModified work on a copy until the final text is copied
				// back.
				IDOMElement cloneElement = (IDOMElement) (fElement.cloneNode(false));
				ICSSStyleDeclaration styleDeclaration = CSSStyleDeclarationFactory.getInstance()
						.getStyleDeclaration(cloneElement, fStyleAttrName);
				fContext.applyModified(styleDeclaration);
				if(cloneElement.hasAttribute(fStyleAttrName))
				{
					fElement.setAttribute(fStyleAttrName, cloneElement.getAttribute(fStyleAttrName));
				}
				else
				{
					// If applying the properties left the clone without the attribute, the
					// original element loses it too.
					fElement.removeAttribute(fStyleAttrName);
				}
			}
		}
		finally {
			fElement.getModel().endRecording(this);
		}
	}
}
