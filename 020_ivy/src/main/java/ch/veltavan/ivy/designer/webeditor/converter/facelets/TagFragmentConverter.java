/*
 * Unwraps a fragment element, leaving its children in its place in the parent, with no editing or
 * template handling.
 */
package ch.veltavan.ivy.designer.webeditor.converter.facelets;

import ch.veltavan.ivy.designer.webeditor.helpers.DOMHelper;

import org.w3c.dom.Element;

/**
 * Replace fragment tag with its children
 * 
 */
public class TagFragmentConverter extends AbstractFaceletsTagConverter
{

	public TagFragmentConverter(Element element, String baseURL) {
		super(element, baseURL);
	}

	@Override
	public void convert() {
		DOMHelper.replaceElementWithItsChildren(getHostElement());
	}
}
