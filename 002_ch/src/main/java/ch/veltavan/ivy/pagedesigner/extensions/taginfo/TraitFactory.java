/*
 * Builds JSF metadata Trait objects, each with a fixed trait id and a value wrapped in the
 * matching trait-type object. String, boolean and list values become StringValue, BooleanValue and
 * ListOfValues through the private helpers, while the palette infos trait holds its PaletteInfos
 * object directly. TagLibParser uses it for the images base path and palette infos traits.
 */
package ch.veltavan.ivy.pagedesigner.extensions.taginfo;

import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xml.type.SimpleAnyType;
import org.eclipse.emf.ecore.xml.type.XMLTypePackage;
import org.eclipse.jst.jsf.common.metadata.MetadataFactory;
import org.eclipse.jst.jsf.common.metadata.MetadataPackage;
import org.eclipse.jst.jsf.common.metadata.Trait;
import org.eclipse.jst.jsf.common.metadata.traittypes.traittypes.BooleanValue;
import org.eclipse.jst.jsf.common.metadata.traittypes.traittypes.ListOfValues;
import org.eclipse.jst.jsf.common.metadata.traittypes.traittypes.StringValue;
import org.eclipse.jst.jsf.common.metadata.traittypes.traittypes.TraitTypesFactory;
import org.eclipse.jst.jsf.common.metadata.traittypes.traittypes.TraitTypesPackage;
import org.eclipse.jst.jsf.tagdisplay.internal.paletteinfos.PaletteInfos;

@SuppressWarnings("restriction")
public final class TraitFactory
{
  private static final String OPTIONAL_VALUE_BINDING_VALUEEXPR_ATTR = "optional-value-binding-valueexpr-attr";
  private static final String VALUE_BINDING_SYMBOL_FACTORY = "value-binding-symbol-factory";
  private static final String VALUE_BINDING_SCOPE = "value-binding-scope";
  private static final String CONTRIBUTES_VALUE_BINDING = "contributes-value-binding";
  private static final String RUNTIME_VALUE_TYPE = "attribute-value-runtime-type";
  private static final String RUNTIME_TYPE_SETTER_REQUIRED = "runtime-type-setter-required";
  private static final String RUNTIME_PARAM_TYPES = "runtime-param-types";
  private static final String RUNTIME_RETURN_TYPE = "runtime-return-type";
  private static final String IMAGES_BASE_PATH = "images-base-path";
  private static final String PALETTE_INFOS = "paletteInfos";
  private static final String CATEGORY = "category";

  private static final MetadataFactory META_DATA_FACTORY = MetadataPackage.eINSTANCE.getMetadataFactory();
  private static final TraitTypesFactory TRAIT_TYPE_FACTORY = TraitTypesPackage.eINSTANCE.getTraitTypesFactory();

  private TraitFactory()
  {
    // static resources only
  }

  public static Trait createValueTypeTrait(String value)
  {
    return createStringValueTrait(RUNTIME_VALUE_TYPE, value);
  }

  /**
   * The value is always true; no factory method here creates a false setter-required trait.
   */
  public static Trait createSetterRequiredTrait()
  {
    return createBooleanValueTrait(RUNTIME_TYPE_SETTER_REQUIRED, true);
  }

  /**
   * Both overloads use the same trait id; this one stores a single string, the other stores a
   * list.
   */
  public static Trait createParamTypesTrait(String value)
  {
    return createStringValueTrait(RUNTIME_PARAM_TYPES, value);
  }

  public static Trait createParamTypesTrait(List<String> values)
  {
    return createListValueTrait(RUNTIME_PARAM_TYPES, values);
  }

  public static Trait createReturnTypeTrait(String value)
  {
    return createStringValueTrait(RUNTIME_RETURN_TYPE, value);
  }

  public static Trait createCategoryTrait(String value)
  {
    return createStringValueTrait(CATEGORY, value);
  }

  /**
   * @param option
   *          true determines that this attribute contributes to a value binding.
   */
  public static Trait createContributesValueBindingTrait(boolean option)
  {
    // The flag is stored as the string "true" or "false" in a StringValue, not as a BooleanValue.
    return createStringValueTrait(CONTRIBUTES_VALUE_BINDING, Boolean.toString(option));
  }

  public static Trait createValueBindingScope(String scope)
  {
    return createStringValueTrait(VALUE_BINDING_SCOPE, scope);
  }

  public static Trait createValueBindingSymbolFactory(String symbolFactory)
  {
    return createStringValueTrait(VALUE_BINDING_SYMBOL_FACTORY, symbolFactory);
  }

  public static Trait createOptionalValueBindingValueExprAttr(String valueExpressionAttributeName)
  {
    return createStringValueTrait(OPTIONAL_VALUE_BINDING_VALUEEXPR_ATTR, valueExpressionAttributeName);
  }

  public static Trait createImagesBasePathTrait(String value)
  {
    return createStringValueTrait(IMAGES_BASE_PATH, value);
  }

  public static Trait createPaletteInfosTrait(PaletteInfos pInfos)
  {
      // Unlike the other traits, the value is the PaletteInfos object itself, with no trait-type
      // wrapper.
      Trait trait = META_DATA_FACTORY.createTrait();
      trait.setId(PALETTE_INFOS);
      trait.setValue(pInfos);
      return trait;
  }

  /**
   * Shared by every string-based factory method; the value is stored exactly as given.
   */
  private static Trait createStringValueTrait(String traitId, String value)
  {
    Trait trait = META_DATA_FACTORY.createTrait();
    trait.setId(traitId);
    StringValue traitValue = TRAIT_TYPE_FACTORY.createStringValue();
    traitValue.setValue(value);
    trait.setValue(traitValue);
    return trait;
  }

  private static Trait createBooleanValueTrait(String traitId, boolean value)
  {
    Trait trait = META_DATA_FACTORY.createTrait();
    trait.setId(traitId);
    BooleanValue traitValue = TRAIT_TYPE_FACTORY.createBooleanValue();
    // setTrue carries the boolean; passing false would produce a BooleanValue whose flag is off.
    traitValue.setTrue(value);
    trait.setValue(traitValue);
    return trait;
  }

  private static Trait createListValueTrait(String traitId, List<String> values)
  {
    Trait trait = META_DATA_FACTORY.createTrait();
    trait.setId(traitId);
    ListOfValues traitValue = TRAIT_TYPE_FACTORY.createListOfValues();
    EList<SimpleAnyType> entries = traitValue.getEntries();
    // Each string becomes its own SimpleAnyType entry in the list's order, e.g. ["int", "String"]
    // gives two entries; an empty list gives a ListOfValues with no entries.
    for (String value : values)
    {
      // The entry is built reflectively from the EMF XML type package's SimpleAnyType class,
      // because ListOfValues entries have that type.
      SimpleAnyType simpleAnyType = (SimpleAnyType) EcoreUtil
              .create(XMLTypePackage.eINSTANCE.getSimpleAnyType());
      simpleAnyType.setRawValue(value);
      entries.add(simpleAnyType);
    }
    trait.setValue(traitValue);
    return trait;
  }
}
