package ch.veltavan.ivy.ulc.server;

import com.solvozo.base.application.ULCTextField;
import com.valnevo.ulc.community.lookuptextfield.application.ILookupTextFieldModel;
import com.valnevo.ulc.community.lookuptextfield.application.filter.Perl5RegExpStringFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Server half of the rich dialog lookup text field (client: UIYLookupTextField): a text field that
 * proposes the entries of its model that the filter accepts for the typed text. With forced
 * selection only an entry of the model can be entered. The model may be read from a background
 * thread of the client's lookups; the context changer runs that work in the context of the user
 * interface.
 */
public class ULCYLookupTextField extends ULCTextField
{
  private static final long serialVersionUID = 1L;

  private final IBackgroundToUiThreadContextChanger fContextChanger;
  private ILookupTextFieldModel fModel;
  private Perl5RegExpStringFilter fFilter;
  private boolean fForcedSelection = true;
  private Object fValue;
  private List<String> fMatchingEntries;

  public ULCYLookupTextField(String text, IBackgroundToUiThreadContextChanger contextChanger)
  {
    super(text);
    fContextChanger = contextChanger;
  }

  public ILookupTextFieldModel getModel()
  {
    return fModel;
  }

  public void setModel(ILookupTextFieldModel model)
  {
    fModel = model;
    fMatchingEntries = null;
    setStateUI("model", entriesOf(model));
  }

  public Perl5RegExpStringFilter getFilter()
  {
    return fFilter;
  }

  public void setFilter(Perl5RegExpStringFilter filter)
  {
    fFilter = filter;
    setStateUI("filterPattern", filter == null ? null : filter.getPattern());
  }

  public boolean getForcedSelection()
  {
    return fForcedSelection;
  }

  public void setForcedSelection(boolean forcedSelection)
  {
    boolean old = fForcedSelection;
    fForcedSelection = forcedSelection;
    setStateUI("forcedSelection", old, forcedSelection);
  }

  /**
   * @return the value of the field: the entry entered, or <code>null</code>
   */
  public Object getValue()
  {
    return fValue;
  }

  public void setValue(Object value)
  {
    fValue = value;
    setStateUI("value", value);
  }

  /**
   * @return the entries that match the text of the field: those set last, else the entries of the
   *         model that start with the text (ignoring case); <code>null</code> without a model
   */
  public List<String> getMatchingEntries()
  {
    if (fMatchingEntries != null)
    {
      return fMatchingEntries;
    }
    if (fModel == null)
    {
      return null;
    }
    String text = getText() == null ? "" : getText().toLowerCase(Locale.ROOT);
    List<String> matching = new ArrayList<>();
    for (String entry : entriesOf(fModel))
    {
      if (entry != null && entry.toLowerCase(Locale.ROOT).startsWith(text))
      {
        matching.add(entry);
      }
    }
    return matching;
  }

  /**
   * @param matchingEntries the entries that match the text, <code>null</code> to derive them from
   *          the model
   */
  public void setMatchingEntries(List<String> matchingEntries)
  {
    fMatchingEntries = matchingEntries;
  }

  /**
   * Called when the field is removed from the user interface; subclasses release what they
   * observe.
   */
  protected void removeNotify()
  {
  }

  private static String[] entriesOf(ILookupTextFieldModel model)
  {
    if (model == null)
    {
      return new String[0];
    }
    String[] entries = new String[model.getSize()];
    for (int i = 0; i < entries.length; i++)
    {
      entries[i] = model.getEntryAt(i);
    }
    return entries;
  }

  @Override
  protected void uploadStateUI()
  {
    super.uploadStateUI();
    setStateUI("model", entriesOf(fModel));
    setStateUI("filterPattern", fFilter == null ? null : fFilter.getPattern());
    setStateUI("forcedSelection", fForcedSelection);
    setStateUI("value", fValue);
  }

  @Override
  protected String typeString()
  {
    return "ch.veltavan.ivy.ulc.client.UIYLookupTextField";
  }
}
