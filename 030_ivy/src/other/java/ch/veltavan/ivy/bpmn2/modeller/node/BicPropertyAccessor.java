/*
 * Reads "bic" properties stored in a BPMN element's extension values, which EMF keeps as untyped
 * AnyType trees inside FeatureMaps. The public lookups find one bicProperty by descriptorID
 * prefix, walk named child nodes below it and pull out a text or attribute value. Each step yields
 * null or an empty list when something is absent, so callers get null rather than an exception.
 */
package ch.veltavan.ivy.bpmn2.modeller.node;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.bpmn2.BaseElement;
import org.eclipse.bpmn2.ExtensionAttributeValue;
import org.eclipse.emf.ecore.util.FeatureMap;
import org.eclipse.emf.ecore.xml.type.AnyType;

public class BicPropertyAccessor {

  /**
   * Returns the first mixed-content value under bicLocalizedProperty/bicPropVal/textVal of the
   * AT_DESC property, or null when any level is missing, the text is empty or that value is not a
   * String.
   */
  public static String findDescription(BaseElement nodeElement) {
    AnyType description = findBicPropertyByDescriptorId(nodeElement, "AT_DESC");
    AnyType textValue = traversChildNodesByName(description, "bicLocalizedProperty", "bicPropVal", "textVal");
    if (textValue == null || textValue.getMixed().isEmpty()) {
      return null;
    }
    Object firstValue = textValue.getMixed().getValue(0);
    if (firstValue instanceof String) {
      return (String)firstValue;
    }
    return null;
  }

  public static String findSubProcessLink(BaseElement nodeElement) {
    AnyType assignment = findBicPropertyByDescriptorId(nodeElement, "AT_ASSIGNMENT");
    AnyType assignmentValue = traversChildNodesByName(assignment, "bicPropVal");
    if (assignmentValue == null) {
      return null;
    }
    String linkAttribute = findEntryByName(assignmentValue.getAnyAttribute(), "linkVal", String.class);
    if (!StringUtils.startsWith(linkAttribute, "process://")) {
      return null;
    }
    return linkAttribute;
  }

  private static AnyType findBicPropertyByDescriptorId(BaseElement element, String id) {
    for (AnyType property : findBicProperties(element)) {
      String descriptorId = findEntryByName(property.getAnyAttribute(), "descriptorID", String.class);
      // Prefix match, and the first property in document order wins.
      if (StringUtils.startsWith(descriptorId, id)) {
        return property;
      }
    }
    return null;
  }

  /**
   * Descends one level per name, taking the first matching child each time; e.g. names (a, b)
   * where a has no b child give null.
   */
  private static AnyType traversChildNodesByName(AnyType type, String ... names) {
    for (String nodeName : names) {
      if (type == null) {
        return null;
      }
      type = findEntryByName(type.getAny(), nodeName, AnyType.class);
    }
    return type;
  }

  private static List<AnyType> findBicProperties(BaseElement element) {

    // Only the first ExtensionAttributeValue is consulted; any further ones are ignored.
    Iterator<ExtensionAttributeValue> iterator = element.getExtensionValues().iterator();
    if (iterator.hasNext()) {
      ExtensionAttributeValue extensionEntry = iterator.next();
      FeatureMap extensionFeatures = extensionEntry.getValue();
      AnyType properties = findEntryByName(extensionFeatures, "bicProperties", AnyType.class);
      if (properties == null) {
        return Collections.emptyList();
      }
      return findEntriesByName(properties.getAny(), "bicProperty", AnyType.class);
    }
    return Collections.emptyList();
  }

  private static <T> T findEntryByName(FeatureMap map, String featureName, Class<T> expectedValueType) {
    List<T> matches = findEntriesByName(map, featureName, expectedValueType);
    if (matches.isEmpty()) {
      return null;
    }
    return matches.get(0);
  }

  private static <T> List<T> findEntriesByName(FeatureMap map, String featureName, Class<T> expectedValueType) {

    List<T> matchingValues = new ArrayList<T>();

    Iterator<FeatureMap.Entry> mapIterator = map.iterator();
    while (mapIterator.hasNext()) {
      FeatureMap.Entry entry = mapIterator.next();
      // Matches on the feature's local name and on the value's runtime class, so entries of other
      // types with the same name are skipped.
      if (entry.getEStructuralFeature().getName().equals(featureName) && expectedValueType.isAssignableFrom(entry.getValue().getClass())) {
        @SuppressWarnings("unchecked")
        T matchingValue = (T)entry.getValue();
        matchingValues.add(matchingValue);
      }
    }
    return matchingValues;
  }

}
