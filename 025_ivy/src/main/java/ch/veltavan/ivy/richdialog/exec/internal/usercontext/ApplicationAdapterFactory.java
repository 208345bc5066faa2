/*
 * Adapts an IApplication to its own rich dialog user context manager, obtained from the shared
 * manager passed in at construction.
 */
package ch.veltavan.ivy.richdialog.exec.internal.usercontext;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.richdialog.exec.usercontext.IApplicationRichDialogUserContextManager;
import ch.veltavan.ivy.richdialog.exec.usercontext.IRichDialogUserContextManager;

import org.eclipse.core.runtime.IAdapterFactory;

@SuppressWarnings({"rawtypes", "unchecked"})
public class ApplicationAdapterFactory implements IAdapterFactory {

	private IRichDialogUserContextManager rContextManager;
	
	public ApplicationAdapterFactory(IRichDialogUserContextManager _runtimeContext) {
		this.rContextManager = _runtimeContext;
	}
	
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		if (IApplicationRichDialogUserContextManager.class.equals(adapterType)
				&& adaptableObject instanceof IApplication) {
			return this.rContextManager.getRichDialogUserContextManagerForApplication((IApplication)adaptableObject);
		}
		// Any other adapter type or adaptable object yields null, meaning no adapter is available.
		return null;
	}

	// Advertises the single adapter type that getAdapter can return.
	public Class<?>[] getAdapterList() {
		return new Class[] {IApplicationRichDialogUserContextManager.class};
	}

}
