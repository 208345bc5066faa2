/*
 * Holds the constants the serializer shares. These are the default format version, the
 * single-character markers that open each value, and the method ids that formats 5 and later write
 * before plain Java objects. It also holds the rule deciding which types get no field table in
 * their type header.
 */
package ch.veltavan.ivy.scripting.serialization;

import ch.veltavan.ivy.scripting.objects.Binary;
import ch.veltavan.ivy.scripting.objects.Date;
import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.scripting.objects.Duration;
import ch.veltavan.ivy.scripting.objects.Recordset;
import ch.veltavan.ivy.scripting.objects.Time;
import ch.veltavan.ivy.scripting.objects.Tree;
import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.ivy.scripting.objects.Xml;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;

public final class SerializationHelper
{
  /**
   * Used when the serializer is built without an explicit version.
   */
  static final short VERSION = 6;
  
  /**
   * OBJECT_REF and TYPE_REF are each followed by an int handle, and TYPE by the type name.
   */
  static final char NULL = 'n';
  static final char OBJECT_REF = '#';
  static final char TYPE_REF = ':';
  static final char TYPE = 'T';
  
  /**
   * These ids are written with writeChar, unlike the value markers.
   */
  enum SerializationMethod {
    JAVA('j'),
    REFLECTION('r'),
    FAILED('f');
    
    private final char id;
    SerializationMethod(char id) {
      this.id = id;
    }
    char getId() {
      return id;
    }
  }

  /**
   * Types whose payload comes from a dedicated visitor method rather than from reflected fields.
   */
  static final HashSet<Class<?>> STANDARD_CLASSES = new HashSet<Class<?>>();

  static
  {
    STANDARD_CLASSES.add(String.class);
    STANDARD_CLASSES.add(Boolean.class);
    STANDARD_CLASSES.add(Binary.class);
    STANDARD_CLASSES.add(Date.class);
    STANDARD_CLASSES.add(DateTime.class);
    STANDARD_CLASSES.add(Duration.class);
    STANDARD_CLASSES.add(Time.class);
    STANDARD_CLASSES.add(ch.veltavan.ivy.scripting.objects.Record.class);
    STANDARD_CLASSES.add(Recordset.class);
    STANDARD_CLASSES.add(Xml.class);
    STANDARD_CLASSES.add(Tree.class);
  }

  /**
   * True for the listed classes, for Number, Collection and Map subtypes, for arrays, and for
   * exactly Tuple. Subclasses of the listed classes or of Tuple do not qualify, and null yields
   * false.
   */
  static boolean classWithoutFields(Class<?> clazz)
  {
    if (clazz != null &&
        (STANDARD_CLASSES.contains(clazz) ||
            Number.class.isAssignableFrom(clazz) ||
            Collection.class.isAssignableFrom(clazz) ||
            Map.class.isAssignableFrom(clazz) ||
            clazz == Tuple.class ||
            clazz.isArray()
            ))
    {
      return true;
    }
    return false;
  }

  private SerializationHelper()
  {
  }

}
