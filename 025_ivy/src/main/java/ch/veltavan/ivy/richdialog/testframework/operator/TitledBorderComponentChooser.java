/*
 * Picks out Swing components whose border is a TitledBorder with a given title. The expected title
 * is fixed at construction and lowercased once when case is ignored. Each candidate's border title
 * is lowercased the same way before the comparison, so both sides share one case. Strict mode
 * needs the whole title to be equal; otherwise the expected text only has to occur somewhere
 * inside it.
 */
package ch.veltavan.ivy.richdialog.testframework.operator;

import com.solvozo.testframework.operator.IComponentChooser;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class TitledBorderComponentChooser implements IComponentChooser {

    private String fTitle;
    private boolean fCaseSensitive;
    private boolean fStrictCompare;

    public TitledBorderComponentChooser(String title) {
        // Defaults to a case-sensitive comparison of the whole title.
        this(title, true, true);
    }

    public TitledBorderComponentChooser(String title, boolean caseSensitive, boolean strictCompare) {
        fCaseSensitive = caseSensitive;
        fStrictCompare = strictCompare;
        fTitle = caseSensitive ? title : title.toLowerCase();
    }

    public boolean checkComponent(Component comp) {
        if (comp instanceof JComponent) {
            JComponent jComp = (JComponent) comp;
            Border border = jComp.getBorder();
            if (border instanceof TitledBorder) {
                String title = ((TitledBorder) border).getTitle();
                title = fCaseSensitive ? title : title.toLowerCase();
                if (fStrictCompare) {
                    return title.equals(fTitle);
                }
                else {
                    // Non-strict example: expected "address" with case ignored matches a border
                    // titled "Billing Address", because that title becomes "billing address"
                    // first.
                    return title.contains(fTitle);
                }
            }
        }

        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDescription() {
        return "Matches components by the title of their titled border if they have any";
    }
}
