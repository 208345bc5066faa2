/*
 * Reads and assigns the string id of any business data object by reflection. Reading tries a
 * readable bean property named id first and falls back to a String field named id; writing prefers
 * a writable property and otherwise uses the field. Exceptions in either path are swallowed, so a
 * failed read yields null and a failed write leaves the object unchanged.
 */
package ch.veltavan.ivy.business.data.store.internal;

import java.lang.reflect.Field;
import java.util.UUID;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.reflect.FieldUtils;

/**
 * Finds existing ids with getId functions, or property 'id', or field 'id'. Sets generated ids with
 * setId functions, or property 'id', or field 'id'
 */
public class BusinessDataIdHandler
{
  private static final String ID_FIELD_NAME = "id";

  static String getOrSetGeneratedId(Object object)
  {
    String id = getId(object);
    // A null or empty id counts as missing. The generated id is returned even if it could not be
    // written into the object.
    if (StringUtils.isNotEmpty(id))
    {
      return id;
    }

    String generatedId = createUUID();
    setId(object, generatedId);
    return generatedId;
  }

  private static String createUUID()
  {
    // A random UUID with its hyphens removed, giving 32 hex characters instead of 36.
    return UUID.randomUUID().toString().replace("-", "");
  }

  static void setIdIfEmpty(Object object, String id)
  {
    String idFromObject = getId(object);
    if (StringUtils.isEmpty(idFromObject))
    {
      setId(object, id);
    }
  }

  static String getId(Object object)
  {
    // If the property is readable but its value is not a String, null is returned and the field is
    // not tried.
    if (PropertyUtils.isReadable(object, ID_FIELD_NAME))
    {
      return getIdByProperty(object);
    }
    return getIdByField(object);
  }

  private static String getIdByProperty(Object object)
  {
    try
    {
      Object id = PropertyUtils.getProperty(object, ID_FIELD_NAME);
      if (id instanceof String idString)
      {
        return idString;
      }
    }
    catch (Exception ex)
    {}
    return null;
  }

  private static String getIdByField(Object object)
  {
    // The true flag lets FieldUtils reach non-public fields, including those declared in
    // superclasses.
    Field idField = FieldUtils.getField(object.getClass(), ID_FIELD_NAME, true);
    if (idField != null && idField.getType() == String.class)
    {
      try
      {
        Object id = FieldUtils.readField(idField, object);
        if (id instanceof String idString)
        {
          return idString;
        }
      }
      catch (Exception ex)
      {}
    }
    return null;
  }

  private static void setId(Object object, String id)
  {
    if (PropertyUtils.isWriteable(object, ID_FIELD_NAME))
    {
      setIdByProperty(object, id);
    }
    else
    {
      setIdByField(object, id);
    }
  }

  private static void setIdByProperty(Object object, String id)
  {
    try
    {
      PropertyUtils.setProperty(object, ID_FIELD_NAME, id);
    }
    catch (Exception ex)
    {}
  }

  private static void setIdByField(Object object, String id)
  {
    Field idField = FieldUtils.getField(object.getClass(), ID_FIELD_NAME, true);
    if (idField != null && idField.getType() == String.class)
    {
      try
      {
        FieldUtils.writeField(idField, object, id);
      }
      catch (Exception ex)
      {}
    }
  }
}
