package ch.veltavan.ivy.designer.cm.ui.views.cmstree.showlang;

import ch.veltavan.ivy.designer.cm.ui.helper.CmsHelper;

import java.util.Locale;
import java.util.Objects;

import org.eclipse.swt.widgets.TreeColumn;

/**
 * This data model is used for handling locale column.
 *
 */
@SuppressWarnings("restriction")
public class CmsLocaleColumn implements Cloneable
{
  /**
   * Columns are matched by locale only. The default flag, display flags, width and tree column
   * take no part in equals or hashCode.
   */
  private boolean fDefaultLanguage;

  private Locale fLocale;
  private boolean fManualDisplay; /* Used for the UI TabFolder. */
  private boolean fDisplay; /* Used for show/hide the column after creation of column. */
  private int fColumnWidth;

  private TreeColumn fColumn;

  /**
   * Default constructor for {@link Locale} object.
   *
   * @param loc
   */
  public CmsLocaleColumn(Locale loc)
  {
    fDefaultLanguage = false;
    fManualDisplay = false;
    fDisplay = false;
    // New columns start hidden and not default, at 200 pixels wide.
    fColumnWidth = 200;
    fLocale = loc;
  }

  /**
   * Constructor for {@link Locale} object.
   *
   * @param loc
   * @param isDefault
   * @param isManualDisplay show that column on the UI Preference Page
   */
  public CmsLocaleColumn(Locale loc, boolean isDefault, boolean isManualDisplay)
  {
    this(loc);
    fDefaultLanguage = isDefault;
    fManualDisplay = isManualDisplay;
  }

  /**
   * Get {@link Locale} object.
   *
   * @return {@link Locale}
   */
  public Locale getLocale()
  {
    return fLocale;
  }

  /**
   * @param locale the locale to set
   */
  public void setLocale(Locale locale)
  {
    this.fLocale = locale;
  }

  /**
   * @return the column
   */
  public TreeColumn getColumn()
  {
    return this.fColumn;
  }

  /**
   * @param column the column to set
   */
  public void setColumn(TreeColumn column)
  {
    this.fColumn = column;
  }

  public boolean isDefault()
  {
    return fDefaultLanguage;
  }

  public void setDefaultLang(boolean defaultLang)
  {
    this.fDefaultLanguage = defaultLang;
  }

  /**
   * @return the fColumnWidth
   */
  public int getColumnWidth()
  {
    return fColumnWidth;
  }

  /**
   * @param columnWidth the fColumnWidth to set
   */
  public void setColumnWidth(int columnWidth)
  {
    this.fColumnWidth = columnWidth;
  }

  /**
   * Check if a specific {@link CmsLocaleColumn} is related to the specific {@link Locale}. The
   * relationship of comparing is based on the language tag.
   *
   * @param o
   */
  public boolean localeEquals(Object o)
  {
    if (o instanceof CmsLocaleColumn)
    {
      return CmsHelper.toLanguageTag(fLocale).equals(CmsHelper.toLanguageTag(((CmsLocaleColumn)o).getLocale()));
    }
    return false;
  }

  /**
   * Consistent with equals, which also uses only the locale. The locale must not be null here.
   */
  @Override
  public int hashCode()
  {
    return fLocale.hashCode();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj instanceof CmsLocaleColumn)
    {
      return Objects.equals(fLocale, ((CmsLocaleColumn)obj).fLocale);
    }
    return false;
  }

  /**
   * True if you want to show that language column on the UI Preference Page.
   *
   * @return
   */
  public boolean isManualDisplay()
  {
    return fManualDisplay;
  }

  public void setManualDisplay(boolean manualDisplay)
  {
    this.fManualDisplay = manualDisplay;
  }

  public boolean isDisplay()
  {
    return fDisplay;
  }

  public void setDisplay(boolean display)
  {
    this.fDisplay = display;
  }

  /**
   * Uses the JVM default locale for the names, e.g. Locale.of("de", "CH") gives "German
   * (Switzerland)" in an English JVM. With no country it gives just "German".
   */
  @Override
  public String toString()
  {
    String display = getLocale().getDisplayLanguage();
    if (!"".equals(getLocale().getDisplayCountry()))
    {
      display += " (" + getLocale().getDisplayCountry() + ")";
    }
    return display;
  }

  /**
   * The copy keeps only language and country from the locale. The TreeColumn is not copied, so the
   * clone has none and getVisibleLocColumns leaves it out until a column is set.
   */
  @Override
  protected Object clone() throws CloneNotSupportedException
  {
    Locale cloneLocale = Locale.of(fLocale.getLanguage(), fLocale.getCountry());
    CmsLocaleColumn cloneLocColumn = new CmsLocaleColumn(cloneLocale, fDefaultLanguage, fManualDisplay);
    cloneLocColumn.setDisplay(fDisplay);
    cloneLocColumn.setColumnWidth(fColumnWidth);
    return cloneLocColumn;
  }
}
