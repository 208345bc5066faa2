/*
 * Orders CovSection instances alphabetically by the label their titles use, with Locale.ROOT shown
 * as "No language"; for example "English" sorts before "German".
 */
package ch.veltavan.ivy.designer.cm.ui.editor.coveditor;

import java.util.Comparator;
import java.util.Locale;

public class CovSectionComparator implements Comparator<CovSection>
{

  @Override
  public int compare(CovSection section1, CovSection section2)
  {
    String language1 = this.displayName(section1.getLanguage());
    String language2 = this.displayName(section2.getLanguage());
    return language1.compareTo(language2);
  }

  private String displayName(Locale language)
  {
    if (Locale.ROOT.equals(language))
    {
      return "No language";
    }
    return language.getDisplayName();
  }

}
