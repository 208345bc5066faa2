package ch.veltavan.ivy.ulc.client;

import com.solvozo.base.client.UITextField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;

/**
 * Client half of a lookup text field (server: ULCYLookupTextField): while the user types, a popup
 * proposes the entries of the model that match the typed text; choosing one puts it into the
 * field. The server gives the entries, the filter pattern ("*" in it stands for the typed text)
 * and whether only an entry may be entered (forced selection).
 */
public class UILookupTextFieldPatch extends UITextField
{
  private List<String> fEntries = new ArrayList<>();
  private String fFilterPattern;
  private boolean fForcedSelection = true;
  private JPopupMenu fPopup;
  private boolean fChoosing;

  public void setModel(String[] entries)
  {
    fEntries = entries == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(entries));
  }

  public void setFilterPattern(String filterPattern)
  {
    fFilterPattern = filterPattern;
  }

  public void setForcedSelection(boolean forcedSelection)
  {
    fForcedSelection = forcedSelection;
  }

  public boolean getForcedSelection()
  {
    return fForcedSelection;
  }

  /**
   * @return the entries the user can choose from
   */
  public List<String> getCoichesListEntries()
  {
    return fEntries;
  }

  /**
   * @return the entries that match the text: those the filter pattern accepts with the text in
   *         place of its "*", or without a pattern those that start with the text (ignoring case)
   */
  protected List<String> getMatchingEntries(String text)
  {
    List<String> matching = new ArrayList<>();
    Pattern pattern = null;
    if (fFilterPattern != null && !fFilterPattern.isEmpty())
    {
      try
      {
        pattern = Pattern.compile(fFilterPattern.replace("*", Pattern.quote(text)), Pattern.CASE_INSENSITIVE);
      }
      catch (PatternSyntaxException ex)
      {
        pattern = null;
      }
    }
    for (String entry : fEntries)
    {
      boolean matches = pattern != null ? pattern.matcher(entry).find()
              : entry.toLowerCase(Locale.ROOT).startsWith(text.toLowerCase(Locale.ROOT));
      if (matches)
      {
        matching.add(entry);
      }
    }
    return matching;
  }

  @Override
  public void insertUpdate(DocumentEvent event)
  {
    super.insertUpdate(event);
    showProposals();
  }

  @Override
  public void removeUpdate(DocumentEvent event)
  {
    super.removeUpdate(event);
    showProposals();
  }

  private void showProposals()
  {
    if (fChoosing)
    {
      return;
    }
    SwingUtilities.invokeLater(() -> {
      if (fPopup != null)
      {
        fPopup.setVisible(false);
      }
      String text = getBasicTextComponent().getText();
      if (text == null || text.isEmpty() || !getBasicTextComponent().isShowing())
      {
        return;
      }
      List<String> matching = getMatchingEntries(text);
      if (matching.isEmpty() || (matching.size() == 1 && matching.get(0).equals(text)))
      {
        return;
      }
      fPopup = new JPopupMenu();
      fPopup.setFocusable(false);
      for (String entry : matching)
      {
        JMenuItem item = new JMenuItem(entry);
        item.addActionListener(e -> choose(entry));
        fPopup.add(item);
      }
      fPopup.show(getBasicTextComponent(), 0, getBasicTextComponent().getHeight());
    });
  }

  private void choose(String entry)
  {
    fChoosing = true;
    try
    {
      getBasicTextComponent().setText(entry);
    }
    finally
    {
      fChoosing = false;
    }
    updateToModel(false);
  }
}
