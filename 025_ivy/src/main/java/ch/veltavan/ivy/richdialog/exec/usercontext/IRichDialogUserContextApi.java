/*
 * Declares the script-visible user context of a rich dialog: string attributes by key, plus calls
 * that store and restore the UI state.
 */
package ch.veltavan.ivy.richdialog.exec.usercontext;

import ch.veltavan.api.IvyScriptVisibility;
import ch.veltavan.api.PublicAPI;

@PublicAPI(IvyScriptVisibility.ADVANCED)
public interface IRichDialogUserContextApi
{
    @PublicAPI(IvyScriptVisibility.ADVANCED)
    void setAttribute(String key, String value);

    @PublicAPI(IvyScriptVisibility.ADVANCED)
    String getAttribute(String key);

    @PublicAPI(IvyScriptVisibility.ADVANCED)
    void storeUiState();

    @PublicAPI(IvyScriptVisibility.ADVANCED)
    void restoreUiState();
}
