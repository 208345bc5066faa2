package ch.veltavan.ivy.richdialog.testframework.operator;

import com.solvozo.testframework.operator.IComponentChooser;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

/**
 * Matches components which display text on UI with a regular expression
 * 
 */
public class RegexComponentChooser implements IComponentChooser {

    private Pattern fRegex = null;

    /**
     * creates a new component chooser for regular expression. Label and Text of a
     * component is checked against the regular expression.
     * 
     * @param regex
     *            a regular expression to match
     */
    public RegexComponentChooser(String regex) {
        this(regex, false);
    }

    /**
     * creates a new component chooser for regular expression. Label and Text of a
     * component is checked against the regular expression.
     * 
     * @param regex
     *            string
     * @param caseInsensitive
     *            if <code>true</code>, case will be ignored
     */
    public RegexComponentChooser(String regex, boolean caseInsensitive) {
        this(regex, caseInsensitive, true);
    }

    /**
     * creates a new component chooser for regular expression. Label and Text of a
     * component is checked against the regular expression.
     * 
     * @param regex
     *            string
     * @param caseInsensitive
     *            if <code>true</code>, case will be ignored
     * @param matchMultilineInput
     *            If this flag is set then the expression . matches any character,
     *            including a line terminator.
     */
    public RegexComponentChooser(String regex, boolean caseInsensitive, boolean matchMultilineInput) {
        // Example: both flags true gives CASE_INSENSITIVE | DOTALL. Without DOTALL a "." stops at
        // line breaks, so the text of a multi-line text area will not match ".*".
        int flags = 0;

        if (caseInsensitive)
            flags |= Pattern.CASE_INSENSITIVE;

        if (matchMultilineInput)
            flags |= Pattern.DOTALL;

        // Compiled once here, so an invalid expression throws PatternSyntaxException at
        // construction rather than during the search.
        fRegex = Pattern.compile(regex, flags);
    }

    /**
     * Check for JButton, JLabel, JTextComponent, Frame, Dialog
     */
    public boolean checkComponent(Component comp) {
        // matches() needs the whole text to match, not a part of it: "Save" does not match a
        // button labelled "Save as...", while ".*Save.*" does. Labels and texts of buttons, text
        // components and labels are checked; for frames and dialogs it is the title.
        if (JButton.class.isInstance(comp)) {
            return fRegex.matcher(((JButton) comp).getText()).matches(); // button
        }
        else if (JTextComponent.class.isInstance(comp)) {
            return fRegex.matcher(((JTextComponent) comp).getText()).matches(); // textfield
        }
        else if (JLabel.class.isInstance(comp)) {
            String text = ((JLabel) comp).getText();
            return text != null && fRegex.matcher(text).matches(); // label
        }
        else if (Frame.class.isInstance(comp)) {
            return fRegex.matcher(((Frame) comp).getTitle()).matches(); // frame
        }
        else if (Dialog.class.isInstance(comp)) {
            return fRegex.matcher(((Dialog) comp).getTitle()).matches(); // dialog
        }
        else {
            return false; // none of them
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDescription() {
        return "Matches components which display text on UI with a regular expression";
    }
}
