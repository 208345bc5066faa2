/*
 * Adds content proposals to an SWT Combo through a JFace ContentProposalAdapter. Proposals are the
 * combo's own items that begin with the text left of the cursor. Accepting one replaces the text,
 * and a matching item is then selected and announced to the combo's selection listeners.
 */
package ch.veltavan.swt.autocomplete;

import java.util.Arrays;
import java.util.Locale;

import org.eclipse.jface.fieldassist.ComboContentAdapter;
import org.eclipse.jface.fieldassist.ContentProposal;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;

/**
 * Completes what the user types into a combo: the items of the combo that start with the typed
 * text (ignoring case) are proposed, and an accepted proposal selects its item.
 */
public final class AutocompleteCombo
{
  /**
   * Static helper only; no instances.
   */
  private AutocompleteCombo()
  {
  }

  public static void install(Combo combo)
  {
    // Only the text before the cursor is the prefix, and Math.min keeps substring inside the text
    // should the position exceed its length.
    ContentProposalAdapter adapter = new ContentProposalAdapter(combo, new ComboContentAdapter(),
            (contents, position) -> proposalsFor(combo, contents.substring(0, Math.min(position, contents.length()))),
            null, null);
    // A zero delay shows the proposals as soon as activation is triggered.
    adapter.setAutoActivationDelay(0);
    // An accepted proposal replaces the combo's whole text instead of being inserted at the
    // cursor.
    adapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_REPLACE);
    adapter.addContentProposalListener(proposal -> {
      int index = combo.indexOf(proposal.getContent());
      if (index >= 0)
      {
        combo.select(index);
        // Selecting an item in code sends no Selection event, so listeners are notified by hand to
        // react as if the user picked it.
        combo.notifyListeners(SWT.Selection, new Event());
      }
    });
  }

  private static IContentProposal[] proposalsFor(Combo combo, String prefix)
  {
    // Locale.ROOT keeps case folding independent of the user's locale. Example: prefix "ab"
    // proposes "Abc" but not "xab"; an empty prefix proposes every item.
    String lowerPrefix = prefix.toLowerCase(Locale.ROOT);
    return Arrays.stream(combo.getItems())
            .filter(item -> item.toLowerCase(Locale.ROOT).startsWith(lowerPrefix))
            .map(ContentProposal::new)
            .toArray(IContentProposal[]::new);
  }
}
