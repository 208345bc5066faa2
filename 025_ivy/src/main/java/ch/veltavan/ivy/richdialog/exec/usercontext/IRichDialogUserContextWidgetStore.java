package ch.veltavan.ivy.richdialog.exec.usercontext;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Basic interface for figure setting/bean store (implementation).
 */
public interface IRichDialogUserContextWidgetStore
{
  /**
   * Get class name of widget for which this store contains data
   * 
   * @return class never null
   */
  public String getClassName();

  /**
   * Set {@link String} setting value
   * 
   * @param key of the setting
   * @param value - can be null
   */
  public void setStringSetting(String key, String value);

  /**
   * Set {@link Integer} setting value
   * 
   * @param key of the setting
   * @param value - can be null
   */
  public void setIntegerSetting(String key, Integer value);

  /**
   * Set {@link Double} setting value
   * 
   * @param key of the setting
   * @param value - can be null
   */
  public void setDoubleSetting(String key, Double value);

  /**
   * Set {@link Long} setting value
   * 
   * @param key of the setting
   * @param value - can be null
   */
  public void setLongSetting(String key, Long value);
  
  /**
   * Set {@link BigDecimal} setting value
   * 
   * @param key of the setting
   * @param value - can be null
   */
  public void setBigDecimalSetting(String key, BigDecimal value);

  /**
   * Set {@link Boolean} setting value
   * 
   * @param key of the setting
   * @param value - can be null
   */
  public void setBooleanSetting(String key, Boolean value);

  /**
   * Set {@link Date} setting value
   * 
   * @param key of the setting
   * @param value - can be null
   */
  public void setDateSetting(String key, Date value);

  /**
   * Get {@link String} setting
   * 
   * @param key of the setting
   * @return null if key is not present to get a value or value was set to null
   */
  public String getStringSetting(String key);

  /**
   * Get {@link Integer} setting
   * 
   * @param key of the setting
   * @return null if key is not present to get a value or value was set to null
   */
  public Integer getIntegerSetting(String key);

  /**
   * Get {@link Double} setting
   * 
   * @param key of the setting
   * @return null if key is not present to get a value or value was set to null
   */
  public Double getDoubleSetting(String key);

  /**
   * Get {@link Long} setting
   * 
   * @param key of the setting
   * @return null if key is not present to get a value or value was set to null
   */
  public Long getLongSetting(String key);
  
  /**
   * Get {@link BigDecimal} setting
   * 
   * @param key of the setting
   * @return null if key is not present to get a value or value was set to null
   */
  public BigDecimal getBigDecimalSetting(String key);

  /**
   * Get {@link Boolean} setting
   * 
   * @param key of the setting
   * @return null if key is not present to get a value or value was set to null
   */
  public Boolean getBooleanSetting(String key);

  /**
   * Get {@link Date} setting
   * 
   * @param key of the setting
   * @return null if key is not present to get a value or value was set to null
   */
  public Date getDateSetting(String key);
  
  /**
   * Check if an entry with key exists. 
   * @param key of the setting
   * @return whether this store contains a setting entry for given key
   */
  public boolean hasSetting(String key);
  
  /**
   * Whether this store has no entries. This does not check individual values of settings.
   * @return true if no setting is registered
   */
  public boolean isEmpty();

}
