/*
 * Base for inline editor factories that accept an attribute when its value type is in the
 * subclass's list; a null descriptor is never supported.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.factory;

import java.util.List;

import org.eclipse.jst.pagedesigner.editors.properties.IPropertyPageDescriptor;

public abstract class AbstractInlineEditorFactory implements IInlineEditorFactory {

	@Override
	public boolean support(IPropertyPageDescriptor attributeDescriptor) {
		if (attributeDescriptor == null) {
			return false;
		}
		return getSupportedTypes().contains(attributeDescriptor.getValueType());
	}
	
	public abstract List<String> getSupportedTypes();

}
