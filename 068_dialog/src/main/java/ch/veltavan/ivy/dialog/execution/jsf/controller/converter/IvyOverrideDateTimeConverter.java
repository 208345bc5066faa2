/*
 * Chooses a mapper on each call: first from the type of the component's "value" expression, then
 * from the value's exact class, and otherwise DUMMY. The mapper's default type is written to an
 * instance field before the call goes to DateTimeConverter, so getType follows the bound type
 * whenever no explicit type is set. Formatting failures are logged and produce an empty string.
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller.converter;

import ch.veltavan.ivy.scripting.objects.Date;
import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.scripting.objects.Time;
import ch.veltavan.log.Logger;

import java.util.HashMap;
import java.util.Map;

import javax.el.ValueExpression;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.apache.commons.lang3.ArrayUtils;

public class IvyOverrideDateTimeConverter extends AbstractDateTimeConverter {

  private static final String VALUE_BINDING_KEY = "value";

  /**
   * Keys are matched by exact class, so subclasses of these types find no entry.
   */
  private static final Map<Class<?>, IJavaDateToIvyMapper<?>> mappers = new HashMap<Class<?>, IJavaDateToIvyMapper<?>>();

  private static final Logger LOGGER = Logger.getLogger(IvyOverrideDateTimeConverter.class);

  private String defaultType;
  
  static {
    mappers.put(DateTime.class, JavaDateToIvyMappers.DATE_TIME);
    mappers.put(Date.class, JavaDateToIvyMappers.DATE);
    mappers.put(Time.class, JavaDateToIvyMappers.TIME);
    mappers.put(java.util.Date.class, JavaDateToIvyMappers.DUMMY);
  }

  @Override
  public Object getAsObject(FacesContext facesContext, UIComponent uiComponent, String value) {
    // Passing a null value means only the expression type can pick the mapper. An unbound
    // component gets DUMMY and returns the parsed java.util.Date unchanged.
    IJavaDateToIvyMapper<?> mapper = getMapper(facesContext, uiComponent, null);
    setDefaultType(mapper.getDefaultType());
    Object result = super.getAsObject(facesContext, uiComponent, value);
    
    if (result instanceof java.util.Date) {
      return mapper.getAsIvyObject((java.util.Date) result);
    }
    return result;
  }

  @Override
  public String getAsString(FacesContext facesContext, UIComponent uiComponent, Object value) {
    if (value == null) {
      return "";
    }
    try {
      if(value instanceof java.util.Date) {
        // Any java.util.Date, including subclasses such as java.sql.Timestamp that are not keys in
        // mappers, is formatted directly with the "date" default.
        setDefaultType(JavaDateToIvyMappers.DUMMY.getDefaultType());
        return super.getAsString(facesContext, uiComponent, value);
      }
      
      // The mapper may come from the binding type rather than the value. If the value is not that
      // mapper's type, the mapper throws and the catch below returns "".
      IJavaDateToIvyMapper<Object> mapper = (IJavaDateToIvyMapper<Object>) getMapper(facesContext, uiComponent, value);
      setDefaultType(mapper.getDefaultType());
      Object javaDate = mapper.getAsJavaDate(value);
      return super.getAsString(facesContext, uiComponent, javaDate);
    }
    catch (Exception ex) {
      LOGGER.error("Faild to convert date ''" + value + "'' to string", ex);
      return "";
    }
  }

  /**
   * For example, a DateTime property gives DATE_TIME. If the expression type is Object and the
   * value is a Time, the result is TIME. If neither step matches, the result is DUMMY.
   */
  private static IJavaDateToIvyMapper<?> getMapper(FacesContext facesContext, UIComponent uiComponent, Object value) {
    ValueExpression valueBinding = uiComponent.getValueExpression(VALUE_BINDING_KEY);
    
    if (valueBinding != null) {
      Class<?> destType = valueBinding.getType(facesContext.getELContext());
      if (destType != null) {
        IJavaDateToIvyMapper<?> mapper = mappers.get(destType);
        if(mapper != null) {
          return mapper;
        }
      }
    }
    
    if(value != null) {
      IJavaDateToIvyMapper<?> mapper = mappers.get(value.getClass());
      if(mapper != null) {
        return mapper;
      }
    }
    return JavaDateToIvyMappers.DUMMY;
  }
  
  @Override
  protected String getDefaultType() {
    // This is null until the first conversion call sets it.
    return defaultType;
  }

  private void setDefaultType(String defaultType) {
    this.defaultType = defaultType;
  }

  @Override
  protected boolean isTypeSupported(String dateOrTimeType) {
    // All three types are accepted, whatever mapper the next call selects.
    return ArrayUtils.contains(IJavaDateToIvyMapper.ALL_TYPES, dateOrTimeType);
  }
  
}
