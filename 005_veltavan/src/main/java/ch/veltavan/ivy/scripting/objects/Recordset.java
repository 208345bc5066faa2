package ch.veltavan.ivy.scripting.objects;

import ch.veltavan.api.API;
import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.scripting.objects.adapters.RecordsetJaxbAdapter;
import ch.veltavan.ivy.scripting.objects.util.IIvyObjectVisitor;
import ch.veltavan.ivy.scripting.objects.util.IRecordsetChangeListener;
import ch.veltavan.ivy.scripting.objects.util.IdentityPair;
import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.objects.util.Mutable;
import ch.veltavan.ivy.scripting.objects.util.RecordsetChangedEvent;
import ch.veltavan.log.Logger;

import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.beanutils2.BeanUtils;
import org.apache.commons.beanutils2.PropertyUtils;
import org.apache.commons.lang3.ClassUtils;

/**
 * <p>
 * Two-dimensional table organized in rows and columns. All columns have a name
 * and can be accessed using index or name.
 *
 * <p/>
 * Not synchronized. Not thread safe.
 */
@Mutable(true)
@PublicAPI
@XmlJavaTypeAdapter(RecordsetJaxbAdapter.class)
public final class Recordset extends NestedObject
{
  private final static Logger LOGGER = Logger.getLogger("ch.veltavan.ivy.scripting.objects");
  
  private static final long serialVersionUID = 1L;

  /**
   * column names
   */
  private List<String> keys;
  
  /**
   * rows of the recordset, each row is a list of column values
   */
  private List<List<Object>> records;

  /** listeners informed about changed rows, cells and columns (e.g. by the widgets showing the recordset); not serialized */
  private transient java.util.List<IRecordsetChangeListener> fRecordsetChangeListeners;

  /**
   * Constructs an empty Recordset without columns specification.
   */
  @PublicAPI
  public Recordset()
  {
    this(10);
  }

  /**
   * Constructs an empty Recordset with the given column names.
   * 
   * @param _keys array with the names of the columns
   */
  @PublicAPI
  public Recordset(String[] _keys)
  {
    // Delegating first guarantees records is never null. A null key array leaves keys null, which
    // marks the recordset as uninitialized until the first row or column defines them.
    this();
    if (_keys == null) {
      return;
    }
    keys = List.create(String.class);
    keys.addAll(Arrays.asList(_keys));
  }
  
  /**
   * Constructs an empty Recordset with the given column names.
   * 
   * @param _keys list with the names of the columns
   */
  @PublicAPI
  public Recordset( java.util.List<String> _keys)
  {
    this();
    if (_keys == null) {
      return;
    }
    keys = List.create(String.class);
    keys.addAll(_keys);
  }

  /**
   * Constructs an empty Recordset with the given column names and with space for _size records.
   * 
   * @param _keys list with the names of the columns
   * @param _size number of rows to allocate in the backing store
   */
  Recordset(java.util.List<String> _keys, int _size)
  {
    this(_size);
    if (_keys == null) {
      return;
    }
    keys = List.create(String.class);
    keys.addAll(_keys);
  }

  /**
   * Constructs an empty Recordset without columns specification.
   * 
   * @param _size number of rows to allocate in the backing store
   */
  Recordset(int _size)
  {
    // The size only sets the initial capacity of the row list. The recordset still starts with
    // zero rows.
    records = List.create(MetaType.listOf(Object.class), _size);
  }

  
  /** 
   * Constructs a result set.
   *
   * @param _keys    names of the columns
   * @param _records data. It must be a list of lists of column values. This contract is not checked and violating it can cause unspecified results!
   */
  @PublicAPI
  public Recordset( List<String> _keys, List<List<Object>> _records)
  {
    // The given lists are stored as they are, not copied. Later changes made through either
    // reference show up in both. Each row must hold one value per key.
    keys = _keys;
    records = _records;
  }

  /**
   * Returns the Record at position index
   *
   * @param _index The record index
   * @return the Record at position index
   */
  @PublicAPI
  public Record getAt(int _index)
  {
    List<Object> record = records.get(_index);
    return new Record((java.util.List)keys, (java.util.List)record);
  }

  /**
   * Returns the field at given record index and column name
   *
   * @param _index  The record index
   * @param _column The column name
   * @return the value for the given index and position
   * @throws IllegalArgumentException if the column does not exist
   * @throws IndexOutOfBoundsException if the row index is out of bounds
   */
  @PublicAPI
  public Object getField(int _index, java.lang.String _column)
                  throws IllegalArgumentException, IndexOutOfBoundsException
  {
    int colIndex = Record.getIndex(keys, _column);
    if (colIndex == -1)
    {
      throw new IllegalArgumentException("Column " + _column +
                                         " not found in recordset");
    }
    
    return getField(_index, colIndex);
  }

  /**
   * Returns the column index of the given column name.
   *
   * @param _column The column name
   * @return the index of the column or -1 if the column does not exist
   */
  @PublicAPI
  public int getColumnIndex(java.lang.String _column)
  {
    return Record.getIndex(keys, _column);
  }


  /**
   * Returns the field at given record index and position.
   *
   * @param _index  The record index
   * @param _column The column index
   * @return the value for the given index and position
   * @throws IndexOutOfBoundsException if the index is out of bounds
   */
  @PublicAPI
  public Object getField(int _index, int _column)
                  throws IndexOutOfBoundsException
  {
    // The column must be below columnCount(), even if a row holds more values than there are keys.
    if (_index < 0 || _index >= records.size())
    {
      throw new IndexOutOfBoundsException("Row index was " + _index +
              " and record set has " + records.size() + " rows");
    }
    if (_column < 0 || _column >= columnCount())
    {
      throw new IndexOutOfBoundsException("Column index was " + _column +
              " and record set has " + columnCount() + " columns");
    }

    List<Object> record = records.get(_index);
    return record.get(_column);
  }

  /**
   * Modifies the field at given record index and column name.
   *
   * @param _index   the record index
   * @param _column  the column name
   * @param newValue the new value to be stored in the field
   * @throws IllegalArgumentException when the column does not exist in the recordset
   */
  @PublicAPI
  public void putField(int _index, java.lang.String _column,
                       Object newValue)
                  throws IllegalArgumentException
  {
    // The row is fetched before the column is looked up, so a bad row index fails before an
    // unknown column is reported.
    List<Object> record = records.get(_index);
    int colIndex = Record.getIndex(keys, _column);
    if (colIndex == -1)
    {
      throw new IllegalArgumentException("Column " + _column +
                                         " not found in recordset");
    }
    record.set(colIndex, newValue);
    fireRecordsetChanged(RecordsetChangedEvent.elementChanged(this, _index, colIndex));
  }

  /**
   * Returns number of records.
   *
   * @return number of records
   */
  @PublicAPI
  public int size()
  {
    return records.size();
  }

  /**
   * Returns the number of columns.
   *
   * @return column number
   */
  @PublicAPI
  public int columnCount()
  {
    // Null keys count as zero columns rather than failing.
    return (keys == null) ? 0 : keys.size();
  }

  /**
   * Adds a new Record into records.
   * @param _recordArray The record to add.
   */
  @PublicAPI
  public void add(Record _recordArray)
  {
    if (addRaw(_recordArray))
    {
      fireRecordsetChanged(RecordsetChangedEvent.rowInserted(this, size() - 1));
    }
  }

  private boolean addRaw(final Record _recordArray)
  {
    if (keys == null)
    {
      if (_recordArray == null) {
        LOGGER.warn("An attempt was made to insert a non-initialized Record into non-initialized Recordset. "+
            "Nothing was inserted.");
        return false;
      }
      LOGGER.warn("An attempt was made to insert a Record into non-initialized Recordset. "+
          "The keys of the records become the keys of the Recordset");
      // The first Record defines the columns of an uninitialized recordset, and its values are
      // stored as the row without reordering.
      keys = _recordArray.getKeys();
      records.add(_recordArray.getValues());
    }
    else
    {
      records.add(prepareRecordForInsert(_recordArray));
    }
    return true;
  }

  /**
   * Adds a new record into records using a list to supply the values of the row. If the list
   * has more elements than the column count of the recordset, the record is truncated;
   * if it has less, the remaining fields are filled with <code>null</code>.
   * @param _record the values of the record to add
   */
  @PublicAPI
  public void add(List<?> _record)
  {
    if (addRaw(_record))
    {
      fireRecordsetChanged(RecordsetChangedEvent.rowInserted(this, size() - 1));
    }
  }

  /**
   * A plain list carries no column names, so it cannot initialize the recordset. It is logged and
   * dropped, and false is returned.
   */
  private boolean addRaw(final java.util.List<?> _record)
  {
    if (keys == null)
    {
      LOGGER.warn("An attempt was made to insert a record, given as array of fields, into a uninitialized Recordset. "+
          "Nothing was inserted");
      return false;
    }
    records.add(prepareListForInsert(_record));
    return true;
  }

  /**
   * Adds a new Record into records and initializes its values with the given
   * IvyObject.
   * @param _ivyObject object representing the Record to add.
   */
  @PublicAPI
  public void add(CompositeObject _ivyObject)
  {
    if (addRaw(_ivyObject))
    {
      fireRecordsetChanged(RecordsetChangedEvent.rowInserted(this, size() - 1));
    }
  }

  private boolean addRaw(final CompositeObject _ivyObject)
  {
    if (_ivyObject == null) {
      return false;
    }
    if (keys == null)
    {
      LOGGER.debug("An attempt was made to insert a Record into non-initialized Recordset. "+
          "The keys of the records become the keys of the Recordset");
      keys = _ivyObject.getFieldNames();
    }
    records.add(prepareIvyObjectForInsert(_ivyObject));
    return true;
  }

  /**
   * Inserts the specified Record at the specified position in the Recordset.
   * If the Recordset is not initialized (see {@link #keys}), then the keys of
   * the inserted record become the keys of the Recordset.
   * <p>
   * If the given Record has values for fields that are not found in the Recordset,
   * these values are ignored (they are trimmed).<br>
   * If the Recordset has more fields then the given Record, the missing values
   * are replaced with null.
   * </p>
   * @param _index the index to insert the record; 
   * @param _recordArray the Record to insert
   */
  @PublicAPI
  public void insertAt(int _index, final Record _recordArray)
  {
    if (_recordArray == null) {
      return;
    }
    // An index at or past the end takes the add path. On an uninitialized recordset that path lets
    // the record define the keys.
    _index = checkIndex(_index);

    if (_index >= size()) {
      add(_recordArray);
    } else {
      records.add(_index, prepareRecordForInsert(_recordArray));
      fireRecordsetChanged(RecordsetChangedEvent.rowInserted(this, _index));
    }
  }

  /**
   * Inserts the specified Record at the specified position in the Recordset.
   * <p>
   * If the size of the List is bigger than the column count of the recordset,
   * the record is truncated.<br>
   * If the size of the List is less than the column count of the recordset,
   * the remaining fields are filled with <code>null</code>.
   *
   * @param _index the index to insert the record; 
   * @param _recordArray The List<?> containing the values of the Record to insert
   */
  @PublicAPI
  public void insertAt(int _index, final List<?> _recordArray)
  {
    if (_recordArray == null) {
      return;
    }
    _index = checkIndex(_index);
    
    if (_index >= size()) {
      add(_recordArray);
    } else {
      records.add(_index, prepareListForInsert(_recordArray));
      fireRecordsetChanged(RecordsetChangedEvent.rowInserted(this, _index));
    }
  }

  /**
   * Inserts the specified Record at the specified position in the Recordset.
   * If the Recordset is not initialized (see {@link #keys}), then the field names
   * of the inserted object become the keys of the Recordset.
   * <p>
   * If the given {@link CompositeObject} does not contain values for all the keys
   * of the Recordset, then the missing fields are filled with null.
   * If the given {@link CompositeObject} has a larger rtti (contains more fields), then
   * these fields are ignored (trimmed).
   *
   * @param _index the index to insert the record; 
   * @param _recordArray The CompositeObject Record to insert
   */
  @PublicAPI
  public void insertAt(int _index, final CompositeObject _recordArray)
  {
    if (_recordArray == null) {
      return;
    }
    _index = checkIndex(_index);
    
    if (_index >= size()) {
      add(_recordArray);
    } else {
      records.add(_index, prepareIvyObjectForInsert(_recordArray));
      fireRecordsetChanged(RecordsetChangedEvent.rowInserted(this, _index));
    }
  }

  /**
   * Appends all the elements in the specified List to this Recordset.
   * The supplied List may contain instances of {@link CompositeObject},
   * {@link Record} or lists of values; other elements cause an
   * {@link IllegalArgumentException}.
   *
   * @param _records - List with the records to be appended
   */
  @PublicAPI
  public void addAll(java.util.List<?> _records)
  {
    if ((_records == null) || (_records.size() == 0))
    {
      return;
    }

    // Reserves room once for the whole batch, so appending many rows does not grow the backing
    // list repeatedly.
    records.ensureCapacity(size() + _records.size());
    int oldSize = size();
    for (Object record : _records)
    {
      if (record instanceof java.util.List)
      {
        addRaw((java.util.List<?>) record);
      }
      else if (record instanceof Record)
      {
        addRaw((Record) record);
      }
      else if (record instanceof CompositeObject)
      {
        addRaw((CompositeObject) record);
      }
      else
      {
        // Elements of any other type stop the loop here. Rows appended for earlier elements stay
        // in the recordset.
        fireRowsInserted(oldSize, size());
        throw new IllegalArgumentException();
      }
    }
    fireRowsInserted(oldSize, size());
  }

  /**
   * Appends all the Records of the given Recordset to this Recordset.
   *
   * @param _records - the Recordset to be appended
   */
  @PublicAPI
  public void addAll(Recordset _records)
  {
    if ((_records == null) || (_records.size() == 0))
    {
      return;
    }

    records.ensureCapacity(size() + _records.size());
    int oldSize = size();
    // getRecords() builds its list before the loop starts, so appending a recordset to itself adds
    // each original row once instead of looping on the new rows.
    for (Record record : _records.getRecords())
    {
      addRaw(record);
    }
    fireRowsInserted(oldSize, size());
  }

  /**
   * Inserts all the elements in the specified List into this Recordset starting
   * at the specified position. Shifts the element currently at that position
   * (if any) and any subsequent elements to the right (increases their indices).
   * The new elements will appear in this Recordset in the order that they are
   * returned by the specified List's iterator.
   * The supplied List may contain instances of:<br><br>
   * - {@link CompositeObject}<br>
   * - {@link Record}<br>
   * - {@link List<?>}<br><br>
   * No other types of elements are allowed. If there are other elements the
   * method will throw an {@link IllegalArgumentException}.<br><br>
   * <p>
   * If the Recordset is not initialized (see {@link #keys}), then the keys of
   * the inserted record become the keys of the Recordset.
   * </p>
   *
   * @param _index - the index at which to insert first element from the specified
   * collection.
   * @param _records - List with the records to be inserted into this Recordset.
   * Each record is a {@link CompositeObject}, a {@link Record} or a
   * {@link List<?>} of values.
   */

  @PublicAPI
  public void insertAllAt(int _index, List<?> _records)
  {
    if ((_records == null) || (_records.size() == 0))
    {
      return;
    }

    _index = checkIndex(_index);
    
    if (_index >= size()) {
      addAll(_records);
    } else {
      // The new rows are built in a scratch recordset that shares this key list. This runs the
      // same per-type conversion as addAll, including adopting keys when this recordset has none.
      // The result is then spliced in with one call.
      Recordset rs = new Recordset();
      rs.keys = keys;
      rs.records.ensureCapacity(_records.size()); 
      rs.addAll(_records);

      // Copies back keys the scratch recordset may have adopted from the first inserted element
      // while this recordset had none.
      keys = rs.keys;
      records.addAll(_index, rs.records);
      fireRowsInserted(_index, _index + rs.size());
    }
  }

  /**
   * Inserts all the Records of the given Recordset into this Recordset starting
   * at the specified position. Shifts the element currently at that position
   * (if any) and any subsequent elements to the right (increases their indices).
   * The new elements will appear in this Recordset in the order that they are
   * returned by the specified List's iterator.
   * <p>
   * If the Recordset is not initialized (see {@link #keys}), then the keys of
   * the given Recordset become the keys of the current Recordset.
   * </p>
   * If the given Recordset has columns that are not present in the current Recordset
   * (the header of the current Recordset), then these extra columns are ignored
   * (they are trimmed). If the current Recordset has more columns than 
   * the given Recordset, then the missing fields in the records are filled with
   * null values.
   *
   * @param _index - the index to where the records to be inserted
   * @param _records - the Recordset to be added
   */

  @PublicAPI
  public void insertAllAt(int _index, Recordset _records)
  {
    if ((_records == null) || (_records.size() == 0))
    {
      return;
    }
    
    _index = checkIndex(_index);

    if (_index >= size()) {
      addAll(_records);
    } else {
      Recordset rs = new Recordset();
      rs.keys = keys;
      rs.addAll(_records);
      
      keys = rs.keys;
      records.addAll(_index, rs.records);
      fireRowsInserted(_index, _index + rs.size());
    }
  }

  /**
   * Negative indexes are clamped to 0. Indexes past the end are only logged and returned
   * unchanged, and callers treat any index >= size() as an append. For size 3, index -2 becomes 0
   * and index 7 appends at position 3.
   */
  private int checkIndex(int _index)
  {
    if (_index < 0) {
      LOGGER.warn("Attempt to insert a Record into a Recordset " +
          "at position {0}; the record was inserted at the beginning", _index);
      _index = 0;
    } else if (_index > size()) {
      LOGGER.warn("Attempt to insert a Record at position {0} into a Recordset of length {1}; " +
          "the record was added at the end", _index, size());
    }
    return _index;
  }

  /**
   * Values are taken in this recordset's key order, so the row lines up with the columns whatever
   * order the Record uses. Without keys the row is empty.
   */
  private List<Object> prepareRecordForInsert(final Record _record)
  {
    List<Object> result = List.create();
    if (keys != null)
    {
      for(String key : keys)
      {
        result.add(_record.getField(key));
      }
    }
    return result;
  }

  /**
   * The result always has columnCount() entries. With 3 columns, [a] becomes [a, null, null] and
   * [a, b, c, d] becomes [a, b, c]. Without keys, a non-empty list yields an empty row.
   */
  private List<Object> prepareListForInsert(final java.util.List<?> _record)
  {
    List<Object> result = List.create(columnCount());
    if (_record.size() <= columnCount())
    {
      result.addAll(_record);
      
      for (int i = _record.size(); i < columnCount(); i++) {
        result.add(null);
      }
    } else {
      if (keys != null) {
        for (int i = 0; i < columnCount(); i++) {
          result.add(_record.get(i)); 
        }
      }
    }
    return result;
  }

  /**
   * Requires non-null keys. addRaw adopts the object's field names first when the recordset has
   * none. Fields the object lacks become null, and its extra fields are dropped.
   */
  private List<Object> prepareIvyObjectForInsert(final CompositeObject _ivyObject)
  {
    List<Object> result = List.create(columnCount());
    for (String key : keys) {
      try {
        result.add(_ivyObject.get(key));
      } catch (NoSuchFieldException ex) {
        // In this case, we don't know the key value, so we put null
        result.add(null);
      }
    }
    return result;
  }
  
  /**
   * Returns a list of {@link Record}.
   *
   * @return list of {@link Record}
   */
  @PublicAPI
  public List<Record> toList()
  {
    List<Record> result = List.create(Record.class, size());
    if (records != null)
    {
      for (List<Object> row : records)
      {
        // Each Record gets copies of the key list and the row. Changing a returned Record's values
        // does not change this recordset.
        result.add(new Record((java.util.List)(keys.clone()), (java.util.List)(row.clone())));
      }
    }
    return result;
  }

  /**
   * Returns a list of java objects.
   * 
   * List result = recordset.toList(MyObject.class);
   *
   * @param _dataClass the class for which the objects should be created
   * @return list of java objects
   * @param <T> the data type
   */
  @PublicAPI
  public <T> List<T> toList(Class<T> _dataClass)
  {
    API.checkParameterNotNull(_dataClass, "dataClass");
    List<T> result = List.create(_dataClass, size());
    if (records != null)
    {
      for (List<Object> record : records)
      {
        result.add(createObjectFromRecord(record, _dataClass));
      }
    }
    return result;
  }
  
  /**
   * The target class needs a no-argument constructor. A bean property is set only when a column
   * has the same name and its value is non-null and assignable; autoboxing is allowed, so an
   * Integer can fill an int property. Other properties keep their defaults.
   */
  private <T> T createObjectFromRecord(List<Object> record, Class<T> _dataClass)
  {
    try
    {
      boolean matchingFieldFound = false;
      T object = _dataClass.getDeclaredConstructor().newInstance();
      PropertyDescriptor[] descriptors = PropertyUtils.getPropertyDescriptors(_dataClass);
      for(PropertyDescriptor descriptor : descriptors)
      {
        int index = getColumnIndex(descriptor.getName());
        if (index >= 0)
        {
          Object value = record.get(index);
          if (value != null && ClassUtils.isAssignable(value.getClass(), descriptor.getPropertyType(), true))
          {
            BeanUtils.setProperty(object, descriptor.getName(), value);
            matchingFieldFound = true;
          }
        }
      }
      // A row that sets no property at all is rejected, so an object is never returned with every
      // property left at its default.
      if (!matchingFieldFound)
      {
        throw new IllegalArgumentException("No matching fields found for class "+_dataClass.getName());
      }
      return object;
    }
    catch (ReflectiveOperationException ex)
    {
      // Reflection failures are rethrown as IllegalArgumentException, keeping a single exception
      // type for callers.
      throw new IllegalArgumentException(ex);
    }
  }
  
  /**
   * Returns a two-dimensional list of objects (records).
   *
   * @return two-dimensional list of objects (records)
   */
  @PublicAPI
  public List<List<Object>> toMatrix()
  {
    List<List<Object>> result = List.create(MetaType.listOf(Object.class), size());
    if (records != null)
    {
      for (List<Object> row : records)
      {
        result.add(row.clone());
      }
    }
    return result;
  }

  /**
   * Returns all column names.
   *
   * @return all column names
   */
  @PublicAPI
  public List<String> getKeys()
  {
    // Callers receive a copy and cannot change the columns through it. An uninitialized recordset
    // yields an empty list, never null.
    return (keys == null) ? List.create(String.class) : keys.clone();
  }

  /**
   * Returns all data as list of records (a record as list of column values).
   *
   * @return all data as list of records (a record as list of column values)
   */
  @PublicAPI
  public List<Record> getRecords()
  {
    List<Record> result = List.create(Record.class, size());
    if (records != null)
    {
      for (List<Object> row : records)
      {
        result.add(new Record((keys == null) ? (java.util.List)List.create(String.class) : (java.util.List)(keys.clone()), (java.util.List)(row.clone())));
      }
    }
    return result;
  }

  /**
   * Returns a column as list of objects.
   *
   * @return column as list of objects or null if the column does not exist
   * @param _columnKey the column key
   */
  @PublicAPI
  public List<Object> getColumn(java.lang.String _columnKey)
  {
    int colIndex = Record.getIndex(keys, _columnKey);
    if (colIndex == -1)
    {
      return null;
    }

    List<Object> result = List.create(size());
    for (List<Object> row : records)
    {
      result.add(row.get(colIndex));
    }
    return result;
  }

  /**
   * Append a column which will have the given values.
   * If there are more values then the column size, the new table cells will be empty.
   * If there are less values then the column size, the remaining cells will be empty.
   * 
   * @param _columnName the name of the new column to be added to the Recordset
   * @param _columnData the List with the values of the new column
   */
  @PublicAPI
  public void addColumn(String _columnName, java.util.List<?> _columnData)
  {
    fastInsertColumn(columnCount(), _columnName, _columnData);
    fireRecordsetChanged(RecordsetChangedEvent.structureChanged(this));
  }

  /**
   * Inserts a new column to the Recordset at the specified position.
   * Shifts the column currently at that position (if any) and any subsequent
   * columns to the right (adds one to their indices).
   * If there are more values then the column size, the new table cells will be empty.
   * If there are less values then the column size, the remaining cells will be empty.
   *
   * @param _index - the index at which to add the column
   * @param _columnName - the name of the column to be inserted into this Recordset
   * @param _columnData - the values with which the column to be filled
   */

  @PublicAPI
  public void insertColumn(int _index, String _columnName, List<?> _columnData)
  {
    if (_columnData == null) 
      return;

    if (_index < 0)
    {
      LOGGER.warn(
          "An attempt was made to insert a column in a Recordset "+
          "at position {0}; it was inserted at the beginning", _index);
      _index = 0;
    }
    else
    {
    // Unlike checkIndex, an index past the end is clamped to the last position, because
    // fastInsertColumn needs an index from 0 to columnCount().
    int cc = columnCount();
    if (_index > cc)
    {
      LOGGER.warn(
          "An attempt was made to insert a column in a Recordset with {0} columns "+
          "at position {1}; it was inserted at the end", cc, _index);
        _index = cc;
      }
    }

    fastInsertColumn(_index, _columnName, _columnData);
    fireRecordsetChanged(RecordsetChangedEvent.structureChanged(this));
  }

  /**
   * Shared by addColumn and insertColumn. A null or empty name and null data are ignored. A name
   * that already exists is ignored without a log entry. The index is not range-checked here, so
   * callers must pass 0 to columnCount().
   */
  private void fastInsertColumn(int _index, String _columnName, java.util.List<?> _columnData)
  {
    if ((_columnData == null) || (_columnName == null) || (_columnName.length() == 0))
    {
      return;
    }

    if ((keys != null) && (keys.contains(_columnName)))
    {
      return;
    }

    if (keys == null)
    {
      keys = List.create(String.class);
    }
    // The key is inserted before the rows change, so columnCount() below already includes the new
    // column and the blank row template gets the full width.
    keys.add(_index, _columnName);

    // Rows and values are paired by position. With 4 rows and 2 values, rows 0 and 1 get the
    // values and rows 2 and 3 get null. With 2 rows and 3 values, a third row is appended that is
    // null except for the new column.
    int vs = _columnData.size();
    int m = Math.min(size(), vs);

    int ri = 0;

    for (; ri < m; ri++)
    {
        records.get(ri).add(_index, _columnData.get(ri));
    }

    if (size() > vs)
    {
      for (; ri < size(); ri++)
      {
        records.get(ri).add(_index, null);
      }
    }
    else if (size() < vs)
    {
      records.ensureCapacity(vs);
      List<Object> row = List.create(columnCount());
      for (int i = 0; i < columnCount(); i++)
      {
        row.add(null);
      }

      for (; ri < vs; ri++)
      {
        // Each appended row is a separate copy of the template, so setting the column value in one
        // row never shows in another.
        List<Object> newRow = row.clone();
        newRow.set(_index, _columnData.get(ri));
        records.add(newRow);
      }
    }
  }
  /**
   * Returns the index of the supplied record in this Recordset or -1
   * if the record is not found.
   *
   * @param _recordArray the record searched
   * @return the index of the searched record
   */
  @PublicAPI
  public int indexOf(final Record _recordArray)
  {
    // A Record matches only when its key list equals this recordset's keys, including column
    // order. A record with the same columns in another order is never found.
    if ((_recordArray == null) || (size() <= 0) ||
        (keys == null) || (!keys.equals(_recordArray.getKeys())))
    {
      return -1;
    }
    java.util.List<Object> recValues = (java.util.List<Object>)_recordArray.getValues();
    for (int i = 0; i < size(); i++)
    {
      if (matches(i, recValues))
      {
        return i;
      }
    }
    return -1;
  }

  /**
   * Returns the index of the supplied record in this Recordset or -1
   * if the list is not found.
   *
   * @param _recordArray the record values searched
   * @return the index of the searched record
   */
  @PublicAPI
  public int indexOf(final List<?> _recordArray)
  {
    // The list must have exactly one value per column. Because of that, matches() never reads past
    // the end of the list.
    if ((_recordArray == null) || (size() <= 0) ||
        (columnCount() != _recordArray.size()))
    {
      return -1;
    }

    for (int i = 0; i < size(); i++)
    {
      if (matches(i, _recordArray))
      {
        return i;
      }
    }
    return -1;
  }

  /**
   * Returns the index of the last occurrence in this Recordset of the
   * supplied Record or -1 if the Recordset does not contain this Record.
   *
   * @param _recordArray the Record searched
   * @return the index of the last occurrence of the searched record
   */
  @PublicAPI
  public int lastIndexOf(final Record _recordArray)
  {
    if ((_recordArray == null) || (size() <= 0) ||
        (keys == null) || (! keys.equals(_recordArray.getKeys())))
    {
      return -1;
    }
    java.util.List<Object> recValues = (java.util.List<Object>)_recordArray.getValues();
    for (int i = size() - 1; i >= 0; i--)
    {
      if (matches(i, recValues))
      {
        return i;
      }
    }
    return -1;
  }

  /**
   * Returns the index of the last occurrence of this specified list
   * or -1 if the Recordset does not contain this list.
   *
   * @param _recordArray the list searched into the Recordset
   * @return the index of the last occurrence of the searched record
   */
  @PublicAPI
  public int lastIndexOf(final List<?> _recordArray)
  {
    if ((_recordArray == null) || (size() <= 0) ||
        (keys == null) || (columnCount() != _recordArray.size()))
    {
      return -1;
    }

    for (int i = size() - 1; i >= 0; i--)
    {
      if (matches(i, _recordArray))
      {
        return i;
      }
    }
    return -1;
  }

  /**
   * Values are compared by position. A null cell matches only null, and other cells use the row
   * value's equals(). The loop walks the row, so the row and the list are expected to have the
   * same length.
   */
  private boolean matches(int _index, final java.util.List<?> _recordArray)
  {
    Iterator<?> iter2 = _recordArray.iterator();
    java.util.List<Object> row = (java.util.List<Object>) records.get(_index);
    for (Iterator iterator = row.iterator(); iterator.hasNext();)
    {
      Object val1 = iterator.next();
      Object val2 = iter2.next();
      if ((val1 == null) && (val2 != null))
      {
        return false;
      }
      else if ((val1 != null) && (! val1.equals(val2)))
      {
        return false;
      }
    }
    return true;
  }

  /**
   * Removes the specified record from this
   * Recordset (the first occurrence in an ordered sequence of records, if the
   * Recordset contains the record).
   *
   * @param _recordArray the Record to be removed from this Recordset
   */
  @PublicAPI
  public void remove(final Record _recordArray)
  {
    int index = indexOf(_recordArray);
    if (index != -1)
    {
      removeAt(index);
    }
  }

  /**
   * Removes the specified list from this
   * Recordset (the first occurrence in an ordered sequence of records, if the
   * Recordset contains the record).
   *
   * @param _record the List<Object> representing the Record,
   * to be removed from this Recordset
   */
  @PublicAPI
  public void remove(final List<Object> _record)
  {
    int index = indexOf(_record);
    if (index != -1)
    {
      removeAt(index);
    }
  }

  /**
   * If there is a record with the supplied index in the Recordset, then
   * removes that record from this Recordset. The supplied index must be
   * non-negative and less than the Recordset size (the last element of the
   * Recordset has the index: Recordset size - 1).
   * The records of this Recordset below the index of the deleted record will
   * be renumbered accordingly.
   *
   * @param _index - index of the element to remove
   */
  @PublicAPI
  public void removeAt(int _index)
  {
    // An out-of-range index is logged and ignored instead of reaching the caller.
    try {
      records.remove(_index);
      fireRecordsetChanged(RecordsetChangedEvent.rowRemoved(this, _index));
    } catch (IndexOutOfBoundsException ex) {
      LOGGER.warn(
          "An attempt was made to delete record with index {0} from a Recordset with {1} Records. " +
          "Nothing was removed.", _index, size());
    }
  }

  /**
   * Removes all the records from this Recordset.
   * The columns are kept.
   */
  @PublicAPI
  public void clear()
  {
    // An empty recordset is left untouched. Keys are kept either way.
    int oldSize = size();
    if (oldSize > 0)
    {
      records.clear();
      fireRecordsetChanged(RecordsetChangedEvent.rowsRemoved(this, 0, oldSize - 1));
    }
  }

  /**
   * Sorts the recordset using the given column key. The column
   * values should implement {@link Comparable}.
   *
   * @param _columnName the name of the column used for sorting
   */
  @PublicAPI
  public void sort(java.lang.String _columnName)
  {
    sort(_columnName, true);
  }

  /**
   * Sorts the recordset in descending order using the given column key.
   * The column values should implement {@link Comparable}.
   *
   * @see #sort(java.lang.String)
   *
   * @param _columnName    the name of the column used for sorting
   */
  @PublicAPI
  public void sortDesc(java.lang.String _columnName)
  {
    sort(_columnName, false);
  }

  private void sort(java.lang.String _columnName, final boolean ascOrDesc)
  {
    // Sorting by an unknown column silently leaves the order unchanged.
    final int index = Record.getIndex(keys, _columnName);
    if (index == -1)
    {
      return;
    }
    Comparator<List<Object>> comp = new Comparator<List<Object>>()
    {
      IvyComparator ivyComparator = (ascOrDesc) ? IvyComparator.ASC : IvyComparator.DESC;
      
      @Override
      public int compare(List<Object> rec1, List<Object> rec2)
      {
        return ivyComparator.compare(rec1.get(index), rec2.get(index));
      }
    };
    // Collections.sort is stable, so rows with equal values in the sort column keep their relative
    // order.
    Collections.sort(records, comp);
    fireRecordsetChanged(RecordsetChangedEvent.changedAllRows(this));
  }

  /**
   * From recordset to tree object.
   * Converts the result set into a tree structure.
   *
   * @param _keyField          the column name of the key field
   * @param _parentKeyField    the column name of the parent key field
   * @return the records in a tree structure
   */
  @PublicAPI
  public Tree toTree(java.lang.String _keyField, java.lang.String _parentKeyField)
  {
    return new Tree(this, _keyField, _parentKeyField, null, null, null);
  }

  /**
   * From recordset to tree object.
   * Converts the result set into a tree structure. Optional an additional value field can be specified.
   *
   * @param _keyField          the column name of the key field
   * @param _parentKeyField    the column name of the parent key field
   * @param _valueField         the column name of the value field
   * @return the records in a tree structure
   */
  @PublicAPI
  public Tree toTree(java.lang.String _keyField, java.lang.String _parentKeyField,
                           java.lang.String _valueField)
  {
    return new Tree(this, _keyField, _parentKeyField, _valueField, null, null);
  }

  /**
   * From recordset to tree object.
   * Converts the result set into a tree structure. Optional an additional value field can be specified.
   *
   * @param _keyField          the column name of the key field
   * @param _parentKeyField    the column name of the parent key field
   * @param _valueField        the column name of the value field
   * @param _infoField       the column name of the info field
   * @return the records in a tree structure
   */
  @PublicAPI
  public Tree toTree(java.lang.String _keyField, java.lang.String _parentKeyField,
                         java.lang.String _valueField,
                         java.lang.String _infoField)
  {
    return new Tree(this, _keyField, _parentKeyField, _valueField, _infoField, null);
  }

  /**
   * From recordset to tree object.
   * Converts the result set into a tree structure. Optional an additional value field can be specified.
   *
   * @param _keyField         the column name of the key field
   * @param _parentKeyField   the column name of the parent key field
   * @param _valueField       the column name of the value field
   * @param _constInfo        the const info that is added to all nodes.
   * @return the records in a tree structure
   */
  @PublicAPI
  public Tree toTreeConstInfo(java.lang.String _keyField, java.lang.String _parentKeyField,
                         java.lang.String _valueField,
                         java.lang.String _constInfo)
  {
    return new Tree(this, _keyField, _parentKeyField, _valueField, null, _constInfo);
  }

  /**
   * Adds a listener that is informed about inserted, removed and changed rows and columns.
   * @param listener the listener to add
   */
  public synchronized void addRecordsetChangeListener(IRecordsetChangeListener listener)
  {
    if (fRecordsetChangeListeners == null)
    {
      fRecordsetChangeListeners = new ArrayList<>();
    }
    fRecordsetChangeListeners.add(listener);
  }

  public synchronized void removeRecordsetChangeListener(IRecordsetChangeListener listener)
  {
    if (fRecordsetChangeListeners != null)
    {
      fRecordsetChangeListeners.remove(listener);
    }
  }

  /**
   * Informs the listeners that the cell at row and column changed (e.g. a field of its value was set).
   * @param _row index of the changed record
   * @param _column index of the changed column
   */
  public void elementChangedAt(int _row, int _column)
  {
    fireRecordsetChanged(RecordsetChangedEvent.elementChanged(this, _row, _column));
  }

  /** rows from firstRow (inclusive) to endRow (exclusive) were inserted */
  private void fireRowsInserted(int firstRow, int endRow)
  {
    if (endRow > firstRow)
    {
      fireRecordsetChanged(RecordsetChangedEvent.rowsInserted(this, firstRow, endRow - 1));
    }
  }

  private void fireRecordsetChanged(RecordsetChangedEvent event)
  {
    java.util.List<IRecordsetChangeListener> listeners;
    synchronized (this)
    {
      if (fRecordsetChangeListeners == null || fRecordsetChangeListeners.isEmpty())
      {
        return;
      }
      listeners = new ArrayList<>(fRecordsetChangeListeners);
    }
    for (IRecordsetChangeListener listener : listeners)
    {
      listener.changed(event);
    }
  }

  @Override
  @PublicAPI
  public Recordset clone()
  {
    // The key list and every row list are copied, so adding, removing or setting cells on the
    // clone leaves this recordset unchanged. The cell values themselves are not cloned here.
    Recordset clone = (Recordset) super.clone();
    clone.fRecordsetChangeListeners = null;
    if (keys != null)
    {
      clone.keys = keys.clone();
    }
    if (records != null)
    {
      clone.records = records.clone();
      for (int i=0; i<records.size(); i++)
      {
        List<Object> record = clone.records.get(i);
        record = record.clone();
        clone.records.set(i, record);
      }
    }
    return clone;
  }

  @Override
  @PublicAPI
  public Recordset deepClone()
  {
    return (Recordset) super.deepClone();
  }
  
  /**
   * Replaces each cell value in place with the result of deepClone, passing the same map for every
   * cell. A null result leaves the original value in the cell.
   */
  @Override
  void cloneContent(IdentityHashMap<NestedObject, NestedObject> _clonedObjects)
  {
    if (records == null) {
      return;
    }
    for (List<Object> record : records)
    {
      for (int i=0; i<record.size(); i++)
      {
        Object value = record.get(i);
        Object clone = deepClone(value, _clonedObjects);
        if (clone != null)
        {
          record.set(i, clone);
        }
      }
    }
  }
  
  @Override
  boolean equalsContent(Object aRecordset, Set<IdentityPair<Object, Object>> _checked)
  {
    Recordset recordset = (Recordset) aRecordset;
        
    // getKeys() returns an empty list when keys is null, so an uninitialized recordset and one
    // with an empty key list compare as equal sizes. With no keys the loops below never read keys.
    if ((this.size() != recordset.size()) || (this.getKeys().size() != recordset.getKeys().size())) {
        return false;
    }

    final int ks = this.getKeys().size();
    for (int i=0; i<ks; i++) {
      if (!Objects.equals(keys.get(i), recordset.keys.get(i))) {
       return false;
      }
    }

    for (int j=0; j<this.size(); j++) {

      java.util.List<Object> rec1 = records.get(j);
      java.util.List<Object> rec2 = recordset.records.get(j);

      for (int i=0; i<ks; i++) {
        Object obj1 = rec1.get(i);
        Object obj2 = rec2.get(i);
        
        // Nested values are compared with the shared _checked set, which carries already-compared
        // pairs through nested objects.
        if (obj1 instanceof NestedObject)
        {
          if (!((NestedObject)obj1).equals(obj2, _checked))
          {
            return false;
          }
        }
        else
        {
          if (!Objects.equals(obj1, obj2))
          {
            return false;
          }
        }
      }
    }

    return true;
  }

  @Override
  int hashCode(final int _recursionDepth)
  {
    int hash = 2718281;
    // A recursion depth of zero, or a recordset with no columns, gives the fixed starting hash.
    // Each nested level gets one less depth, which bounds the work on deeply nested values.
    if ((_recursionDepth > 0) && (columnCount() != 0)) {
      final int recursionDepth = _recursionDepth - 1;
      hash ^= keys.hashCode();

      // The factor grows by a power of 7 per cell, so the same value in another cell changes the
      // hash differently. The first cell uses 49 and the second 343. Overflow simply wraps in int
      // arithmetic.
      int factor = 7;
      for (java.util.List<Object> record : records)
      {
        for (Object value : record)
        {
          factor *= 7;
          hash ^= factor*hashCode(value, recursionDepth);
        }
      }
    }
    return hash;
  }
  
  @Override
  void toString(StringBuilder stringBuilder, int _maxLength)
  {
    if (keys == null)
    {
      stringBuilder.append("Recordset<>");
      return;
    }
    
    stringBuilder.append("Recordset<");
    boolean first = true;
    for(String key : keys)
    {
      if (first)
      {
        first = false;
      }
      else
      {
        stringBuilder.append(", ");
      }
      stringBuilder.append(key);
    }
    stringBuilder.append(">[");
    first = true;
    for(List<Object> record : records)
    {
      if (first)
      {
        first = false;
      }
      else
      {
        stringBuilder.append(',');
      }
      stringBuilder.append('\n');
      
      // The length is checked before each row is written, so the output can exceed _maxLength by
      // up to one row before "..." ends it.
      if (stringBuilder.length() >= _maxLength) {
        stringBuilder.append("...");
        break;
      }
      
      record.toString(stringBuilder, _maxLength);
    }
    stringBuilder.append(']');
  }
  
  @Override
  public <T> T acceptVisitor(IIvyObjectVisitor<T> _ivyObjectVisitor) throws Exception
  {
    return _ivyObjectVisitor.visitRecordset(this);
  }
  
  static Recordset create(List<String> _keys, int rows)
  {
    return new Recordset(_keys, rows);
  }

  /**
   * The row is stored as given, with no width check against the keys.
   */
  void addFast(List<Object> row)
  {
    records.add(row);
  }

  Record getInternalRecordAt(int row)
  {
    List<Object> record = records.get(row);
    // Passes the live row and key list, not copies as getAt and getRecords do for callers.
    return new Record(record, keys);
  }
}
