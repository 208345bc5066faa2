/*
 * Rebuilds an object graph from a versioned binary stream. readObject reads a short version
 * header, picks a reader for it and calls readObjectRaw. Each newer reader subclasses the previous
 * one and overrides only the parts whose format changed. readObjectRaw reads a one-byte tag that
 * is one of four things: a back-reference to an earlier object, a back-reference to an earlier
 * type, null, or a new type definition. It then reads a default flag and type-specific content,
 * dispatched on the Java class. Readers for objects and types append to the shared objectHandles
 * and classHandles lists in stream order, so the stream's indices resolve only if each reader
 * registers its result exactly where the writer counted it.
 */
package ch.veltavan.ivy.scripting.serialization;

import ch.veltavan.ivy.scripting.objects.Binary;
import ch.veltavan.ivy.scripting.objects.BusinessDuration;
import ch.veltavan.ivy.scripting.objects.Date;
import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.scripting.objects.DeserializerUtil;
import ch.veltavan.ivy.scripting.objects.Duration;
import ch.veltavan.ivy.scripting.objects.File;
import ch.veltavan.ivy.scripting.objects.List;
import ch.veltavan.ivy.scripting.objects.Recordset;
import ch.veltavan.ivy.scripting.objects.Time;
import ch.veltavan.ivy.scripting.objects.Tree;
import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.ivy.scripting.objects.Xml;
import ch.veltavan.ivy.scripting.objects.util.IvyDefaultValues;
import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.log.Logger;
import ch.veltavan.util.IvyRuntimeException;
import ch.veltavan.util.Pair;
import ch.veltavan.util.file.IvyDataInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.collection.spi.PersistentCollection;
import org.hibernate.collection.spi.PersistentMap;
import org.hibernate.collection.spi.PersistentSet;

/**
 * Reads objects from binary ivy script serialization streams.
 */
@SuppressWarnings("rawtypes")
public class IvyScriptDeserializer
{
  private static final Logger LOGGER = Logger.getClassLogger(IvyScriptDeserializer.class);

  /**
   * Objects in stream order, including null placeholders for values that could not be restored;
   * the int after a '#' tag is a position in this list, so no reader may skip or add an entry.
   */
  protected ArrayList<Object> objectHandles = new ArrayList<>();
  /**
   * Type definitions in stream order; each pairs the resolved meta type with a map from field
   * position in the stream to the reflected Field (null for types without a field table); the int
   * after a ':' tag indexes this list.
   */
  protected ArrayList<Pair<MetaType<?>, Map<Integer, Field>>> classHandles = new ArrayList<>();

  private final IvyDataInputStream strm;
  /**
   * Used both to resolve ivy type names in readType and, from version 5, to resolve classes of
   * Java-serialized objects.
   */
  private final ClassLoader classLoader;

  /**
   * Inclusive range of accepted headers; readObject rejects anything outside 3..6 with an
   * IOException before reading further.
   */
  static final short MIN_VERSION = 3;
  static final short MAX_VERSION = 6;

  public IvyScriptDeserializer(IvyDataInputStream input, ClassLoader loader)
  {
    strm = input;
    classLoader = loader;
  }

  public Object readObject() throws IOException
  {
    // Every top-level readObject call starts with its own version header, so one deserializer can
    // read several separately written objects.
    short version = strm.readShort();
    if (version < MIN_VERSION || version > MAX_VERSION)
    {
      throw new IOException("Illegal version number "+version);
    }
    ObjectContentReader objectReader = getObjectReaderForVersion(version);
    return objectReader.readObjectRaw();
  }

  /**
   * Version 6 and above get the version 6 reader, 5 and 4 their own, and anything lower (only 3
   * after the range check) the base reader; for example version 3 reads a File as a bare path with
   * no temporary flag.
   */
  private ObjectContentReader getObjectReaderForVersion(int version)
  {
    if (version >= 6)
    {
      return new ObjectContentReaderVersion6();
    }
    else if (version == 5)
    {
      return new ObjectContentReaderVersion5();
    }
    else if (version == 4)
    {
      return new ObjectContentReaderVersion4();
    }
    return new ObjectContentReader();
  }

  /**
   * From version 5 on, objects that fall through to readJava carry a marker char saying whether
   * they were Java-serialized, written field by field, or could not be written at all.
   */
  private class ObjectContentReaderVersion5 extends ObjectContentReaderVersion4
  {
    private ObjectContentReaderVersion5()
    {
    }

    @Override
    protected <E> E readJava(Class<E> javaClass, Map<Integer, Field> fieldInfos) throws IOException
    {
      E result = null;
      char marker = strm.readChar();
      if (marker == SerializationHelper.SerializationMethod.JAVA.getId())
      {
        result = readJavaSerializedObject();
      }
      else if (marker == SerializationHelper.SerializationMethod.REFLECTION.getId())
      {
        result = readJavaFieldsByReflection(javaClass, fieldInfos);
      }
      else if (marker == SerializationHelper.SerializationMethod.FAILED.getId())
      {
        // A failed object has no further bytes, but still takes one handle slot so later '#'
        // indices line up with the writer's numbering.
        objectHandles.add(null);
        LOGGER.warn("Failed to de-serialize java object of class " + javaClass.getName() + ". Object will be null.");
      }
      else
      {
        // An unknown marker means the stream position can no longer be trusted, so reading stops
        // with a runtime exception instead of guessing.
        throw new IvyRuntimeException("Fatal failure during de-serialization. Serialization marker for java class "+javaClass.getName()+" is missing.");
      }
      return result;
    }

    @SuppressWarnings("unchecked")
    private <E> E readJavaSerializedObject() throws IOException
    {
      E result = null;
      try
      {
        // A fresh ObjectInputStream is built per object, so its constructor consumes a Java
        // serialization stream header from strm before the object itself.
        result = (E)new IvyClassLoaderAwareStream(classLoader, strm).readObject();
      }
      catch (ClassNotFoundException ex)
      {
        LOGGER.warn("Failed to de-serialize java object which implementes the "+Serializable.class.getName()+" interface. Instance will be null.", ex);
      }
      objectHandles.add(result);
      return result;
    }
  }

  /**
   * Version 6 sends EnumSet types through the marker-based readJava path; without this override
   * the base dispatch would treat them as Collections and call readCollection.
   */
  private class ObjectContentReaderVersion6 extends ObjectContentReaderVersion5
  {
    private ObjectContentReaderVersion6()
    {
    }

    @Override
    protected Object readObjectOfType(Pair<MetaType<?>, Map<Integer, Field>> typePair) throws IOException
    {
      Class<?> javaClass = typePair.getLeft().getJavaClass();
      if (EnumSet.class.isAssignableFrom(javaClass))
      {
        return readJava(javaClass, typePair.getRight());
      }
      return super.readObjectOfType(typePair);
    }
  }

  /**
   * ObjectInputStream that resolves classes through the ivy class loader first and only falls back
   * to the default resolution when that loader does not know the name.
   */
  private static class IvyClassLoaderAwareStream extends ObjectInputStream
  {
    private final ClassLoader ivyClassLoader;

    private IvyClassLoaderAwareStream(ClassLoader ivyClassLoader, IvyDataInputStream stream) throws IOException
    {
      super(stream);
      this.ivyClassLoader = ivyClassLoader;
    }

    @Override
    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
    {
      final String className = desc.getName();
      Class<?> resolvedClass = loadWithIvyClassLoader(className);
      if (resolvedClass == null)
      {
        resolvedClass = super.resolveClass(desc);
      }
      return resolvedClass;
    }

    private Class<?> loadWithIvyClassLoader(String className)
    {
      try
      {
        // Passing false loads the class without running its static initializers.
        return Class.forName(className, false, ivyClassLoader);
      }
      catch (ClassNotFoundException ex)
      {
        // Null tells resolveClass to try super.resolveClass instead.
        return null;
      }
    }
  }

  /**
   * Version 4 adds a temporary flag written before the file path.
   */
  private class ObjectContentReaderVersion4 extends ObjectContentReader
  {
    private ObjectContentReaderVersion4()
    {
    }

    @Override
    protected File readFile() throws IOException
    {
      final boolean temporary = strm.readBoolean();
      final String path = strm.readUTF();
      final File result = DeserializerUtil.createFile(path, temporary);
      objectHandles.add(result);
      return result;
    }
  }

  private class ObjectContentReader
  {
    protected Object readObjectRaw() throws IOException
    {
      Pair<MetaType<?>, Map<Integer, Field>> typePair;
      // Tag byte: '#' is followed by an object index, ':' by a type index, 'T' by a type name and
      // field table; only ':' and 'T' go on to a default flag and content.
      char ch = (char)strm.readByte();
      switch(ch)
      {
        case '#':
          int index = strm.readInt();
          // A back-reference returns the very same instance read earlier; it carries no default
          // flag or content and adds no new handle.
          return objectHandles.get(index);
        case ':':
          index = strm.readInt();
          typePair = classHandles.get(index);
          break;
        case 'n':
          // A null literal adds no handle, unlike a FAILED or unresolved object, which adds a null
          // one.
          return null;
        case 'T':
          typePair = readType();
          break;
        default:
          throw new IOException("Unexpected char "+ch);
      }
      // When the default flag is set no content follows; for example an Integer type with the flag
      // set yields IvyDefaultValues' default for Integer, which is still registered as a handle.
      boolean isDefault = strm.readBoolean();
      if (isDefault)
      {
        return readDefaultObject(typePair.getLeft());
      }
      if (typePair == null)
      {
        // Registers a null placeholder so the handle count still matches the writer's.
        objectHandles.add(null);
        return null;
      }
      else
      {
        return readObjectOfType(typePair);
      }
    }

    /**
     * Order of the checks matters: exact ivy and wrapper classes come first, then Tuple before
     * Collection, Collection before Map, then arrays, Java enums and Axis enum beans; any other
     * class falls to readJava, whose format depends on the stream version.
     */
    protected Object readObjectOfType(Pair<MetaType<?>, Map<Integer, Field>> typePair) throws IOException
    {
      Class<?> javaClass = typePair.getLeft().getJavaClass();

      if (javaClass == String.class)
      {
        return readString();
      }
      else if (Number.class.isAssignableFrom(javaClass))
      {
        return readNumber(javaClass);
      }
      else if (javaClass == Boolean.class)
      {
        return readBoolean();
      }
      else if (javaClass == Character.class)
      {
        return readCharacter();
      }
      else if (javaClass == ch.veltavan.ivy.scripting.objects.Record.class)
      {
        return readRecord();
      }
      else if (javaClass == Recordset.class)
      {
        return readRecordset();
      }
      else if (javaClass == Date.class)
      {
        return readDate();
      }
      else if (javaClass == DateTime.class)
      {
        return readDateTime();
      }
      else if (javaClass == Time.class)
      {
        return readTime();
      }
      else if (javaClass == Duration.class)
      {
        return readDuration();
      }
      else if (javaClass == BusinessDuration.class)
      {
        return readBusinessDuration();
      }
      else if (javaClass == Binary.class)
      {
        return readBinary();
      }
      else if (javaClass == Xml.class)
      {
        return readXml();
      }
      else if (javaClass == Tree.class)
      {
        return readTree();
      }
      else if (javaClass == File.class)
      {
        return readFile();
      }
      else if (javaClass == Tuple.class)
      {
        return readTuple((MetaType.MetaTypeTuple)typePair.getLeft());
      }
      else if (Collection.class.isAssignableFrom(javaClass))
      {
        return readCollection(typePair.getLeft());
      }
      else if (Map.class.isAssignableFrom(javaClass))
      {
        return readMap(typePair.getLeft());
      }
      else if (javaClass.isArray())
      {
        return readArray(javaClass);
      }
      else if (javaClass.isEnum())
      {
        return readEnum(javaClass);
      }
      else if (AxisSerializationHelper.isEnumBeanClass(javaClass))
      {
        return readAxisEnum(javaClass);
      }
      return readJava(javaClass, typePair.getRight());
    }

    protected Object readDefaultObject(MetaType<?> type)
    {
      // Default value depends only on the Java class of the meta type and consumes no bytes from
      // the stream.
      Object defaultObject = IvyDefaultValues.getDefaultObject(type.getJavaClass());
      objectHandles.add(defaultObject);
      return defaultObject;
    }

    protected Binary readBinary() throws IOException
    {
      // Length is written as a long but narrowed to int for the buffer; readFully then requires
      // exactly that many bytes or fails with an EOF exception.
      final long length = strm.readLong();
      byte[] bytes = new byte[(int)length];
      strm.readFully(bytes);
      Binary result = new Binary(bytes);
      objectHandles.add(result);
      return result;
    }

    protected Boolean readBoolean() throws IOException
    {
      Boolean result = strm.readBoolean();
      objectHandles.add(result);
      return result;
    }

    protected Date readDate() throws IOException
    {
      // Fields are read in the fixed order year, month, day, matching the write order.
      final int year = strm.readInt();
      final int month = strm.readInt();
      final int day = strm.readInt();
      Date result = new Date(year, month, day);
      objectHandles.add(result);
      return result;
    }

    protected DateTime readDateTime() throws IOException
    {
      // Six ints in the order year, month, day, hour, minute, second.
      final int year = strm.readInt();
      final int month = strm.readInt();
      final int day = strm.readInt();
      final int hour = strm.readInt();
      final int minute = strm.readInt();
      final int second = strm.readInt();
      DateTime result = new DateTime(year, month, day, hour, minute, second);
      objectHandles.add(result);
      return result;
    }

    protected Duration readDuration() throws IOException
    {
      // A Duration is stored as a single long count of seconds.
      final long sec = strm.readLong();
      Duration result = new Duration(sec);
      objectHandles.add(result);
      return result;
    }

    protected BusinessDuration readBusinessDuration() throws IOException
    {
      final int hours = strm.readInt();
      final int minutes = strm.readInt();
      final int seconds = strm.readInt();

      final BusinessDuration deserialized;
      // An all-zero triple maps to the shared UNINITIALIZED_BUSINESS_DURATION constant instead of
      // a new instance, so 0h 0m 0s read back is identical to that constant.
      if (hours==0 && minutes==0 && seconds==0) {
        deserialized = BusinessDuration.UNINITIALIZED_BUSINESS_DURATION;
      } else {
        deserialized = new BusinessDuration(hours, minutes, seconds);
      }
      objectHandles.add(deserialized);
      return deserialized;
    }

    /**
     * Before version 5 there is no marker char, so every such object is read field by field.
     */
    protected <E> E readJava(Class<E> javaClass, Map<Integer, Field> fieldInfos) throws IOException
    {
      return readJavaFieldsByReflection(javaClass, fieldInfos);
    }

    /**
     * Instance comes from the no-argument constructor and is registered before its fields, so a
     * field that refers back to this object through '#' gets it; if construction fails a null
     * handle is registered instead.
     */
    protected <E> E readJavaFieldsByReflection(Class<E> javaClass, Map<Integer, Field> fieldInfos) throws IOException
    {
      E result = null;
      try
      {
        result = javaClass.getDeclaredConstructor().newInstance();
      }
      catch (ReflectiveOperationException ex)
      {
        LOGGER.warn("Deserialization: Could not create instance of " + javaClass.getName() + " . Object will be initialized with null.", ex);
      }
      objectHandles.add(result);
      // Each entry is a short field position plus one raw object; for fieldInfos {0: name, 1: age}
      // and count 2, the pairs (1, 5) and (0, "x") set age to 5 and then name to "x".
      int fieldCount = strm.readShort();
      for (int i=0;i<fieldCount;++i)
      {
        int index = strm.readShort();
        // Value is read even when the object or the field is missing, because skipping it would
        // leave the stream and handle numbering out of step.
        Object value = readObjectRaw();
        Field field = fieldInfos.get(index);
        if (result != null && field != null)  // only if result is already non null
        {
          try
          {
            field.set(result, value);
          }
          catch (IllegalArgumentException | IllegalAccessException ex)
          {
            LOGGER.warn("Deserialization: Could not set field value of " + field.getDeclaringClass().getName() + "." + field.getName() + " . Field will not be initialized.", ex);
          }
        }
      }
      return result;
    }

    protected Number readNumber(Class<?> numberClass) throws IOException
    {
      Number result;
      final Class<?> clazz = numberClass; //Switch over classes (does not work with primitive class objects)
      // BigInteger comes as an int length plus two's-complement big-endian bytes; BigDecimal adds
      // an int scale after them, so 12.34 arrives as the bytes 0x04 0xD2 (1234) and scale 2.
      if (clazz == Integer.class)
      {
        result = strm.readInt();
      }
      else if (clazz == Double.class)
      {
        result = strm.readDouble();
      }
      else if (clazz == Float.class)
      {
        result = strm.readFloat();
      }
      else if (clazz == BigInteger.class)
      {
        int length = strm.readInt();
        byte[] bytes = new byte[length];
        strm.readFully(bytes);
        result = new BigInteger(bytes);
      }
      else if (clazz == BigDecimal.class)
      {
        int length = strm.readInt();
        byte[] bytes = new byte[length];
        strm.readFully(bytes);
        BigInteger bigInt = new BigInteger(bytes);
        int scale = strm.readInt();
        result = new BigDecimal(bigInt, scale);
      }
      else if (clazz == Long.class)
      {
        result = strm.readLong();
      }
      else if (clazz == Short.class)
      {
        result = strm.readShort();
      }
      else if (clazz == Byte.class)
      {
        result = strm.readByte();
      }
      else
      {
        // Any other Number subclass consumes no bytes and registers no handle.
        return null;
      }
      objectHandles.add(result);
      return result;
    }

    protected Pair<MetaType<?>, Map<Integer, Field>> readType() throws IOException
    {
      // Type name is resolved through MetaType.forName with the configured class loader; a missing
      // class becomes an IOException naming the type and loader.
      String typeName = strm.readUTF();
      MetaType<?> type;
      try
      {
        type = MetaType.forName(typeName, classLoader);
      }
      catch (ClassNotFoundException ex)
      {
        throw new IOException("Could not find class for type " + typeName + " with " + classLoader, ex);
      }
      Map<Integer, Field> typeInfo = readTypeInfo(type);
      Pair<MetaType<?>, Map<Integer, Field>> result = new Pair<MetaType<?>, Map<Integer, Field>>(type, typeInfo);
      // Registered only after the field table is read; readTypeInfo reads no objects, so no other
      // type can be defined in between.
      classHandles.add(result);
      return result;
    }

    @SuppressWarnings("unchecked")
    protected Map<Integer, Field> readTypeInfo(MetaType<?> type) throws IOException
    {
      Class<?> clazz = (type==null) ? null : type.getJavaClass();
      // Whether a field table follows at all is decided by SerializationHelper.classWithoutFields;
      // in that case null is returned and no bytes are consumed.
      if (SerializationHelper.classWithoutFields(clazz))
      {
        return null;
      }
      int size = strm.readShort();
      Map<Integer, Field> fieldInfos = new HashMap<>();
      for (int index=0;index<size;++index)
      {
        // Each entry is an unsigned byte level plus a field name; the level counts superclass
        // steps up from the class, so level 2 on C extends B extends A looks the field up in A.
        int level = strm.readUnsignedByte();
        String fieldName = strm.readUTF();
        Class<?> declaringClass = clazz;
        for (;level>0; --level)
        {
          declaringClass = declaringClass.getSuperclass();
        }
        try
        {
          Field field = declaringClass.getDeclaredField(fieldName);
          // Fields are made accessible here once per type so that readJavaFieldsByReflection can
          // set private fields.
          field.setAccessible(true);
          fieldInfos.put(index, field);
        }
        catch (NoSuchFieldException ex)
        {
          // A missing field leaves its position absent from the map, so readJavaFieldsByReflection
          // still reads that value but drops it.
          LOGGER.warn("Deserialization: Could not find field " + declaringClass.getName() + "." + fieldName
                  + " The field existed when serializing but does not exist any more on deserialization.", ex);
        }
      }
      return fieldInfos;
    }

    protected ch.veltavan.ivy.scripting.objects.Record readRecord() throws IOException
    {
      // Layout is an int count, all keys as UTF strings, then one raw object per key; the record
      // is registered before the values so they can refer back to it.
      int fieldCount = strm.readInt();
      ch.veltavan.ivy.scripting.objects.Record record = new ch.veltavan.ivy.scripting.objects.Record();
      objectHandles.add(record);
      List<String> keys = List.create(String.class,fieldCount);
      for (int i=0;i<fieldCount;++i)
      {
        keys.add(strm.readUTF());
      }
      List<Object> values = List.create(fieldCount);
      for (int i=0;i<fieldCount;++i)
      {
        values.add(readObjectRaw());
      }
      // Record content is applied only after all keys and values are read.
      DeserializerUtil.initializeRecord(record, keys, values);
      return record;
    }

    @SuppressWarnings("unchecked")
    protected Recordset readRecordset() throws IOException
    {
      // Layout is the column count, the column names, the row count, then the rows in row-major
      // order; for 2 columns and 3 rows six raw values follow.
      int fieldCount = strm.readInt();
      List<String> keys = List.create(String.class,fieldCount);
      for (int i=0;i<fieldCount;++i)
      {
        keys.add(strm.readUTF());
      }
      final int size = strm.readInt();

      Recordset result = DeserializerUtil.createRecordset(keys, size);

      // Registered after the header but before any row, so cells can refer back to the recordset.
      objectHandles.add(result);
      for (int r=0;r<size;++r)
      {
        List<Object> row = List.create(fieldCount);
        for (int c=0;c<fieldCount;++c)
        {
          row.add(readObjectRaw());
        }
        DeserializerUtil.addRow(result, row);
      }
      return result;
    }

    protected String readString() throws IOException
    {
      // readUTF reads a two-byte length followed by modified UTF-8 bytes.
      String result = strm.readUTF();
      objectHandles.add(result);
      return result;
    }

    private Character readCharacter() throws IOException
    {
      Character ch = strm.readChar();
      objectHandles.add(ch);
      return ch;
    }

    protected File readFile() throws IOException
    {
      // Version 3 layout has only the path; the file is always created as non-temporary.
      final String path = strm.readUTF();
      final File result = DeserializerUtil.createFile(path, false);
      objectHandles.add(result);
      return result;
    }

    protected Time readTime() throws IOException
    {
      // Three ints in the order hour, minute, second.
      final int hour = strm.readInt();
      final int minute = strm.readInt();
      final int second = strm.readInt();
      Time result = new Time(hour, minute, second);
      objectHandles.add(result);
      return result;
    }

    @SuppressWarnings("unchecked")
    protected Tree readTree() throws IOException
    {
      Tree tree = new Tree();
      // Registered before anything else is read, so parent and child entries that point back to
      // this node through '#' resolve.
      objectHandles.add(tree);
      // Info, value and parent are each full raw objects, so the parent usually arrives as a '#'
      // back-reference or as null.
      String info = (String)readObjectRaw();
      Object value = readObjectRaw();
      final boolean mayHaveChildren = strm.readBoolean();
      Tree parent = (Tree)readObjectRaw();
      // The child count is read before initialization and the children follow it, each added only
      // after it is fully read.
      final int cc = strm.readInt();
      DeserializerUtil.initializeTree(tree, info, value, mayHaveChildren, parent, cc);
      for (int i=0;i<cc;++i)
      {
        Tree child = (Tree)readObjectRaw();
        DeserializerUtil.addChild(tree, child);
      }
      return tree;
    }

    protected Xml readXml() throws IOException
    {
      // An int length and that many bytes holding a complete Java-serialized Xml, read from a
      // separate in-memory stream with default class resolution rather than the ivy loader.
      final int size = strm.readInt();
      byte[] bytes = new byte[size];
      strm.readFully(bytes);
      ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
      Xml result;
      try
      {
        result = (Xml) ois.readObject();
      }
      catch (ClassNotFoundException ex)
      {
        LOGGER.error("Deserialization: Could not deserialize Xml. This is a serious Error. For robustness null is used as value", ex);
        // A null result is still registered, so the handle count stays aligned.
        result = null;
      }
      objectHandles.add(result);
      return result;
    }

    @SuppressWarnings("unchecked")
    protected Collection readCollection(MetaType<?> type) throws IOException
    {
      Collection result;
      // Element count comes first for every collection kind.
      int size = strm.readInt();

      if (EnumSet.class.isAssignableFrom(type.getJavaClass()))
      {
        // An EnumSet cannot be created before its elements are known, so a null slot is reserved
        // now and filled afterwards; an element that refers back to the set while being read gets
        // null.
        objectHandles.add(null);
        int pointer = objectHandles.size()-1;

        Collection elements = getAllElements(size);
        Set theEnums;
        // An EnumSet needs at least one element to know its enum type, so the empty case falls
        // back to a HashSet to keep the Set type.
        if (elements.isEmpty())
        {
          // EnumSet.copyOf cannot handle empty collections,
          // so a HashSet is used to keep the Set type
          theEnums = new HashSet<>();
        }
        else
        {
          theEnums = EnumSet.copyOf(elements);
        }
        objectHandles.set(pointer, theEnums);
        return theEnums;
      }

      // True when the class declares a no-argument constructor this code may call; a Set type
      // without one is rebuilt as a HashSet.
      boolean publicEmptySetConstructor =
              Stream.of(type.getJavaClass().getDeclaredConstructors())
              .anyMatch(c -> c.getParameterCount() == 0 && c.canAccess(null));
      // HashSet is the most natural set
      if (Set.class.isAssignableFrom(type.getJavaClass())
              && !publicEmptySetConstructor)
      {
        Set set = new HashSet<>();
        objectHandles.add(set);
        set.addAll(getAllElements(size));
        return set;
      }

      if (PersistentSet.class.isAssignableFrom(type.getJavaClass()))
      {
        // Hibernate persistent collections are replaced by plain collections: sets become a
        // HashSet and the rest an ArrayList.
        result = new HashSet();
      }
      else if (PersistentCollection.class.isAssignableFrom(type.getJavaClass()))
      {
        //PersistentCollection operates as a proxy
        result = new ArrayList();
      }
      else
      {
        if (type instanceof MetaType.MetaTypeList)
        {
          try
          {
            // List types are created through their meta type; if that fails a plain ivy List is
            // used instead.
            result = ((MetaType.MetaTypeList)type).newInstance();
          }
          catch (Exception ex)
          {
            LOGGER.warn("Deserialization: Could not create instance of collection " + type.getJavaClass() + ". Using List instead.", ex);
            result = List.create();
          }
        }
        else if (Collection.class.isAssignableFrom(type.getJavaClass()))
        {
          try
          {
            result = (Collection)type.getJavaClass().getDeclaredConstructor().newInstance();
          }
          catch (Exception ex)
          {
            LOGGER.warn("Deserialization: Could not create instance of collection " + type.getJavaClass() + ". Using List instead.", ex);
            result = List.create();
          }
        }
        else
        {
          LOGGER.warn("Deserialization: " + type.getJavaClass() + " is no Collection. Using List instead.", new Exception());
          result = List.create();
        }
      }

      // Registered before the elements are read so they can refer back to the collection; the
      // elements are all read before addAll is called, so a collection that rejects them still
      // leaves the stream in step.
      objectHandles.add(result);
      try
      {
        result.addAll(getAllElements(size));
      }
      catch (Exception ex)
      {
        LOGGER.warn("Deserialization: Collection " + result.getClass().getName() + " does not allow to add element ", ex);
      }
      return result;
    }

    private Collection getAllElements(int size) throws IOException
    {
      // Reads exactly size raw objects into a list, which may include nulls and back-references.
      java.util.List<Object> elements = new ArrayList<>(size);
      for (int i=0;i<size;++i)
      {
        Object element = readObjectRaw();
        elements.add(element);
      }
      return elements;
    }

    protected Tuple readTuple(MetaType.MetaTypeTuple type) throws IOException
    {
      final boolean isReadOnly = strm.readBoolean();
      // Member count comes from the tuple's meta type, not from the stream; only the read-only
      // flag precedes the values.
      int length = type.getMemberCount();

      Tuple tuple = new Tuple(type, isReadOnly);
      // Registered before the values so members can refer back to the tuple.
      objectHandles.add(tuple);

      for (int pos = 0; pos < length; ++pos)
      {
        DeserializerUtil.setTupleValue(tuple, pos, readObjectRaw());
      }

      return tuple;
    }

    @SuppressWarnings("unchecked")
    protected Map readMap(MetaType type) throws IOException
    {
      Map map;
      // A Hibernate PersistentMap is replaced by a plain HashMap; other Map types use their
      // no-argument constructor, with HashMap as fallback.
      if (PersistentMap.class.isAssignableFrom(type.getJavaClass()))
      {
        //PersistentMap operates as a proxy
        map = new HashMap();
      }
      else if (Map.class.isAssignableFrom(type.getJavaClass()))
      {
        try
        {
          map = (Map)type.getJavaClass().getDeclaredConstructor().newInstance();
        }
        catch (ReflectiveOperationException ex)
        {
          LOGGER.warn("Deserialization: Could not create instance of Map " + type.getJavaClass() + ". Using HashMap instead.", ex);
          map = new HashMap();
        }
      }
      else
      {
        LOGGER.warn("Deserialization: " + type.getJavaClass() + " is no Map. Using HashMap instead.", new Exception());
        map = new HashMap();
      }
      // Registered before the entry count, so keys and values can refer back to the map.
      objectHandles.add(map);
      int size = strm.readInt();
      for (int i=0;i<size;++i)
      {
        // Each entry is a raw key followed by a raw value; an entry the map refuses is logged and
        // dropped, and reading goes on with the next one.
        Object key = readObjectRaw();
        Object value = readObjectRaw();
        try
        {
          map.put(key, value);
        }
        catch (Exception ex)
        {
          LOGGER.warn("Deserialization: Map " + map.getClass().getName() + " does not allow to add value " + value + " with key " + key, ex);
        }
      }
      return map;
    }

    protected Object readArray(Class<?> arrayClass) throws IOException
    {
      Class<?> memberType = arrayClass.getComponentType();
      // getComponentType is null only for a non-array class, in which case Object is used.
      if (memberType == null)
      {
        memberType = Object.class;
      }
      int length = strm.readInt();
      if (!memberType.isPrimitive())
      {
        // Object arrays are registered before their elements so elements can refer back to the
        // array.
        Object[] result = (Object[])Array.newInstance(memberType, length);
        objectHandles.add(result);
        for (int i=0; i<length; ++i)
        {
          result[i] = readObjectRaw();
        }
        return result;
      }
      else if (memberType == boolean.class)
      {
        // Primitive arrays are registered only after filling, which is sound because their
        // elements are plain values and cannot refer to handles; for example an int[3] consumes
        // three readInt calls, 12 bytes.
        boolean[] result = new boolean[length];
        for (int i=0; i<length; ++i)
        {
          result[i] = strm.readBoolean();
        }
        objectHandles.add(result);
        return result;
      }
      else if (memberType == int.class)
      {
        int[] result = new int[length];
        for (int i=0; i<length; ++i)
        {
          result[i] = strm.readInt();
        }
        objectHandles.add(result);
        return result;
      }
      else if (memberType == long.class)
      {
        long[] result = new long[length];
        for (int i=0; i<length; ++i)
        {
          result[i] = strm.readLong();
        }
        objectHandles.add(result);
        return result;
      }
      else if (memberType == double.class)
      {
        double[] result = new double[length];
        for (int i=0; i<length; ++i)
        {
          result[i] = strm.readDouble();
        }
        objectHandles.add(result);
        return result;
      }
      else if (memberType == float.class)
      {
        float[] result = new float[length];
        for (int i=0; i<length; ++i)
        {
          result[i] = strm.readFloat();
        }
        objectHandles.add(result);
        return result;
      }
      else if (memberType == short.class)
      {
        short[] result = new short[length];
        for (int i=0; i<length; ++i)
        {
          result[i] = strm.readShort();
        }
        objectHandles.add(result);
        return result;
      }
      else if (memberType == byte.class)
      {
        byte[] result = new byte[length];
        for (int i=0; i<length; ++i)
        {
          result[i] = strm.readByte();
        }
        objectHandles.add(result);
        return result;
      }
      else if (memberType == char.class)
      {
        char[] result = new char[length];
        for (int i=0; i<length; ++i)
        {
          result[i] = strm.readChar();
        }
        objectHandles.add(result);
        return result;
      }
      return null;
    }

    @SuppressWarnings("unchecked")
    protected Enum<?> readEnum(Class<?> javaClass) throws IOException
    {
      Enum<?> theEnum = null;
      // Constants are stored by name; a blank name or a name the enum no longer has yields null
      // with a log entry, and the null is still registered.
      String name = strm.readUTF();
      if (StringUtils.isNotBlank(name))
      {
        try
        {
          theEnum = Enum.valueOf((Class)javaClass, name);
        }
        catch (IllegalArgumentException ex)
        {
          LOGGER.error("Deserialization: Could not create value of Enumeration <" + javaClass.getName() + "." + name + ">. Enumeration value does not exist anymore. Object will be initialized with null.", ex);
        }
      }
      else
      {
        LOGGER.warn("Deserialization: Could not restore null value of Enumeration <" + javaClass.getName() + ">. Enumeration value was probably not stored on serialization and is empty. Object will be initialized with null.");
      }
      objectHandles.add(theEnum);
      return theEnum;
    }

    protected Object readAxisEnum(Class<?> javaClass) throws IOException
    {
      Object axisObject = null;
      // Axis enum beans are restored by reading the public static field of that class named by the
      // stored string.
      String name = strm.readUTF();
      if (StringUtils.isNotBlank(name))
      {
        try
        {
          Field field = javaClass.getField(name);
          // Passing null as the target works only because the looked-up field is static.
          axisObject = field.get(null);
        }
        catch (Exception ex)
        {
          LOGGER.error("Deserialization: Could not create instance of Axis Enumeration value <" + javaClass.getName() + "." + name + ">. Object will be initialized with null.", ex);
        }
      }
      else
      {
        LOGGER.warn("Deserialization: Could not restore value of Axis-Enumeration <" + javaClass.getName() + ">. Enumeration value was probably not stored on serialization and is empty. Object will be initialized with null.");
      }
      objectHandles.add(axisObject);
      return axisObject;
    }

  }

  /**
   * @return a description of the content of this deserializer
   */
  String getDeserializerTestData()
  {
    // Reports only the sizes of the two handle lists, as two lines.
    StringBuilder builder = new StringBuilder();
    builder.append("Class handles: ");
    builder.append(this.classHandles.size());
    builder.append('\n');
    builder.append("Object handles: ");
    builder.append(this.objectHandles.size());
    return builder.toString();
  }

}
