/*
 * Exposes a rich dialog's user context through the public API by forwarding every call unchanged
 * to the wrapped panel API. Attribute access and UI-state store and restore therefore behave
 * exactly as that panel API does.
 */
package ch.veltavan.ivy.richdialog.exec.internal.usercontext;

import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanelAPI;
import ch.veltavan.ivy.richdialog.exec.usercontext.IRichDialogUserContextApi;

public class RichDialogUserContextImpl implements IRichDialogUserContextApi {

	private IRichDialogPanelAPI fPanelApi;

	public RichDialogUserContextImpl(IRichDialogPanelAPI panelApi) {
		fPanelApi = panelApi;
	}

	public void setAttribute(String key, String value) {
		fPanelApi.setUserContextAttribute(key, value);
	}

	public String getAttribute(String key) {
		return fPanelApi.getUserContextAttribute(key);
	}

	public void storeUiState() {
		fPanelApi.storeUiState();
	}

	public void restoreUiState() {
		fPanelApi.restoreUiState();
	}
}
