/*
 * Replaces the XML action contributor's init without calling the superclass: it keeps the given
 * action bars and contributes only to their status line.
 */
package ch.veltavan.ivy.designer.webeditor.editors.actionbar;

import org.eclipse.ui.IActionBars;
import org.eclipse.wst.xml.ui.internal.actions.ActionContributorXML;

public class SEActionContributor extends ActionContributorXML
{

    private IActionBars bars;

    @Override
    public void init(IActionBars actionBars)
    {
        this.bars = actionBars;
        contributeToStatusLine(actionBars.getStatusLineManager());
    }

    // Returns the action bars remembered by init(IActionBars)
    public IActionBars getActionBars()
    {
        return bars;
    }
}
