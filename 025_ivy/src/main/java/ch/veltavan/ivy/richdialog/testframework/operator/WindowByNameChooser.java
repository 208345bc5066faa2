/*
 * Chooses JFrame and JDialog windows by title. The title is matched either whole against a regular
 * expression or against a plain string, exactly or as a substring. Only the one-argument
 * constructor sets a pattern, and a set pattern takes precedence over the plain string. Windows
 * whose title is null or blank never match.
 */
package ch.veltavan.ivy.richdialog.testframework.operator;

import com.solvozo.testframework.operator.IComponentChooser;

import java.awt.Component;
import java.util.regex.Pattern;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class WindowByNameChooser implements IComponentChooser {
	private boolean fMustMatchExactly;
	private String fMatchString;
	private Pattern fRegexp;

	public WindowByNameChooser(String regexp) {
		fRegexp = Pattern.compile(regexp);
	}

	public WindowByNameChooser(String expected, boolean matchExactly) {
		fMatchString = expected;
		fMustMatchExactly = matchExactly;
	}

	@Override
	public boolean checkComponent(Component comp) {
		String title = null;

		if (comp instanceof JFrame) {
			title = ((JFrame) comp).getTitle();
		}

		if (comp instanceof JDialog) {
			title = ((JDialog) comp).getTitle();
		}

		if (title == null || title.trim().length() == 0) {
			return false;
		}

		if (fRegexp != null) {
			return fRegexp.matcher(title).matches();
		}

		// Example: expected "Edit" with matchExactly false matches a window titled "Edit
		// Customer".
		return (fMustMatchExactly ? title.equals(fMatchString) : title
				.contains(fMatchString));
	}

	@Override
	public String getDescription() {
		return "Matches windows (dialogs and frames) with title, if they have one.";
	}

}
