package ch.veltavan.ivy.components;

import java.io.Serializable;
import java.util.Map;

/**
 *
 * A pair of a field and a sub-field
 *
 */
public class ZPath implements Serializable
{
  private static final long serialVersionUID= 6608912433967593598L;

  private final ZField field;
  private final ZField subField;


  public ZPath(ZField field, ZField subField)
  {
    this.field= field;
    this.subField= subField;
  }


  /*
   * formal
   */

  public String toString()
  {
    StringBuilder builder= new StringBuilder();
    builder.append('[');
    builder.append(field);
    builder.append(".");
    builder.append(subField);
    builder.append("]");
    return builder.toString();
  }


  public boolean equals(Object obj)
  {
    if (!(obj instanceof ZPath)) return false;

    // Identity comparison of both fields, consistent with hashCode.
    if (field != ((ZPath)obj).field) return false;
    if (subField != ((ZPath)obj).subField) return false;

    return true;
  }


  public int hashCode()
  {
    // Throws NullPointerException if either field is null. The shift keeps the pairs (a, b) and
    // (b, a) apart.
    return (field.hashCode() << 1) ^ subField.hashCode();
  }


  public final ZField getField()
  {
    return field;
  }


  public final ZField getSubField()
  {
    return subField;
  }


  /*
   * functional
   */

  /**
   * @return true, if either the field or the sub-field is the given field
   */
  public boolean contains(ZField fld)
  {
    if (field == fld) return true;
    if (subField == fld) return true;

    return false;
  }

  /**
   * @return true, if the given class has the first field of this path
   */
  public boolean isCorrectUnder(ZClass cl)
  {
    // Only the first field is checked; isActual checks both.
    return cl.hasField(field);
  }


  /**
   * @return true, if the given class has the field and the field's class has the sub-field
   */
  boolean isActual(ZClass zClass)
  {
    if (zClass == null || !zClass.hasField(field)) return false;

    // The sub-field is checked against the field's own type, not against the given class.
    zClass= field.getZClass();
    if (zClass == null || !zClass.hasField(subField)) return false;

    return true;
  }


  /**
   * Maps the field with the field map and the sub-field with the map found for the field
   *
   * @return a new path with the mapped fields
   */
  public final ZPath applyMaps(Map<ZField,ZField> fieldMap, Map<ZField, Map<ZField, ZField>> subFieldMap)
  {
    ZField first= this.getField().applyMap(fieldMap);

    // Looked up by the original, unmapped field. A missing entry gives a null map, which leaves
    // the sub-field unchanged.
    Map<ZField, ZField> subFields= subFieldMap.get(this.getField());

    ZField last= this.getSubField().applyMap(subFields);

    return new ZPath(first, last);
  }
}
