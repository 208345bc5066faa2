/*
 * Opens a list dialog of the given locales, sorted by their string form and labelled with display
 * name and code, and returns the one chosen or null.
 */
package ch.veltavan.swt.dialogs;

import java.util.Collection;
import java.util.Comparator;
import java.util.Locale;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ListDialog;

/**
 * Lets the user choose one of a list of languages.
 */
public final class LanguageSelectionDialog
{
  private LanguageSelectionDialog()
  {
  }

  /**
   * @return the language chosen, or <code>null</code> if the dialog was cancelled
   */
  public static Locale open(Shell shell, Collection<Locale> languages)
  {
    ListDialog dialog = new ListDialog(shell);
    dialog.setTitle("Select language");
    dialog.setMessage("Select the language of the new value:");
    dialog.setContentProvider(ArrayContentProvider.getInstance());
    dialog.setLabelProvider(new LabelProvider()
    {
      @Override
      public String getText(Object element)
      {
        Locale locale = (Locale) element;
        // With an English default locale, de_CH shows as "German (Switzerland) (de_CH)"; the code
        // tells apart locales whose display names match.
        return locale.getDisplayName() + " (" + locale + ")";
      }
    });
    // Sorting by string form orders de, de_CH, en whatever the display language.
    dialog.setInput(languages.stream().sorted(Comparator.comparing(Locale::toString)).toArray());
    if (dialog.open() != Window.OK || dialog.getResult() == null || dialog.getResult().length == 0)
    {
      return null;
    }
    return (Locale) dialog.getResult()[0];
  }
}
