/*
 * Writes a graph of Ivy script values and plain Java objects to a binary stream, in a format
 * chosen by version number. The public class only picks a writer: the base writer stamps format 3,
 * and each subclass layers one change. Format 4 adds a temporary flag for files, 5 adds a method
 * marker and a Java serialization fallback for plain Java objects, and 6 sends EnumSets down that
 * fallback. Every value passes through writeObjectRaw, which emits a null marker, a back-reference
 * to an already written object, or a type header followed by a default flag and a visitor-driven
 * payload. A writer keeps its object, type and field tables for its whole life, so later
 * writeObject calls on the same instance can refer back to objects and types written earlier.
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

public class IvyScriptSerializer
{

  private static final Logger LOGGER = Logger.getClassLogger(IvyScriptSerializer.class);

  private ObjectContentWriter contentWriter;

  public IvyScriptSerializer(IvyDataOutputStream out)
  {
    // Uses the current format, 6.
    this(out, SerializationHelper.VERSION);
  }
  
  public IvyScriptSerializer(IvyDataOutputStream out, short version)
  {
    // Any version of 6 or above gets the version 6 writer. Anything below 4, for example 2, gets
    // the base writer, which still stamps 3 into the stream.
    if (version >= 6)
    {
      contentWriter = new ObjectContentWriterVersion6(out);
    }
    else
    if (version == 5)
    {
      contentWriter = new ObjectContentWriterVersion5(out);
    }
    else
    if (version == 4)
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
   * Changes only how plain Java objects are written: each one not handled by the class serializers
   * is preceded by a SerializationMethod marker char telling which of three encodings follows.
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
      // Collections, maps, arrays, enums and Axis enum beans are written here by the shared class
      // serializers, with no method marker in front.
      boolean serializationDone = visitIvyJavaClassSerializers(javaObject);
      if (serializationDone) {
        return null;
      }
      // Serializable is tested before the constructor check, so a Serializable class goes through
      // Java serialization even when it has a no-argument constructor.
      if (javaObject instanceof Serializable)
      {
        writeJavaSerializable(javaObject);
      }
      else
      if (hasDefaultContructor(javaObject))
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
      // Each call wraps the shared stream in a fresh ObjectOutputStream, so every such object
      // carries its own serialization stream header.
      new ObjectOutputStream(strm).writeObject(javaObject);
    }

    @Override
    protected void writePublicFieldsByReflection(Object javaObject) throws IOException, IllegalArgumentException, IllegalAccessException
    {
      strm.writeChar(SerializationHelper.SerializationMethod.REFLECTION.getId());
      // The marker goes before the field count that the base method writes.
      super.writePublicFieldsByReflection(javaObject);
    }

    private void logSerializationFailure(Object javaObject) throws IOException
    {
      // Only the marker is written, and the object contributes no further bytes.
      strm.writeChar(SerializationHelper.SerializationMethod.FAILED.getId());
      LOGGER.error("Failed to serialize an object of class " + javaObject.getClass().getName() + ". After de-serialization this instance will be null.");
    }

  }
  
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
      // EnumSet is a Collection, so without this check it would be written as a plain element
      // list. Returning false lets the version 5 path write it with Java serialization, because
      // EnumSet is Serializable.
      if (javaObject instanceof EnumSet)
      {
        return false;
      }
      return super.visitIvyJavaClassSerializers(javaObject);
    }
  }
  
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
      // The flag precedes the path written by the base method.
      strm.writeBoolean(file.isTemporary());
      return super.visitFile(file);
    }
  }
  
  private static class ObjectContentWriter implements IIvyObjectVisitor<Object>
  {
    protected  IvyDataOutputStream strm;
    /**
     * Keyed by identity, not equals: two equal but distinct objects are each written in full,
     * while a repeated or cyclic reference to one instance becomes a back-reference. Handles run
     * 0, 1, 2 and so on in the order objects are first written.
     */
    private final IdentityHashMap<Object, Integer> objectHandles = new IdentityHashMap<Object, Integer>();
    /**
     * Keyed by MetaType equality; a handle is the type's first-seen position.
     */
    private final HashMap<MetaType<?>, Integer> classHandles = new HashMap<MetaType<?>, Integer>();
    
    /**
     * Field table per concrete class, in the order sent in its type header; values written by
     * reflection are addressed by their index into it.
     */
    private final HashMap<Class<?>, Field[]> typeInfos = new HashMap<Class<?>, Field[]>();

    public ObjectContentWriter(IvyDataOutputStream out)
    {
      strm = out;
    }

    public void writeObject(Object object) throws IOException
    {
      // The version short precedes every top-level object, on every call.
      strm.writeShort(getVersion());
      writeObjectRaw(object);
    }
    
    private void writeObjectRaw(Object object) throws IOException
    {
      if (object == null)
      {
        strm.writeByte(SerializationHelper.NULL);
        return;
      }
      else
      {
        // An instance already written needs only its handle, never its content again.
        Integer handle = objectHandles.get(object);
        if (handle != null)
        {
          strm.writeByte(SerializationHelper.OBJECT_REF);
          strm.writeInt(handle);
          return;
        }
      }
      writeType(object);

      // Registering before the payload is what lets cycles end. For example, a tree child writing
      // its parent finds the parent's handle and writes a reference instead of recursing.
      objectHandles.put(object, objectHandles.size());
      //now object will be written

      boolean isDefault = IvyDefaultValues.isDefaultObject(object);
      // A default value is fully described by its type header and this true flag, so no payload
      // follows.
      strm.writeBoolean(isDefault);
      if (isDefault)
      {
        return;
      }

      try
      {
        IvyObjectVisitor.visit(this, object);
      }
      catch (IOException  ex)
      {
        // IOExceptions pass through unchanged; any other failure during a visit is wrapped with
        // the class name and the object's string form.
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
      // The type header is either a reference to an earlier type, or the type name followed by its
      // field table. The table is left out when the class counts as field-less.
      MetaType<?> type = MetaType.forObject(object);
      Integer classHandle = classHandles.get(type);
      if (classHandle != null)
      {
        strm.writeByte(SerializationHelper.TYPE_REF);
        strm.writeInt(classHandle);
        return;
      }

      // Registered before anything is written, so the next new type gets the following handle.
      classHandles.put(type, classHandles.size());

      strm.writeByte(SerializationHelper.TYPE);
      strm.writeUTF(type.getName());
      
      // Field-less types stop after the name and get no typeInfos entry.
      if (SerializationHelper.classWithoutFields(object.getClass()))
      {
        return;
      }
      
      ArrayList<IndexedValue<Field>> fieldList = new ArrayList<IndexedValue<Field>>();
      Class<?> clazz = object.getClass();
      int level = 0;
      // Walks from the concrete class up through every superclass and tags each field with its
      // depth: 0 for the class itself, 1 for its parent and so on. This keeps equal names on
      // different levels apart.
      do
      {
        for (Field field : clazz.getDeclaredFields())
        {
          if (!Modifier.isStatic(field.getModifiers()) &&
              !Modifier.isTransient(field.getModifiers()))
          {
            // Opening access here lets private and inherited fields be read later when values are
            // written by reflection.
            field.setAccessible(true);
            fieldList.add(new IndexedValue<Field>(level, field));
          }
        }
        
        clazz = clazz.getSuperclass();
        level++;
        
      }
      while (clazz != null);

      Field[] fields = new Field[fieldList.size()];
      // The field count goes out as a short, then each field as its level byte and name.
      strm.writeShort(fields.length);
      for (int i=0; i<fields.length; i++)
      {
        IndexedValue<Field> pair = fieldList.get(i);
        fields[i] = pair.value();
        strm.writeByte(pair.index());
        strm.writeUTF(pair.value().getName());
      }
      
      // Stored when a class is first written with its type header; reflection writing for later
      // objects of the class reads this entry.
      typeInfos.put(object.getClass(), fields);
    }

    @Override
    public Object visitBinary(Binary binary) throws IOException
    {
      long length = binary.length();
      strm.writeLong(length);
      // The length goes out as a long, but the write call takes an int, so the count is cast.
      strm.write(binary.toByteArray(), 0, (int)length);
      return null;
    }

    public int getVersion()
    {
      return 3;
    }

    @Override
    public Object visitBoolean(Boolean bool) throws IOException
    {
      // A null Boolean is written as false.
      strm.writeBoolean(bool != null && bool.booleanValue());
      return null;
    }

    @Override
    public Object visitComposite(CompositeObject composite) throws IOException, IllegalArgumentException, IllegalAccessException
    {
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
      // A Duration is written as a single long number.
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
      if (!serializationDone)
      {
        // In format 3, the object is written by reflection even without a no-argument constructor;
        // the missing constructor is only logged.
        if (!hasDefaultContructor(javaObject)) {
          LOGGER.error("Missing Default Constructor for type " + javaObject.getClass().getName() + " deserialization will return null or fail for object \""+javaObject+"\".");
        }
        writePublicFieldsByReflection(javaObject);
      }
      return null;
    }

    protected boolean visitIvyJavaClassSerializers(Object javaObject) throws IOException {
      // Checks run in this order, and the first match writes the payload, so an object that is
      // both Collection and Map takes the collection path. True means the object is fully written;
      // false leaves it to the caller's fallback.
      if (javaObject instanceof Collection)
      {
        writeCollectionElements((Collection<?>) javaObject);
      }
      else
      if (javaObject instanceof Map)
      {
        writeMapAssociations((Map<?, ?>) javaObject);
      }
      else
      if (javaObject.getClass().isArray())
      {
        writeArrayElements(javaObject);
      }
      else
      if (javaObject.getClass().isEnum())
      {
        writeEnum(javaObject);
      }
      else
      if (AxisSerializationHelper.isEnumBeanClass(javaObject.getClass()))
      {
        writeAxisEnum(javaObject);
      }
      else
      {
        return false;
      }
      return true;
    }

    /**
     * Any declared no-argument constructor counts, regardless of visibility.
     */
    protected boolean hasDefaultContructor(Object javaObject) {
      try
      {
        javaObject.getClass().getDeclaredConstructor();
        return true;
      }
      catch (NoSuchMethodException ex)
      {
        return false;
      }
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
      // Writes the read-only flag, then exactly as many members as the tuple type declares, each
      // as a full nested value.
      strm.writeBoolean(tuple.isReadOnly());
      int size = tuple.getTupleType().getMemberCount();
      for (int i=0; i<size; i++)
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
      // Each boxed type gets its own fixed-size or length-prefixed encoding; the type header
      // already tells which one applies.
      if (number instanceof Integer)
      {
        strm.writeInt(number.intValue());
      }
      else
      if (number instanceof Double)
      {
        strm.writeDouble(number.doubleValue());
      }
      else
      if (number instanceof Float)
      {
        strm.writeFloat(number.floatValue());
      }
      else
      if (number instanceof BigInteger)
      {
        byte[] bytes = ((BigInteger)number).toByteArray();
        strm.writeInt(bytes.length);
        strm.write(bytes, 0, bytes.length);
      }
      else
      if (number instanceof BigDecimal)
      {
        // BigDecimal is split into its unscaled value and its scale. For 12.34 the unscaled value
        // is 1234, whose two's-complement bytes are 0x04 and 0xD2, so it writes length 2, those
        // two bytes, then scale 2.
        byte[] bytes = ((BigDecimal)number).unscaledValue().toByteArray();
        strm.writeInt(bytes.length);
        strm.write(bytes, 0, bytes.length);
        strm.writeInt(((BigDecimal)number).scale());
      }
      else
      if (number instanceof Long)
      {
        strm.writeLong(number.longValue());
      }
      else
      if (number instanceof Short)
      {
        strm.writeShort(number.shortValue());
      }
      else
      if (number instanceof Byte)
      {
        strm.writeByte(number.byteValue());
      }
      // Any other Number subclass matches no branch and gets no payload.
      return null;
    }

    @Override
    public Object visitRecord(ch.veltavan.ivy.scripting.objects.Record record) throws IOException
    {
      // All keys are written before any value, so the values follow in key order.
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
      List<String> keys = recordset.getKeys();
      strm.writeInt(keys.size());

      for (String key : keys)
      {
        strm.writeUTF(key);
      }

      int size = recordset.size();
      strm.writeInt(size);
      // Values go row by row, each row in key order: 2 keys and 3 rows give 6 nested values.
      for (int row=0; row<size; row++)
      {
        for (String key : recordset.getKeys())
        {
          writeObjectRaw(recordset.getField(row, key));
        }
      }

      return null;
    }

    @Override
    public Object visitString(String string) throws IOException
    {
      strm.writeUTF(string);
      return null;
    }
    
    @Override
    public Object visitCharacter(Character ch) throws Exception
    {
      // Written as a two-byte char value.
      strm.writeChar(ch.charValue());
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
      // Because this node already holds a handle, each child's pointer back to it as parent is
      // written as a reference.
      writeObjectRaw(tree.getInfo());
      writeObjectRaw(tree.getValue());
      strm.writeBoolean(tree.isMayHaveChildren());
      writeObjectRaw(tree.getParent());
      
      int cc = tree.getChildCount();
      strm.writeInt(cc);
      for (int i=0; i<cc; i++)
      {
        writeObjectRaw(tree.getChildAt(i));
      }

      return null;
    }

    @Override
    public Object visitXml(Xml xml) throws IOException
    {
      // Xml is Java-serialized into a buffer first, so its byte length can be written ahead of the
      // bytes.
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      ObjectOutputStream oos = new ObjectOutputStream(baos);
      oos.writeObject(xml);
      
      strm.writeInt(baos.size());
      strm.write(baos.toByteArray());

      return null;
    }

    protected void writePublicFieldsByReflection(Object object) throws IOException, IllegalArgumentException, IllegalAccessException
    {
      // A null object writes nothing at all, not even a count.
      if (object == null)
      {
        return;
      }
      
      // Relies on writeType having stored the field table for this exact class. That table holds
      // every non-static, non-transient field, private and inherited ones included.
      Field[] fields = typeInfos.get(object.getClass());
      
      ArrayList<IndexedValue<Object>> values = new ArrayList<IndexedValue<Object>>(fields.length);
      
      for (int index=0; index<fields.length; index++)
      {
        Field field = fields[index];
        Object value = field.get(object);
        // Fields at their default value are skipped, and each kept value is sent with its index
        // into the field table. For fields a, b and c with only b at its default, it writes count
        // 2, then index 0 with a and index 2 with c.
        if (!IvyDefaultValues.isDefaultObject(value))
        {
          values.add(new IndexedValue<Object>(index, value));
        }
      }
      
      strm.writeShort(values.size());
      for (IndexedValue<Object> val : values)
      {
        strm.writeShort(val.index());
        writeObjectRaw(val.value());
      }
    }
    
    /**
     * Pairs a number with a value: a superclass level for field tables, a table index for written
     * field values.
     */
    private static record IndexedValue<T>(int index, T value) {}

    private void writeCollectionElements(Collection<?> collection) throws IOException
    {
      // Writes the size first, then the elements in iteration order.
      strm.writeInt(collection.size());
      for (Object element : collection)
      {
        writeObjectRaw(element);
      }
    }

    private void writeArrayElements(Object array) throws IOException
    {
      strm.writeInt(Array.getLength(array));

      // Arrays of any reference type, such as String[], recurse per element. Primitive arrays
      // write raw values with no per-element header.
      if (array instanceof Object[])
      {
        for (Object element : (Object[])array)
        {
          writeObjectRaw(element);
        }
      }
      else
      if (array instanceof int[])
      {
        for (int element : (int[])array)
        {
          strm.writeInt(element);
        }
      }
      else
      if (array instanceof long[])
      {
        for (long element : (long[])array)
        {
          strm.writeLong(element);
        }
      }
      else
      if (array instanceof double[])
      {
        for (double element : (double[])array)
        {
          strm.writeDouble(element);
        }
      }
      else
      if (array instanceof float[])
      {
        for (float element : (float[])array)
        {
          strm.writeFloat(element);
        }
      }
      else
      if (array instanceof byte[])
      {
        for (byte element : (byte[])array)
        {
          strm.writeByte(element);
        }
      }
      else
      if (array instanceof short[])
      {
        for (short element : (short[])array)
        {
          strm.writeShort(element);
        }
      }
      else
      if (array instanceof char[])
      {
        for (char element : (char[])array)
        {
          strm.writeChar(element);
        }
      }
      else
      if (array instanceof boolean[])
      {
        for (boolean element : (boolean[])array)
        {
          strm.writeBoolean(element);
        }
      }
    }

    private void writeMapAssociations(Map<?, ?> map) throws IOException
    {
      strm.writeInt(map.size());

      // Each entry is written as its key followed by its value, in entrySet iteration order.
      for (Map.Entry<?, ?> entry : map.entrySet())
      {
        writeObjectRaw(entry.getKey());
        writeObjectRaw(entry.getValue());
      }
    }

    private void writeEnum(Object javaObject) throws IOException {
      Enum<?> anEnum = ((Enum<?>)javaObject);
      // Only the constant name is written, not the ordinal.
      strm.writeUTF(anEnum.name());
    }
    
    private void writeAxisEnum(Object javaObject) throws IOException {
      Field publicStaticConstant = AxisSerializationHelper.getMatchingPublicStaticField(javaObject);
      // When no constant equals the object, nothing is written after the default flag and only a
      // warning is logged.
      if (publicStaticConstant != null) {
        strm.writeUTF(publicStaticConstant.getName());
      }
      else {
        LOGGER.warn("Could not serialize axis bean as no matching public static constant was found for the object {0}", javaObject);
      }
    }
      
    /**
     * Counts of registered types and objects, for inspecting a writer's state.
     */
    String getTestData() {
      StringBuilder builder = new StringBuilder();
      builder.append("Class handles: ");
      builder.append(classHandles.size());
      builder.append("\n");
      builder.append("Object handles: ");
      builder.append(objectHandles.size());
      return builder.toString();
    }

  }
  
  String getSerializerTestData() {
    return contentWriter.getTestData();
  }

}
