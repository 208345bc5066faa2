/*
 * Writes IvyScript values and plain Java objects into a binary stream whose layout depends on a
 * format version. The public serializer picks one content writer per version, and the writers form
 * a chain: 3 is the base, and 4, 5 and 6 each override a few visit methods. Every value goes
 * through writeObjectRaw, which writes one of three things: a null marker, a back-reference to an
 * object already written, or a type descriptor followed by a default flag and visitor-driven
 * content. A writer keeps its object handles, class handles and cached field tables for its whole
 * life, so handle numbers run across all writeObject calls on one serializer. Reflective field
 * writing reads the field table that writeType stored earlier, so a type must be written before
 * its fields.
 */
package ch.veltavan.ivy.scripting.serialization;

import ch.veltavan.ivy.scripting.objects.Binary;
import ch.veltavan.ivy.scripting.objects.BusinessDuration;
import ch.veltavan.ivy.scripting.objects.CompositeObject;
import ch.veltavan.ivy.scripting.objects.Date;
import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.scripting.objects.Duration;
import ch.veltavan.ivy.scripting.objects.File;
import ch.veltavan.ivy.scripting.objects.List;
import ch.veltavan.ivy.scripting.objects.Recordset;
import ch.veltavan.ivy.scripting.objects.Time;
import ch.veltavan.ivy.scripting.objects.Tree;
import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.ivy.scripting.objects.Xml;
import ch.veltavan.ivy.scripting.objects.util.IIvyObjectVisitor;
import ch.veltavan.ivy.scripting.objects.util.IvyDefaultValues;
import ch.veltavan.ivy.scripting.objects.util.IvyObjectVisitor;
import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.log.Logger;
import ch.veltavan.util.IvyRuntimeException;
import ch.veltavan.util.file.IvyDataOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Thin front end: the version chosen at construction fixes the content writer, and all
 * serialization state lives in that writer.
 */
@SuppressWarnings("restriction")
public class IvyScriptSerializer
{
  /**
   * The int is the superclass level in writeType (0 for the concrete class) and the position in
   * the cached field table in writePublicFieldsByReflection.
   */
  private record IndexedValue<T>(int index, T value) {
  }

  private static final Logger LOGGER = Logger.getClassLogger(IvyScriptSerializer.class);
  /**
   * Assigned once in the constructor and never replaced, so the handle tables it holds are shared
   * by every writeObject call.
   */
  private ObjectContentWriter contentWriter;

  /**
   * Constructor for latest representation
   * @param out
   */
  public IvyScriptSerializer(IvyDataOutputStream out)
  {
    this(out, (short)6);
  }

  public IvyScriptSerializer(IvyDataOutputStream out, short version)
  {
    // Any value of 6 or more gets the version 6 writer, and 5 and 4 each get their own writer.
    // Anything lower, including 3, 0 or negative values, falls back to the base writer, whose
    // header says 3; for example, version 2 produces streams tagged 3.
    if (version >= 6)
    {
      contentWriter = new ObjectContentWriterVersion6(out);
    }
    else if (version == 5)
    {
      contentWriter = new ObjectContentWriterVersion5(out);
    }
    else if (version == 4)
    {
      contentWriter = new ObjectContentWriterVersion4(out);
    }
    else
    {
      contentWriter = new ObjectContentWriter(out);
    }
  }

  public void writeObject(Object object) throws IOException
  {
    contentWriter.writeObject(object);
  }

  /**
   * Writes the serialization method (java, reflection or failed) before java objects
   */
  private static class ObjectContentWriterVersion5 extends ObjectContentWriterVersion4
  {
    public ObjectContentWriterVersion5(IvyDataOutputStream out)
    {
      super(out);
    }

    @Override
    public int getVersion()
    {
      return 5;
    }

    @Override
    public Object visitJava(Object javaObject) throws IOException, IllegalArgumentException, IllegalAccessException
    {
      // Collections, maps, arrays, enums and axis enum beans are written without a method marker,
      // exactly as in version 4.
      boolean serializationDone = visitIvyJavaClassSerializers(javaObject);
      if (serializationDone)
      {
        return null;
      }

      // Serializable is tested before the no-arg constructor, so a class that has both is written
      // with Java serialization. Each branch starts with a one-char method id so the reader knows
      // how to read the rest.
      if (javaObject instanceof Serializable)
      {
        writeJavaSerializable(javaObject);
      }
      else if (hasDefaultContructor(javaObject))
      {
        writePublicFieldsByReflection(javaObject);
      }
      else
      {
        logSerializationFailure(javaObject);
      }
      return null;
    }

    private void writeJavaSerializable(Object javaObject) throws IOException
    {
      strm.writeChar(SerializationHelper.SerializationMethod.JAVA.getId());
      // A fresh ObjectOutputStream writes its own stream header, and its object graph uses Java's
      // internal references, not this writer's objectHandles table.
      new ObjectOutputStream(strm).writeObject(javaObject);
    }

    @Override
    protected void writePublicFieldsByReflection(Object javaObject) throws IOException, IllegalArgumentException, IllegalAccessException
    {
      // The marker has to come before the field count that the base method writes.
      strm.writeChar(SerializationHelper.SerializationMethod.REFLECTION.getId());
      super.writePublicFieldsByReflection(javaObject);
    }

    private void logSerializationFailure(Object javaObject) throws IOException
    {
      // Only the marker is written, with no content, so the reader has nothing more to consume for
      // this value.
      strm.writeChar(SerializationHelper.SerializationMethod.FAILED.getId());
      LOGGER.error("Failed to serialize an object of class " + javaObject.getClass().getName()
              + ". After de-serialization this instance will be null.");
    }
  }

  /**
   * Do not serialize EnumSets as collections
   */
  private static class ObjectContentWriterVersion6 extends ObjectContentWriterVersion5
  {
    public ObjectContentWriterVersion6(IvyDataOutputStream out)
    {
      super(out);
    }

    @Override
    public int getVersion()
    {
      return 6;
    }

    @Override
    protected boolean visitIvyJavaClassSerializers(Object javaObject) throws IOException
    {
      // EnumSet is a Collection, so older versions write it as a plain element list. Returning
      // false sends it down the version 5 path, where, being Serializable, it is written with Java
      // serialization.
      if (javaObject instanceof EnumSet) {
        return false; // serialized like other java objects
      }
      return super.visitIvyJavaClassSerializers(javaObject);
    }
  }

  /**
   * Also writes whether a file is temporary
   */
  private static class ObjectContentWriterVersion4 extends ObjectContentWriter
  {
    public ObjectContentWriterVersion4(IvyDataOutputStream out)
    {
      super(out);
    }

    @Override
    public int getVersion()
    {
      return 4;
    }

    @Override
    public Object visitFile(File file) throws IOException
    {
      // The temporary flag comes before the path that the inherited method writes.
      strm.writeBoolean(file.isTemporary());
      return super.visitFile(file); // also via path
    }
  }

  /**
   * This ObjectContentWriter will start writing with version 3 of the psdata format
   */
  private static class ObjectContentWriter implements IIvyObjectVisitor<Object>
  {
    /**
     * Protected so the version subclasses can write their extra markers to the same stream.
     */
    protected IvyDataOutputStream strm;
    /**
     * Keyed by identity, so two equal but distinct objects are each written in full. The value is
     * the insertion count, so handles are 0-based.
     */
    private final IdentityHashMap<Object, Integer> objectHandles = new IdentityHashMap<>();
    /**
     * Keyed by MetaType equality, unlike objectHandles.
     */
    private final HashMap<MetaType<?>, Integer> classHandles = new HashMap<>();
    /**
     * Filled by writeType when a MetaType is first seen and read by writePublicFieldsByReflection.
     * It is keyed by the concrete Class.
     */
    private final HashMap<Class<?>, Field[]> typeInfos = new HashMap<>();

    public ObjectContentWriter(IvyDataOutputStream out)
    {
      strm = out;
    }

    public void writeObject(Object object) throws IOException
    {
      // The version header is written before every top-level object, even though handle numbering
      // carries on across calls.
      strm.writeShort(getVersion());
      writeObjectRaw(object);
    }

    private void writeObjectRaw(Object object) throws IOException
    {
      if (object == null)
      {
        strm.writeByte((int) 'n');
        return;
      }

      // handle
      Integer handle = objectHandles.get(object);
      // A repeat reference writes '#' and the handle. For example, if a list holds the same object
      // twice, the first occurrence gets handle k and is written in full, and the second writes
      // '#' k.
      if (handle != null)
      {
        strm.writeByte((int) '#');
        strm.writeInt(handle);
        return;
      }
      else
      {
        // The handle is registered before the content is visited, so a cycle (a tree node reached
        // again through a child's parent) ends in a '#' back-reference instead of endless
        // recursion. Handles follow the order of first appearance: 0, 1, 2 and so on.
        writeType(object);
        objectHandles.put(object, objectHandles.size());
      }

      // A default object writes only its type and true. Any other object writes false and then its
      // content.
      boolean isDefault = IvyDefaultValues.isDefaultObject(object);
      strm.writeBoolean(isDefault);
      if (isDefault)
        return;

      try
      {
        IvyObjectVisitor.visit(this, object);
      }
      catch (IOException ex)
      {
        // I/O errors pass through unchanged, while reflection and other failures are wrapped with
        // the class name.
        throw ex;
      }
      catch (Exception ex)
      {
        String className = object.getClass().getName();
        throw new IvyRuntimeException("Could not serialize " + className + " : " + object, ex);
      }
    }

    private void writeType(Object object) throws IOException
    {
      // A known MetaType writes ':' and its handle. A new one is registered and written as 'T',
      // its name and its field table.
      MetaType<?> type = MetaType.forObject(object);
      Integer classHandle = classHandles.get(type);
      if (classHandle != null)
      {
        // Zahl gefunden
        strm.writeByte((int) ':');
        strm.writeInt(classHandle);
        return;
      }
      else
      {
        classHandles.put(type, classHandles.size());
      }

      // Zahl nicht gefunden: 'T'ypname
      strm.writeByte((int) 'T');
      strm.writeUTF(type.getName());

      // For field-less classes nothing is cached in typeInfos, and the descriptor ends after the
      // name.
      if (SerializationHelper.classWithoutFields(object.getClass()))
      {
        return;
      }

      // The loop walks from the concrete class up to Object and collects non-static, non-transient
      // declared fields with their depth. For example, if B extends A, B declares x and A declares
      // y, the entries are (0,x) and (1,y).
      ArrayList<IndexedValue<Field>> fieldList = new ArrayList<IndexedValue<Field>>();

      // Sonst gehe alle Superklassen durch und füge alle Felder zur Serialisation hinzu
      Class<?> clazz = object.getClass();
      int level = 0;
      do
      {
        for (Field field : clazz.getDeclaredFields())
        {
          if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers()))
            continue;
          // Needed so the later field.get calls can read private fields.
          field.setAccessible(true);
          fieldList.add(new IndexedValue<Field>(level, field));
        }
        clazz = clazz.getSuperclass();
        ++level;
      }
      while (clazz != null);

      Field[] fields = new Field[fieldList.size()];
      // The count is written as a short, then each field as a level byte and a name. This order
      // fixes the indexes that writePublicFieldsByReflection writes.
      strm.writeShort(fields.length);
      for (int i = 0; i < fields.length; ++i)
      {
        IndexedValue<Field> pair = fieldList.get(i);
        fields[i] = pair.value();
        strm.writeByte(pair.index());
        strm.writeUTF(pair.value().getName());
      }
      // Stored only on the first occurrence of the MetaType. Later objects of that type write ':'
      // and reuse this table.
      typeInfos.put(object.getClass(), fields);
    }

    @Override
    public Object visitBinary(Binary binary) throws IOException
    {
      // The length is written as a long, but the bytes are written with an int-cast length.
      long length = binary.length();
      strm.writeLong(length);
      strm.write(binary.toByteArray(), 0, (int) length);
      return null;
    }

    public int getVersion()
    {
      return (int) 3;
    }

    @Override
    public Object visitBoolean(Boolean bool) throws IOException
    {
      // A null Boolean is written as false.
      strm.writeBoolean(bool == null ? false : bool);
      return null;
    }

    @Override
    public Object visitComposite(CompositeObject composite) throws IOException, IllegalArgumentException, IllegalAccessException
    {
      // Composite objects use the same index-and-value field encoding as reflected Java objects.
      writePublicFieldsByReflection(composite);
      return null;
    }

    @Override
    public Object visitDate(Date date) throws IOException
    {
      strm.writeInt(date.getYear());
      strm.writeInt(date.getMonth());
      strm.writeInt(date.getDay());
      return null;
    }

    @Override
    public Object visitDateTime(DateTime dateTime) throws IOException
    {
      strm.writeInt(dateTime.getYear());
      strm.writeInt(dateTime.getMonth());
      strm.writeInt(dateTime.getDay());
      strm.writeInt(dateTime.getHours());
      strm.writeInt(dateTime.getMinutes());
      strm.writeInt(dateTime.getSeconds());
      return null;
    }

    @Override
    public Object visitDuration(Duration duration) throws IOException
    {
      // The duration is written as the single long from toNumber.
      strm.writeLong(duration.toNumber());
      return null;
    }

    @Override
    public Object visitBusinessDuration(BusinessDuration businessDuration) throws IOException
    {
      strm.writeInt(businessDuration.getHours());
      strm.writeInt(businessDuration.getMinutes());
      strm.writeInt(businessDuration.getSeconds());
      return null;
    }

    @Override
    public Object visitJava(Object javaObject) throws IOException, IllegalArgumentException, IllegalAccessException
    {
      boolean serializationDone = visitIvyJavaClassSerializers(javaObject);
      if (serializationDone)
      {
        return null;
      }

      // In version 3 no method marker is written, and fields are written whether or not a no-arg
      // constructor exists; a missing constructor is only logged.
      if (!hasDefaultContructor(javaObject))
      {
        LOGGER.error("Missing Default Constructor for type " + javaObject.getClass().getName() + " deserialization"
                + " will return null or fail for object \"" + javaObject + "\".");
      }
      writePublicFieldsByReflection(javaObject);
      return null;
    }

    protected boolean hasDefaultContructor(Object javaObject)
    {
      try
      {
        // The no-argument getDeclaredConstructor finds a no-arg constructor of any visibility.
        // Only NoSuchMethodException is caught.
        javaObject.getClass().getDeclaredConstructor();
        return true;
      }
      catch (NoSuchMethodException ex)
      {
      }
      return false;
    }

    /**
     * Returns true when the object was fully written here. Collection is tested before Map, array,
     * enum and axis bean, so the first matching kind wins.
     */
    protected boolean visitIvyJavaClassSerializers(Object javaObject) throws IOException
    {
      if(javaObject instanceof Collection)
      {
        writeCollectionElements((Collection<?>) javaObject);
      }
      else if(javaObject instanceof Map)
      {
        writeMapAssociations((Map<?,?>) javaObject);
      }
      else if(javaObject.getClass().isArray())
      {
        writeArrayElements(javaObject);
      }
      else if(javaObject.getClass().isEnum())
      {
        writeEnum(javaObject);
      }
      else if(AxisSerializationHelper.isEnumBeanClass(javaObject.getClass()))
      {
        writeAxisEnum(javaObject);
      }
      else
      {
        return false;
      }
      return true;
    }

    @Override
    public Object visitList(List<?> list) throws IOException
    {
      writeCollectionElements(list);
      return null;
    }

    @Override
    public Object visitTuple(Tuple tuple) throws Exception
    {
      // The read-only flag comes first. The member count comes from the tuple type, and one value
      // is written per member.
      strm.writeBoolean(tuple.isReadOnly());
      int size = tuple.getTupleType().getMemberCount();
      for (int i = 0; i < size; i++)
      {
        writeObjectRaw(tuple.get(i));
      }
      return null;
    }

    @Override
    public Object visitNull()
    {
      return null;
    }

    @Override
    public Object visitNumber(Number number) throws IOException
    {
      // Each Number type has its own width. BigDecimal writes its unscaled bytes with a length
      // prefix, then its scale; for example, 12.5 writes length 1, the single byte of 125, then
      // scale 1. Number types not listed here write no content.
      if (number instanceof Integer)
      {
        strm.writeInt(number.intValue());
      }
      else if (number instanceof Double)
      {
        strm.writeDouble(number.doubleValue());
      }
      else if (number instanceof Float)
      {
        strm.writeFloat(number.floatValue());
      }
      else if (number instanceof BigInteger)
      {
        byte[] bytes = ((BigInteger) number).toByteArray();
        strm.writeInt(bytes.length);
        strm.write(bytes, 0, bytes.length);
      }
      else if (number instanceof BigDecimal)
      {
        byte[] bytes = ((BigDecimal) number).unscaledValue().toByteArray();
        strm.writeInt(bytes.length);
        strm.write(bytes, 0, bytes.length);
        strm.writeInt(((BigDecimal) number).scale());
      }
      else if (number instanceof Long)
      {
        strm.writeLong(number.longValue());
      }
      else if (number instanceof Short)
      {
        strm.writeShort(number.shortValue());
      }
      else if (number instanceof Byte)
      {
        strm.writeByte(number.byteValue());
      }
      return null;
    }

    @Override
    public Object visitRecord(ch.veltavan.ivy.scripting.objects.Record record) throws IOException
    {
      // All keys are written first and then the values in the same key order, so the reader can
      // pair them by position.
      List<String> keys = record.getKeys();
      strm.writeInt(keys.size());
      for (String key : keys)
      {
        strm.writeUTF(key);
      }
      for (String key : keys)
      {
        writeObjectRaw(record.getField(key));
      }
      return null;
    }

    @Override
    public Object visitRecordset(Recordset recordset) throws IOException
    {
      // Column keys are written once, then the row count, then values row by row in key order. The
      // loop re-reads getKeys for each row and relies on the same order.
      List<String> keys = recordset.getKeys();
      strm.writeInt(keys.size());
      for (String key : keys)
      {
        strm.writeUTF(key);
      }
      int size = recordset.size();
      strm.writeInt(size);
      for (int row = 0; row < size; row++)
      {
        for (String key : recordset.getKeys())
        {
          Object content = recordset.getField(row, key);
          writeObjectRaw(content);
        }
      }
      return null;
    }

    @Override
    public Object visitString(String string) throws IOException
    {
      // writeUTF uses a two-byte length, so a string whose modified UTF-8 form exceeds 65535 bytes
      // throws UTFDataFormatException.
      strm.writeUTF(string);
      return null;
    }

    @Override
    public Object visitCharacter(Character character) throws Exception
    {
      strm.writeChar(character.charValue());
      return null;
    }

    @Override
    public Object visitFile(File file) throws IOException
    {
      strm.writeUTF(file.getPath());
      return null;
    }

    @Override
    public Object visitTime(Time time) throws IOException
    {
      strm.writeInt(time.getHours());
      strm.writeInt(time.getMinutes());
      strm.writeInt(time.getSeconds());
      return null;
    }

    @Override
    public Object visitTree(Tree tree) throws IOException
    {
      // The parent is written too. Because this node already has a handle, a child's parent
      // written through the child list becomes a '#' back-reference.
      writeObjectRaw(tree.getInfo());
      writeObjectRaw(tree.getValue());
      strm.writeBoolean(tree.isMayHaveChildren());
      writeObjectRaw(tree.getParent());
      int childCount = tree.getChildCount();
      strm.writeInt(childCount);
      for (int i = 0; i < childCount; i++)
      {
        writeObjectRaw(tree.getChildAt(i));
      }
      return null;
    }

    @Override
    public Object visitXml(Xml xml) throws IOException
    {
      // Xml is Java-serialized into a buffer so that its exact byte count can be written ahead of
      // the bytes.
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(xml);

        strm.writeInt(baos.size());
        strm.write(baos.toByteArray());

      return null;
    }

    protected void writePublicFieldsByReflection(Object object) throws IOException, IllegalArgumentException, IllegalAccessException
    {
      // A null object writes nothing, not even a count.
      if (object == null)
        return;

      // This relies on writeType having cached the field table for this class. Default-valued
      // fields are skipped; for fields [a,b,c] where b is default, it writes count 2, then (0,a)
      // and (2,c).
      Field[] fields = typeInfos.get(object.getClass());
      ArrayList<IndexedValue<Object>> values = new ArrayList<IndexedValue<Object>>(fields.length);
      int index = 0;
      for (Field field : fields)
      {
        Object value = field.get(object);
        if (!IvyDefaultValues.isDefaultObject(value))
        {
          values.add(new IndexedValue<Object>(index, value));
        }
        ++index;
      }
      strm.writeShort(values.size());
      for (IndexedValue<Object> indexedValue : values)
      {
        strm.writeShort(indexedValue.index());
        writeObjectRaw(indexedValue.value());
      }
    }

    private void writeCollectionElements(Collection<?> collection) throws IOException
    {
      // The size is written as an int, then each element as a full value with its own type or
      // handle.
      strm.writeInt(collection.size());
      for(Object element : collection)
      {
        writeObjectRaw(element);
      }
    }

    private void writeArrayElements(Object array) throws IOException
    {
      // The length comes first. Object array elements are written as full values and get handles,
      // while primitive elements are written raw with no marker.
      strm.writeInt(Array.getLength(array));
      if (array instanceof Object[])
      {
        for (Object element : (Object[]) array)
        {
          writeObjectRaw(element);
        }
      }
      else if (array instanceof int[])
      {
        for (int element : (int[]) array)
        {
          strm.writeInt(element);
        }
      }
      else if (array instanceof long[])
      {
        for (long element : (long[]) array)
        {
          strm.writeLong(element);
        }
      }
      else if (array instanceof double[])
      {
        for (double element : (double[]) array)
        {
          strm.writeDouble(element);
        }
      }
      else if (array instanceof float[])
      {
        for (float element : (float[]) array)
        {
          strm.writeFloat(element);
        }
      }
      else if (array instanceof byte[])
      {
        for (byte element : (byte[]) array)
        {
          strm.writeByte(element);
        }
      }
      else if (array instanceof short[])
      {
        for (short element : (short[]) array)
        {
          strm.writeShort(element);
        }
      }
      else if (array instanceof char[])
      {
        for (char element : (char[]) array)
        {
          strm.writeChar(element);
        }
      }
      else if (array instanceof boolean[])
      {
        for (boolean element : (boolean[]) array)
        {
          strm.writeBoolean(element);
        }
      }
    }

    private void writeMapAssociations(Map<?,?> map) throws IOException
    {
      // The entry count comes first, then key and value alternate for each entry.
      strm.writeInt(map.size());
      for(Map.Entry<?,?> entry : map.entrySet())
      {
        writeObjectRaw(entry.getKey());
        writeObjectRaw(entry.getValue());
      }
    }

    private void writeEnum(Object javaObject) throws IOException
    {
      Enum<?> anEnum = (Enum<?>)javaObject;
      // Only the constant's name is written, with no ordinal.
      strm.writeUTF(anEnum.name());
    }

    private void writeAxisEnum(Object javaObject) throws IOException
    {
      // The name of the matching public static constant is written. If none matches, only a
      // warning is logged and no content is written.
      Field publicStaticConstant = AxisSerializationHelper.getMatchingPublicStaticField(javaObject);
      if (publicStaticConstant != null)
      {
        strm.writeUTF(publicStaticConstant.getName());
      }
      else
      {
        LOGGER.warn("Could not serialize axis bean as no matching public static constant was found for the object {0}",
                javaObject);
      }
    }

    String getTestData()
    {
      // Reports the sizes of both handle tables, as a test hook.
      StringBuilder builder = new StringBuilder();
      builder.append("Class handles: ");
      builder.append(classHandles.size());
      builder.append("\n");
      builder.append("Object handles: ");
      builder.append(objectHandles.size());
      return builder.toString();
    }
  }

  String getSerializerTestData()
  {
    // A package-private path to the writer's test counters.
    return contentWriter.getTestData();
  }
}
