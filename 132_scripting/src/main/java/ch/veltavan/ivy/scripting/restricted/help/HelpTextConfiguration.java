package ch.veltavan.ivy.scripting.restricted.help;

import ch.veltavan.ivy.scripting.types.IInvokable;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.IIvyField;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Contains the configuration of a help text
 */
public class HelpTextConfiguration
{
  //Mandatory key for any help text:
  
  /**
   * Key for the {@link ElementType} in the help text configuration.<br/>
   */
  public static final String ELEMENT_TYPE = "elementType";

  // ElementType.TYPE
  /**
   * Key for the type configuration in the help text configuration.<br/>
   * Used for {@link ElementType#TYPE} and {@link ElementType#VARIABLE}<br/>
   * Value must be a {@link IIvyClass}.
   */
  public static final String IVY_TYPE = "ivyType";
  
	/**
   * Key for a Java class or interface name in the help text configuration.<br/>
   * Used for {@link ElementType#TYPE} elements which are defined only by their fully qualified names<br/>
   * Value is a string.
   */
  public static final String TYPE_NAME = "typeName";
  
  // ElementType.INVOKABLE
  /**
   * Key for the {@link IInvokable} to display the method JavaDoc for.<br/>
   * Used for {@link ElementType#INVOKABLE}<br/>
   * Value must be an Object derived from {@link IInvokable}.
   */
  public static final String IVY_INVOKABLE = "ivyInvokable";

  // ElementType.FIELD
  /**
   * Key for the {@link IIvyField} to display the field JavaDoc for.<br/>
   * Used for {@link ElementType#FIELD}<br/>
   * Value must be an Object derived from {@link IIvyField}.
   */
  public static final String IVY_FIELD = "ivyField";
  
  // ElementType.VARIABLE
  /**
   * Key for the variable name in the help text configuration.<br/>
   * Used for {@link ElementType#VARIABLE}<br/>
   * Value must be a String.
   */
  public static final String VARIABLE_NAME = "variableName";
  
  //optional:
  /**
   * Optional description to be displayed for variables, methods and fields.
   */
  public static final String ELEMENT_DESCRIPTION = "elementDescription";
  
  /**
   * Holds values of different types per key; they are read back through the unchecked get.
   */
  private final Map<String, Object> fConfigData = new HashMap();
  
  public enum ElementType
  {
    /**
     * Show help text for this scripting type.<br/>
     */
    TYPE,
    /**
     * Show help text for this method.<br/>
     */
    INVOKABLE,
    /**
     * Show help text for this field
     */
    FIELD,
    /**
     * Show help text for this variable
     */
    VARIABLE
  }

  /**
   * Instances come only from the static factories.
   */
  private HelpTextConfiguration()
  {}
  
  public static HelpTextConfiguration emptyConfiguration()
  {
    return new HelpTextConfiguration();
  }
  
  /**
   * Returns null for an absent key. The cast is unchecked, so a wrong target type fails with
   * ClassCastException at the caller's assignment, not here.
   */
  @SuppressWarnings("unchecked")
  public <T> T get(String name)
  {
    return (T)fConfigData.get(name);
  }
  
  /**
   * Configures the help text so it displays the JavaDoc for the given {@link IInvokable}
   * 
   * @param configuration The configuration to be affected by this setting. This configuration will be changed by the function.
   * @param invokable The invokable to display the JavaDoc for
   * @param jsRelativeElementDescription The description to be displayed for this method-node.
   * @return the {@link HelpTextConfiguration} passed by configuration, which will now display the JavaDoc of this {@link IInvokable}
   */
	public static HelpTextConfiguration javadocForInvokable(HelpTextConfiguration configuration,
			IInvokable invokable, String jsRelativeElementDescription)
  {
    // Changes the given configuration in place; keys set earlier, such as IVY_TYPE of an owner
    // type, stay in the map.
    configuration.fConfigData.put(ELEMENT_TYPE, ElementType.INVOKABLE);
    configuration.fConfigData.put(IVY_INVOKABLE, invokable);
    // An empty or null description leaves any earlier ELEMENT_DESCRIPTION untouched.
    if(StringUtils.isNotEmpty(jsRelativeElementDescription))
    {
      configuration.fConfigData.put(ELEMENT_DESCRIPTION, jsRelativeElementDescription);
    }
    
    return configuration;
  }
  
	/**
	 * Starts building the help text configuration.<br/>
	 * Target element: {@link ElementType#TYPE} with {@link #IVY_TYPE} defined.
	 * 
	 * @param ivyType
	 *            Type to display help text for.
	 * @return A help text configuration with the correct {@link #IVY_TYPE} set.
	 */
	public static HelpTextConfiguration javadocForIvyType(IIvyClass<?> ivyType)
  {
    // Fresh configuration, so nothing from a previous element carries over.
    HelpTextConfiguration configuration = new HelpTextConfiguration();
    configuration.fConfigData.put(ELEMENT_TYPE, ElementType.TYPE);
    configuration.fConfigData.put(IVY_TYPE, ivyType);
    
    return configuration;
  }
  
  public static HelpTextConfiguration javadocForType(String javaTypeName)
  {
    HelpTextConfiguration configuration = new HelpTextConfiguration();
    // Sets TYPE_NAME only and leaves IVY_TYPE absent, so readers of a TYPE configuration must
    // handle either key.
    configuration.fConfigData.put(ELEMENT_TYPE, ElementType.TYPE);
    configuration.fConfigData.put(TYPE_NAME, javaTypeName);
    
    return configuration;
  }
  
  public static HelpTextConfiguration javadocForField(HelpTextConfiguration ownerTypeConfig, IIvyField ivyField)
  {
    // Passes no description, so an ELEMENT_DESCRIPTION already in the configuration is kept.
    return javadocForField(ownerTypeConfig, ivyField, null);
  }
  
  /**
   * Configures the help text so it displays the JavaDoc for the given {@link IIvyField}
   * 
   * @param configuration The configuration to be affected by this setting. This configuration will be changed by the function.
   * @param ivyField The field to display the JavaDoc for
   * @param jsRelativeElementDescription The description to be displayed for this field-node.
   * @return the {@link HelpTextConfiguration} passed by configuration, which will now display the JavaDoc of this {@link IIvyField}
   */
  public static HelpTextConfiguration javadocForField(HelpTextConfiguration configuration,
			  IIvyField ivyField, String jsRelativeElementDescription)
  {
    // Same in-place update as javadocForInvokable; ELEMENT_TYPE is overwritten with FIELD.
    configuration.fConfigData.put(ELEMENT_TYPE, ElementType.FIELD);
    configuration.fConfigData.put(IVY_FIELD, ivyField);
    if(StringUtils.isNotEmpty(jsRelativeElementDescription))
    {
      configuration.fConfigData.put(ELEMENT_DESCRIPTION, jsRelativeElementDescription);
    }
    
    return configuration;
  }
  
  /**
	 * Starts building the help text configuration.<br/>
	 * Target element: {@link ElementType#VARIABLE} with properties {@link #VARIABLE_NAME}, {@link #IVY_TYPE} and {@link #ELEMENT_DESCRIPTION} defined.
	 * 
	 * @param variableName
	 *            The name of the variable.
	 * @param ivyType
	 *            The type of the variable.
   * @param variableDescription
   *            A description that should be shown for this variable.
	 * @return A help text configuration with the three mandatory properties set.
	 */
	public static HelpTextConfiguration javadocForVariable(String variableName,
			IIvyClass<?> ivyType, String variableDescription)
  {
    // Checked only when assertions are enabled; otherwise null values are stored as given.
    assert variableName != null : "Parameter name must be defined.";
    assert ivyType != null : "Parameter type must be defined.";
    
    HelpTextConfiguration configuration = new HelpTextConfiguration();
    configuration.fConfigData.put(ELEMENT_TYPE, ElementType.VARIABLE);
    configuration.fConfigData.put(IVY_TYPE, ivyType);
    configuration.fConfigData.put(VARIABLE_NAME, variableName);
    // Stored even when null or empty, unlike the invokable and field variants, so the key is
    // always present for variables.
    configuration.fConfigData.put(ELEMENT_DESCRIPTION, variableDescription);
    
    return configuration;
  }
  
}
