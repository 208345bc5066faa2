package ch.veltavan.ivy.richdialog.exec.internal.usercontext;

import ch.veltavan.anything.Anything;
import ch.veltavan.checking.InvalidFormatException;
import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.richdialog.exec.usercontext.IRichDialogUserContextWidgetStore;

import java.math.BigDecimal;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

/**
 * A Anything based implementation of the rich dialog widget store.
 */
public class RichDialogUserContextWidgetStore implements IRichDialogUserContextWidgetStore
{
  private static final String ANYTHING_KEY_CLASS_NAME = "class-name";

  private static final String ANYTHING_KEY_STORE = "store";

  /**
   * All settings of a widget are kept in one fixed context, under store and then
   * ch.veltavan.ivy.default.
   */
  private static final String ANYTHING_KEY_DEFAULT_STORE = "ch.veltavan.ivy.default";

  static RichDialogUserContextWidgetStore createNewStore(String className, Anything widgetAnything)
  {
    assert className != null : "Parameter className must be not null";
    assert widgetAnything != null : "Parameter widgetAnything must be not null";
    RichDialogUserContextWidgetStore node = new RichDialogUserContextWidgetStore();
    node.fAnything = widgetAnything;
    node.fAnything.put(ANYTHING_KEY_CLASS_NAME, className);
    return node;
  }

  /**
   * Unlike the rich dialog store, an Anything without a class name is accepted here.
   */
  static RichDialogUserContextWidgetStore createFromAnything(Anything anything)
  {
    assert anything != null : "Parameter anything must be not null";
    RichDialogUserContextWidgetStore node = new RichDialogUserContextWidgetStore();
    node.fAnything = anything;
    return node;
  }

  private Anything fAnything;

  private Anything getContextAnything()
  {
    return fAnything.get(ANYTHING_KEY_STORE).get(ANYTHING_KEY_DEFAULT_STORE);
  }

  @Override
  public String getClassName()
  {
    return fAnything.get(ANYTHING_KEY_CLASS_NAME).asString(null);
  }

  @Override
  public boolean isEmpty()
  {
    return getContextAnything().toString().equals(RichDialogUserContextWidgetStore.createFromAnything(new Anything()).getContextAnything().toString());
  }

  @Override
  public boolean hasSetting(String name)
  {
    return !getContextAnything().safeGet(name).isNull();
  }

  /**
   * @param name any string not null entity
   * @return the setting with the name or null if no such setting exists
   * @throws java.lang.IllegalArgumentException when name is empty
   */
  @Override
  public String getStringSetting(String name)
  {
    // Only emptiness is checked here. The other accessors also apply the Java package format
    // check, so a name the setters reject can still be read.
    if (StringUtils.isEmpty(name))
    {
      throw new IllegalArgumentException("Parameter name must not be null or empty");
    }
    return getContextAnything().get(name).asString(null);
  }

  /**
   * @param name any camel case named String starting with a lower case which is no java key work like final, long etc.
   */
  @Override
  public void setStringSetting(String name, String value)
  {
    checkParameterName(name);
    if (value == null)
    {
      getContextAnything().remove(name);
    }
    else
    {
      getContextAnything().put(name, value);
    }
  }

  /**
   * @param name any camel case named String starting with a lower case which is no java key work like final, long etc.
   */
  @Override
  public void setBooleanSetting(String name, Boolean value)
  {
    checkParameterName(name);
    if (value == null)
    {
      getContextAnything().remove(name);
    }
    else
    {
      getContextAnything().put(name, value.booleanValue());
    }
  }

  /**
   * @param name any camel case named String starting with a lower case which is no java key work like final, long etc.
   */
  @Override
  public void setBigDecimalSetting(String name, BigDecimal value)
  {
    checkParameterName(name);
    if (value == null)
    {
      getContextAnything().remove(name);
    }
    else
    {
      getContextAnything().put(name, value);
    }
  }

  /**
   * @param name any camel case named String starting with a lower case which is no java key work like final, long etc.
   */
  @Override
  public void setDateSetting(String name, Date value)
  {
    checkParameterName(name);
    if (value == null)
    {
      getContextAnything().remove(name);
    }
    else
    {
      getContextAnything().put(name, value);
    }
  }

  /**
   * @param name any camel case named String starting with a lower case which is no java key work like final, long etc.
   * @return the setting with the name or null if no such setting exists
   */
  @Override
  public Boolean getBooleanSetting(String name)
  {
    checkParameterName(name);
    Anything value = getContextAnything().get(name);
    // A missing setting reads as null, not false.
    if (value.isNull())
    {
      return null;
    }
    return value.asBoolean(false);
  }

  /**
   * @param name any camel case named String starting with a lower case which is no java key work like final, long etc.
   * @return the setting with the name or 0 if no such setting exists
   */
  @Override
  public BigDecimal getBigDecimalSetting(String name)
  {
    checkParameterName(name);
    // A missing setting reads as 0, never null; the Double, Integer and Long getters inherit this.
    return getContextAnything().get(name).asBigDecimal(0L);
  }

  /**
   * @param name any camel case named String starting with a lower case which is no java key work like final, long etc.
   * @return the setting with the name or null if no such setting exists
   */
  @Override
  public Date getDateSetting(String name)
  {
    checkParameterName(name);
    return getContextAnything().get(name).asDate(null);
  }

  /**
   * Both empty names and names failing the Java package format become IllegalArgumentException. In
   * the second case it wraps the InvalidFormatException.
   */
  private void checkParameterName(String name)
  {
    if (StringUtils.isEmpty(name))
    {
      throw new IllegalArgumentException("Parameter name must not be null or empty");
    }
    try
    {
      CommonFormats.JAVA_PACKAGE.check(name);
    }
    catch (InvalidFormatException ex)
    {
      throw new IllegalArgumentException("Parameter name is illegale: " + ex.getMessage(), ex);
    }
  }
  
  /**
   * @param name any camel case named String starting with a lower case which is no java key work like final, long etc.
   * @return the setting with the name or 0 if no such setting exists
   */
  @Override
  public Double getDoubleSetting(String name)
  {
    return getBigDecimalSetting(name).doubleValue();
  }

  /**
   * @param name any camel case named String starting with a lower case which is no java key work like final, long etc.
   * @return the setting with the name or 0 if no such setting exists
   */
  @Override
  public Integer getIntegerSetting(String name)
  {
    // intValue drops the fraction and keeps only the low 32 bits: a stored 2.9 reads as 2, and
    // 3000000000 reads as -1294967296.
    return getBigDecimalSetting(name).intValue();
  }

  /**
   * @param name any camel case named String starting with a lower case which is no java key work like final, long etc.
   * @return the setting with the name or 0 if no such setting exists
   */
  @Override
  public Long getLongSetting(String name)
  {
    // Same conversion for long: the fraction is dropped, and values beyond the long range wrap.
    return getBigDecimalSetting(name).longValue();
  }
  
  /**
   * @param name any camel case named String starting with a lower case which is no java key work like final, long etc.
   */
  @Override
  public void setDoubleSetting(String name, Double value)
  {
    // new BigDecimal(double) keeps the exact binary value, so 0.1 is stored as
    // 0.1000000000000000055511151231257827021181583404541015625.
    setBigDecimalSetting(name, value == null ? null : new BigDecimal(value.doubleValue()));
  }

  /**
   * @param name any camel case named String starting with a lower case which is no java key work like final, long etc.
   */
  @Override
  public void setIntegerSetting(String name, Integer value)
  {
    setBigDecimalSetting(name, value == null ? null : new BigDecimal(value.intValue()));
  }

  /**
   * @param name any camel case named String starting with a lower case which is no java key work like final, long etc.
   */
  @Override
  public void setLongSetting(String name, Long value)
  {
    setBigDecimalSetting(name, value == null ? null : new BigDecimal(value.longValue()));
  }

}
