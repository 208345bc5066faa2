/*
 * Base for the UI description of one process element or arc type: subclasses name their
 * inscription editor, and the display texts are fetched lazily from UIInfoFactory. setZClass must
 * run once before any text getter or myZClass, since both read the stored ZClass.
 */
package ch.veltavan.ivy.designer.process.ui.info;

import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.designer.inscription.ui.masks.BasicInscriptionEditor;

import java.util.Locale;

//describes the UI and the "type" of a process element or arc
public abstract class UIInfo
{
  private ZClass myZClass;

  private String shortName;
  private String name;
  private String description;

  public void setZClass(ZClass zClass)
  {
    // A second call keeps the first ZClass; with assertions enabled it fails instead.
    if (myZClass!=null)
      assert(false): "ZClass already set";
    else
      myZClass = zClass;
  }

  public abstract Class<? extends BasicInscriptionEditor<?>> getEditor();

  public boolean isSubnetZClass() 
  {
    return false;
  }

  @SuppressWarnings("restriction")
  @Deprecated
  public String getDisplayName(Locale locale)
  {
    // Cached for the first locale asked, so later calls with another locale get the same text;
    // only a null result is looked up again.
    if (name==null)
      name = UIInfoFactory.getSingleton().getName(myZClass, locale);
    return name;
  }
  
  @SuppressWarnings("restriction")
  @Deprecated
  public String getShortName(Locale locale)
  {
    if (shortName==null)
      shortName = UIInfoFactory.getSingleton().getShortName(myZClass, locale);
    return shortName;
  }

  @SuppressWarnings("restriction")
  @Deprecated
  public String getDescription(Locale locale)
  {
    if (description==null)
      description = UIInfoFactory.getSingleton().getDescription(myZClass, locale);
    return description;
  }
  
  final ZClass myZClass()
  {
    assert(myZClass!=null): "Call setZClass first";
    return myZClass;
  }
}
