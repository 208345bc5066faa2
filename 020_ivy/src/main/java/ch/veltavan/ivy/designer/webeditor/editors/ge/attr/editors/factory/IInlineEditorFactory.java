/*
 * Contract for factories that decide from a property page descriptor whether they handle an
 * attribute, then build its editor part inside a composite editor.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.factory;

import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.context.AttributeDescriptor;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.AbstractCompositeEditor;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.parts.IAttributeEditorPart;

import org.eclipse.jst.pagedesigner.editors.properties.IPropertyPageDescriptor;

public interface IInlineEditorFactory {

	/**
	 * The abstract base here returns false for a null descriptor.
	 */
	public boolean support(IPropertyPageDescriptor attributeDescriptor);
	
	public IAttributeEditorPart createEditor(AbstractCompositeEditor parent, AttributeDescriptor attr);
}
