// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.tagdisplay.internal.paletteinfos;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.jst.jsf.common.metadata.internal.util.DynamicModel;

/** The palette-info model (an EMF package built at run time): hands out its factory. */
public class PaletteInfosPackage
{
  public static final PaletteInfosPackage eINSTANCE = new PaletteInfosPackage();

  private final DynamicModel model = new DynamicModel("paletteinfos", "pi", "http://org.eclipse.jsf.pagedesigner/paletteInfos.ecore");
  final EClass paletteInfo = model.eClass("PaletteInfo", PaletteInfo::new);
  final EAttribute id = model.attribute(paletteInfo, "id", EcorePackage.Literals.ESTRING);
  final EAttribute tag = model.attribute(paletteInfo, "tag", EcorePackage.Literals.ESTRING);
  final EAttribute displayLabel = model.attribute(paletteInfo, "display-label", EcorePackage.Literals.ESTRING);
  final EAttribute description = model.attribute(paletteInfo, "description", EcorePackage.Literals.ESTRING);
  final EAttribute smallIcon = model.attribute(paletteInfo, "small-icon", EcorePackage.Literals.ESTRING);
  final EAttribute largeIcon = model.attribute(paletteInfo, "large-icon", EcorePackage.Literals.ESTRING);
  final EAttribute hidden = model.attribute(paletteInfo, "hidden", EcorePackage.Literals.EBOOLEAN);
  final EClass paletteInfos = model.eClass("PaletteInfos", PaletteInfos::new);
  final EReference infos = model.containment(paletteInfos, "item", paletteInfo, true);

  public PaletteInfosFactory getPaletteInfosFactory()
  {
    return PaletteInfosFactory.eINSTANCE;
  }
}
