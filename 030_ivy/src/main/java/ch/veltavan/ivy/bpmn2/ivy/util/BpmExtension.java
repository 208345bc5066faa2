package ch.veltavan.ivy.bpmn2.ivy.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.bpmn2.BaseElement;
import org.eclipse.bpmn2.Bpmn2Factory;
import org.eclipse.bpmn2.ExtensionAttributeValue;
import org.eclipse.emf.ecore.impl.EAttributeImpl;
import org.eclipse.emf.ecore.impl.EStructuralFeatureImpl;
import org.eclipse.emf.ecore.util.ExtendedMetaData;
import org.eclipse.emf.ecore.util.FeatureMap;
import org.eclipse.emf.ecore.xml.type.AnyType;

/**
 * Access to arbitrary extension elements from the BPMN model.<br/>
 * Operates on a key-value-map.
 */
public class BpmExtension
{
  private static final String IVY_ELEMENTS_NS = "http://www.axonivy.com/ivy";
  private final BaseElement element;

  /**
   * @param element may not be null
   */
  public BpmExtension(BaseElement element) {
    this.element = element;
  }

  public void addMapEntries(Map<String, String> entries) {
    FeatureMap ivyExtensionMap = getOrCreateIvyExtensionMap();
    for (var entry : entries.entrySet()) {
      ivyExtensionMap.add(createEntry(entry.getKey(), entry.getValue()));
    }
  }

  /**
   * @param key name of the extension element
   * @param value value of the (simple) extension element
   */
  public void addMapEntry(String key, String value) {
    FeatureMap featureMap = getOrCreateIvyExtensionMap();

    var elementEntry = createEntry(key, value);
    featureMap.add(elementEntry);
  }

  private static EStructuralFeatureImpl.SimpleFeatureMapEntry createEntry(String key, String value) {
    ExtendedMetaData metadata = ExtendedMetaData.INSTANCE;
    // true requests an element feature in the ivy namespace, whereas createAttribute passes false
    // for an XML attribute.
    EAttributeImpl extensionAttributeValue = (EAttributeImpl) metadata.demandFeature(IVY_ELEMENTS_NS, key, true, false);

    EStructuralFeatureImpl.SimpleFeatureMapEntry elementEntry = new EStructuralFeatureImpl.SimpleFeatureMapEntry(extensionAttributeValue, value);
    return elementEntry;
  }

  /**
   * When no extension value carries a feature map, a new ExtensionAttributeValue is added to the
   * element and later entries go into it.
   */
  private FeatureMap getOrCreateIvyExtensionMap() {
    var ivyExtensionMap = getIvyExtensionMap();

    if (ivyExtensionMap == null) {
      // create the feature map
      ExtensionAttributeValue extensionValue = Bpmn2Factory.eINSTANCE.createExtensionAttributeValue();
      element.getExtensionValues().add(extensionValue);
      ivyExtensionMap = extensionValue.getValue();
    }
    return ivyExtensionMap;
  }

  private FeatureMap getIvyExtensionMap() {
    // The first extension value holding a map is used, whatever its content.
    for (ExtensionAttributeValue extension : element.getExtensionValues()) {
      if(extension.getValue() != null) {
        return extension.getValue();
      }
    }
    return null;
  }

  /**
   * @return all registered Axon Ivy extension entries.
   * If this feature has not yet been used or no extension data is actually persisted, an empty input map is returned.
   * Entries that do not have simple string-typed "mixed" value can not be mapped and return null value.
   */
  public Map<String, String> getMapEntries() {
    FeatureMap featureMap = getIvyExtensionMap();
    if (featureMap == null) {
      return Collections.emptyMap();
    }

    Map<String, String> entries = new HashMap<>();

    // Entries with the same name collapse into one key, and the last one read wins.
    for (FeatureMap.Entry entry : featureMap) {
      String key = entry.getEStructuralFeature().getName();
      entries.put(key, getValue(entry));
    }
    return entries;
  }

  /**
   * Only AnyType values with non-empty mixed content give a string, taken from their first mixed
   * entry. Anything else maps to null.
   */
  private static String getValue(FeatureMap.Entry entry) {
    if (entry.getValue() instanceof AnyType) {
      AnyType anyValue = (AnyType) entry.getValue();
      FeatureMap mixed = anyValue.getMixed();
      if (!mixed.isEmpty()) {
        return (String) mixed.get(0).getValue();
      }
    }
    return null;
  }

  public void createAttribute(String key, String value) {
    EStructuralFeatureImpl.SimpleFeatureMapEntry attribute = new EStructuralFeatureImpl.SimpleFeatureMapEntry(asEmfFeature(key), value);
    element.getAnyAttribute().add(attribute);
  }

  private static EAttributeImpl asEmfFeature(String key) {
    ExtendedMetaData metadata = ExtendedMetaData.INSTANCE;
    EAttributeImpl emfFeature = (EAttributeImpl) metadata.demandFeature(IVY_ELEMENTS_NS, key, false, false);
    return emfFeature;
  }

  public String getAttribute(String key) {
    for (FeatureMap.Entry entry : element.getAnyAttribute()) {
      String thisKey = entry.getEStructuralFeature().getName();
      // The first attribute with this name wins. Returns null if there is none.
      if (key.equals(thisKey)) {
        return (String) entry.getValue();
      }
    }
    return null;
  }

  public String getAttribute(String key, String defaultValue) {
    String attribute = getAttribute(key);
    // The default also applies when the attribute exists but holds null.
    if (attribute == null) {
      return defaultValue;
    }
    return attribute;
  }
}
