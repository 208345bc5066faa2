/*
 * Adds page designer traits to one tag attribute entity, read from a taglib attribute node.
 * enrichTagWithTraits first adds value type traits from the node's type element, then a property
 * category trait when the attribute name maps to one, then value binding traits for data model
 * entry attributes. Subclasses decide, through two protected hooks, which tag attributes count as
 * data model entries and which attribute holds their expression; by default none do.
 */
package ch.veltavan.ivy.pagedesigner.extensions.taginfo;

import ch.veltavan.ivy.pagedesigner.extensions.taginfo.valueType.TaglibValueTypeConverter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.xpath.XPathExpression;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.emf.common.util.EList;
import org.eclipse.jst.jsf.common.metadata.Entity;
import org.eclipse.jst.jsf.common.metadata.Trait;
import org.w3c.dom.Node;

@SuppressWarnings("restriction")
public class PageDesignerModelEnrichmentStrategy
{
  /**
   * Relative XPath selecting the type child of a taglib attribute node.
   */
  private static final XPathExpression TAG_ATTRIBUTE_TYPE = XPathUtil.compile("child::type");

  /**
   * Maps a property category key to its attribute names; the lists share no names, so map
   * iteration order doesn't change the lookup result.
   */
  private static final Map<String, List<String>> PROPERTY_CATEGORIES_TO_MEMBER_ATTRIBUTE_NAMES =
          new HashMap<String, List<String>>();

  static
  {
    List<String> coreAttributes = List.of("style", "title");
    PROPERTY_CATEGORIES_TO_MEMBER_ATTRIBUTE_NAMES.put("%property.category.core", coreAttributes);

    List<String> htmlAttributes = List.of("accept", "accesskey", "alt", "target", "tabindex", "rows", "cols", "width");
    PROPERTY_CATEGORIES_TO_MEMBER_ATTRIBUTE_NAMES.put("%property.category.html", htmlAttributes);

    List<String> jsfAttributes = List.of("action", "actionListener", "binding", "escape", "id", "image", "immediate",
            "label", "readonly", "rendered", "styleClass", "type", "value");
    PROPERTY_CATEGORIES_TO_MEMBER_ATTRIBUTE_NAMES.put("%property.category.jsf", jsfAttributes);

    List<String> languageAttributes = List.of("dir", "lang");
    PROPERTY_CATEGORIES_TO_MEMBER_ATTRIBUTE_NAMES.put("%property.category.language", languageAttributes);
  }

  /**
   * name is the attribute name; tagName only feeds the data model hooks.
   */
  protected void enrichTagWithTraits(
          Node tagLibAttribute, Entity pageDesignerModelAttribute, String name, String tagName,
          boolean isEditableValueHolder)
  {
    String javaValueType = XPathUtil.getTextOfResultNode(tagLibAttribute, TAG_ATTRIBUTE_TYPE);

    // Type traits go first because the category step checks for an empty trait list to decide
    // whether to add String traits.
    addTypeTraits(pageDesignerModelAttribute, name, javaValueType, isEditableValueHolder);
    addAttributeCategoryTraitsIfMappingExists(pageDesignerModelAttribute, name, isEditableValueHolder);
    addDataModelEntryVariableTraitsIfApropriate(pageDesignerModelAttribute, name, tagName);

  }

  private void addTypeTraits(
          Entity pageDesignerModelAttribute, String attributeName, String javaValueType,
          boolean isEditableValueHolder)
  {
    List<Trait> valueTypeTraits = TaglibValueTypeConverter.createTraitsFor(attributeName, javaValueType, isEditableValueHolder);
    pageDesignerModelAttribute.getTraits().addAll(valueTypeTraits);
  }

  /**
   * Adds the required traits to hand over the attribute value (usually #{something}) to the
   * accordingly ivy data model.
   *
   * @param pageDesignerModelAttribute
   * @param attributeName
   * @param tagName
   */
  private void addDataModelEntryVariableTraitsIfApropriate(
          Entity pageDesignerModelAttribute, String attributeName, String tagName)
  {
    // Adds four traits: contributes value binding, request scope, the symbol factory, and the
    // attribute that holds the expression.
    if (isDataModelEntryVariableAttribute(tagName, attributeName))
    {
      EList<Trait> attributeTraits = pageDesignerModelAttribute.getTraits();
      attributeTraits.add(TraitFactory.createContributesValueBindingTrait(true));
      attributeTraits.add(TraitFactory.createValueBindingScope("request"));

      String symbolFactory = "ch.veltavan.ivy.dialog.jsf.el.symbol.dataModelValueExpressionSymbolFactory";
      attributeTraits.add(TraitFactory.createValueBindingSymbolFactory(symbolFactory));

      attributeTraits.add(TraitFactory.createOptionalValueBindingValueExprAttr(
              getDataModelValueBindingExpressionAttributeName(tagName, attributeName)));
    }
  }

  /**
   * Defaults to false, so the base class adds no data model traits.
   */
  protected boolean isDataModelEntryVariableAttribute(
          String tagName, String attributeName)
  {
    // to be overridden by subclasses
    return false;
  }

  /**
   * Used only when the hook above returns true; the default names the value attribute.
   */
  protected String getDataModelValueBindingExpressionAttributeName(
          String tagName, String attributeName)
  {
    // to be overridden by subclasses
    return "value";
  }

  private void addAttributeCategoryTraitsIfMappingExists(
          Entity attribute, String attributeName, boolean isEditableValueHolder)
  {
    String propertyCategory = findPropertyCategoryForAttribute(attributeName);
    if (propertyCategory != null)
    {
      EList<Trait> attributeTraits = attribute.getTraits();
      // Empty here means the type step added nothing, e.g. the converter returned no traits, so
      // String is assumed before the category is attached.
      if (attributeTraits.isEmpty())
      {
        // dynamic properties without a value type traits will be inferred as "String" type values.
        List<Trait> stringValueTraits =
                TaglibValueTypeConverter.createTraitsFor(attributeName, String.class.getName(), isEditableValueHolder);
        attributeTraits.addAll(stringValueTraits);
      }

      Trait categoryTrait = TraitFactory.createCategoryTrait(propertyCategory);
      attributeTraits.add(categoryTrait);
    }
  }

  private String findPropertyCategoryForAttribute(
          String attributeName)
  {
    // Exact, case-sensitive name match, e.g. "tabindex" gives %property.category.html.
    for (Map.Entry<String, List<String>> entry : PROPERTY_CATEGORIES_TO_MEMBER_ATTRIBUTE_NAMES.entrySet())
    {
      List<String> categoryAttributes = entry.getValue();
      if (categoryAttributes.contains(attributeName))
      {
        return entry.getKey();
      }
    }

    // Fallback for names not in any list that start with "on", e.g. onclick maps to the event
    // category; any other name gets no category trait.
    if (StringUtils.startsWith(attributeName, "on"))
    {
      return "%property.category.event";
    }

    return null;
  }

}
