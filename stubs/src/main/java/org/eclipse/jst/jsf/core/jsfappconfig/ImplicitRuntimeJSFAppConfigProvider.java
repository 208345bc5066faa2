// Stand-in for the Eclipse JSF tooling core bundle (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.core.jsfappconfig;

import org.eclipse.jst.jsf.facesconfig.emf.ConverterClassType;
import org.eclipse.jst.jsf.facesconfig.emf.ConverterForClassType;
import org.eclipse.jst.jsf.facesconfig.emf.ConverterIdType;
import org.eclipse.jst.jsf.facesconfig.emf.ConverterType;
import org.eclipse.jst.jsf.facesconfig.emf.FacesConfigFactory;
import org.eclipse.jst.jsf.facesconfig.emf.FacesConfigType;
import org.eclipse.jst.jsf.facesconfig.emf.ValidatorClassType;
import org.eclipse.jst.jsf.facesconfig.emf.ValidatorIdType;
import org.eclipse.jst.jsf.facesconfig.emf.ValidatorType;

/**
 * The configuration that every JSF runtime brings along: the standard converters and validators
 * of the JSF specification. Subclasses add to {@link #facesConfig} in {@link #createModel()}.
 */
public class ImplicitRuntimeJSFAppConfigProvider implements IJSFAppConfigProvider
{
  /** id, class and (if it converts by type) the class it converts, of the standard converters */
  private static final String[][] CONVERTERS = {
      {"javax.faces.BigDecimal", "javax.faces.convert.BigDecimalConverter", "java.math.BigDecimal"},
      {"javax.faces.BigInteger", "javax.faces.convert.BigIntegerConverter", "java.math.BigInteger"},
      {"javax.faces.Boolean", "javax.faces.convert.BooleanConverter", "java.lang.Boolean"},
      {"javax.faces.Byte", "javax.faces.convert.ByteConverter", "java.lang.Byte"},
      {"javax.faces.Character", "javax.faces.convert.CharacterConverter", "java.lang.Character"},
      {"javax.faces.DateTime", "javax.faces.convert.DateTimeConverter", null},
      {"javax.faces.Double", "javax.faces.convert.DoubleConverter", "java.lang.Double"},
      {"javax.faces.Enum", "javax.faces.convert.EnumConverter", "java.lang.Enum"},
      {"javax.faces.Float", "javax.faces.convert.FloatConverter", "java.lang.Float"},
      {"javax.faces.Integer", "javax.faces.convert.IntegerConverter", "java.lang.Integer"},
      {"javax.faces.Long", "javax.faces.convert.LongConverter", "java.lang.Long"},
      {"javax.faces.Number", "javax.faces.convert.NumberConverter", null},
      {"javax.faces.Short", "javax.faces.convert.ShortConverter", "java.lang.Short"}};

  /** id and class of the standard validators */
  private static final String[][] VALIDATORS = {
      {"javax.faces.Bean", "javax.faces.validator.BeanValidator"},
      {"javax.faces.DoubleRange", "javax.faces.validator.DoubleRangeValidator"},
      {"javax.faces.Length", "javax.faces.validator.LengthValidator"},
      {"javax.faces.LongRange", "javax.faces.validator.LongRangeValidator"},
      {"javax.faces.RegularExpression", "javax.faces.validator.RegexValidator"},
      {"javax.faces.Required", "javax.faces.validator.RequiredValidator"}};

  /** the model while it is built and kept; null before the first use and after a release */
  protected FacesConfigType facesConfig;
  /** the locater that found this provider */
  private IJSFAppConfigLocater locater;

  @Override
  public void setJSFAppConfigLocater(IJSFAppConfigLocater locater)
  {
    this.locater = locater;
  }

  @Override
  public synchronized FacesConfigType getFacesConfigModel()
  {
    if (facesConfig == null)
    {
      createModel();
    }
    return facesConfig;
  }

  @Override
  public synchronized void releaseFacesConfigModel()
  {
    facesConfig = null;
  }

  /** builds {@link #facesConfig} with the standard converters and validators */
  protected void createModel()
  {
    FacesConfigFactory factory = FacesConfigFactory.eINSTANCE;
    facesConfig = factory.createFacesConfigType();
    for (String[] converter : CONVERTERS)
    {
      ConverterType converterType = factory.createConverterType();
      ConverterIdType id = factory.createConverterIdType();
      id.setTextContent(converter[0]);
      converterType.setConverterId(id);
      ConverterClassType converterClass = factory.createConverterClassType();
      converterClass.setTextContent(converter[1]);
      converterType.setConverterClass(converterClass);
      if (converter[2] != null)
      {
        ConverterForClassType forClass = factory.createConverterForClassType();
        forClass.setTextContent(converter[2]);
        converterType.setConverterForClass(forClass);
      }
      facesConfig.getConverter().add(converterType);
    }
    for (String[] validator : VALIDATORS)
    {
      ValidatorType validatorType = factory.createValidatorType();
      ValidatorIdType id = factory.createValidatorIdType();
      id.setTextContent(validator[0]);
      validatorType.setValidatorId(id);
      ValidatorClassType validatorClass = factory.createValidatorClassType();
      validatorClass.setTextContent(validator[1]);
      validatorType.setValidatorClass(validatorClass);
      facesConfig.getValidator().add(validatorType);
    }
  }
}
