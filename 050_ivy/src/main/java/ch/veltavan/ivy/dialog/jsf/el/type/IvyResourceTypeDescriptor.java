/*
 * Type descriptor that also reports the Ivy resource data models it was built from.
 */
package ch.veltavan.ivy.dialog.jsf.el.type;

import ch.veltavan.ivy.resource.datamodel.IResourceDataModel;

import java.util.Collection;

import org.eclipse.jst.jsf.context.symbol.ITypeDescriptor;

public interface IvyResourceTypeDescriptor extends ITypeDescriptor
{
  Collection< ? extends IResourceDataModel> getModels();
}
