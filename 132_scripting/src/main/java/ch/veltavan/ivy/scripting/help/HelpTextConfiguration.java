package ch.veltavan.ivy.scripting.help;

import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IInvokable;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyField;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Key/value bag describing the element a help text is wanted for; the factories always set
 * ELEMENT_TYPE, and the other keys depend on that type.
 */
public class HelpTextConfiguration {

  public enum ElementType { TYPE, INVOKABLE, FIELD, VARIABLE }

  public static final String ELEMENT_TYPE = "elementType";
  public static final String IVY_TYPE = "ivyType";
  public static final String TYPE_NAME = "typeName";
  public static final String IVY_INVOKABLE = "ivyInvokable";
  public static final String IVY_FIELD = "ivyField";
  public static final String VARIABLE_NAME = "variableName";
  public static final String ELEMENT_DESCRIPTION = "elementDescription";

  /**
   * Values have a different type per key, so they are stored as Object and cast on read.
   */
  private final Map<String, Object> fConfigData = new HashMap<>();

  /**
   * Instances are created only through the static factories.
   */
  private HelpTextConfiguration() {
  }

  public static HelpTextConfiguration emptyConfiguration() {
    return new HelpTextConfiguration();
  }

  /**
   * A missing key returns null; a wrong T is not detected here and fails with ClassCastException
   * where the caller assigns the result.
   */
  @SuppressWarnings("unchecked")
  public <T> T get(String name) {
    Object result = fConfigData.get(name);
    return (T)result;
  }

  /**
   * Mutates and returns the given configuration instead of copying it: earlier keys such as
   * IVY_TYPE or TYPE_NAME remain and ELEMENT_TYPE is overwritten.
   */
  public static HelpTextConfiguration javadocForInvokable(HelpTextConfiguration typeConfiguration,
          IInvokable invokable, String methodDescription) {
    typeConfiguration.fConfigData.put(ELEMENT_TYPE, ElementType.INVOKABLE);
    typeConfiguration.fConfigData.put(IVY_INVOKABLE, invokable);
    // An empty or null description is not stored, so any ELEMENT_DESCRIPTION already in the
    // configuration stays in place.
    if (StringUtils.isNotEmpty(methodDescription)) {
      typeConfiguration.fConfigData.put(ELEMENT_DESCRIPTION, methodDescription);
    }
    return typeConfiguration;
  }

  public static HelpTextConfiguration javadocForIvyType(IIvyClass<?> ivyType) {
    HelpTextConfiguration typeConfiguration = new HelpTextConfiguration();
    typeConfiguration.fConfigData.put(ELEMENT_TYPE, ElementType.TYPE);
    typeConfiguration.fConfigData.put(IVY_TYPE, ivyType);
    return typeConfiguration;
  }

  /**
   * Configuration limiting the information displayed in Configurable Help Texts of
   * Ivy Script Editor to that associated with the type itself (but no information
   * regarding its components like methods etc.).
   *
   * @param typeName
   * @return
   */
  public static HelpTextConfiguration javadocForType(String typeName) {
    HelpTextConfiguration typeConfiguration = new HelpTextConfiguration();
    typeConfiguration.fConfigData.put(ELEMENT_TYPE, ElementType.TYPE);
    typeConfiguration.fConfigData.put(TYPE_NAME, typeName);
    return typeConfiguration;
  }

  /**
   * Configures the given owner type configuration for a field without description.
   *
   * @param ownerTypeConfig
   * @param ivyField
   * @return
   */
  public static HelpTextConfiguration javadocForField(HelpTextConfiguration ownerTypeConfig,
          IIvyField ivyField) {
    return javadocForField(ownerTypeConfig, ivyField, null);
  }

  /**
   * Configures the given owner type configuration for a field; the description
   * is only stored if it is not empty.
   *
   * @param ownerTypeConfig
   * @param ivyField
   * @param fieldDescription
   * @return
   */
  public static HelpTextConfiguration javadocForField(HelpTextConfiguration ownerTypeConfig,
          IIvyField ivyField, String fieldDescription) {
    // As with invokables, the owner configuration itself is changed, so reusing it for several
    // fields leaves only the last field set.
    ownerTypeConfig.fConfigData.put(ELEMENT_TYPE, ElementType.FIELD);
    ownerTypeConfig.fConfigData.put(IVY_FIELD, ivyField);
    if (StringUtils.isNotEmpty(fieldDescription)) {
      ownerTypeConfig.fConfigData.put(ELEMENT_DESCRIPTION, fieldDescription);
    }
    return ownerTypeConfig;
  }


  /**
   * Creates a configuration for a variable with its type and description.
   *
   * @param variableName
   * @param ivyType
   * @param variableDescription
   * @return
   */
  public static HelpTextConfiguration javadocForVariable(String variableName,
              IIvyClass<?> ivyType, String variableDescription) {
    HelpTextConfiguration typeConfiguration = new HelpTextConfiguration();
    typeConfiguration.fConfigData.put(ELEMENT_TYPE, ElementType.VARIABLE);
    typeConfiguration.fConfigData.put(IVY_TYPE, ivyType);
    typeConfiguration.fConfigData.put(VARIABLE_NAME, variableName);
    // Unlike invokables and fields, the description is stored even when null or empty.
    typeConfiguration.fConfigData.put(ELEMENT_DESCRIPTION, variableDescription);
    return typeConfiguration;
  }

}
