/*
 * Lets Jackson read and write the private fields of Record and Recordset by attaching mix-in
 * annotations whose converters turn ivy List fields into plain JSON arrays and rebuild them as ivy
 * Lists on input. A Record becomes two parallel arrays, its keys as strings and its values as
 * objects. A Recordset becomes a string array of keys and a matrix with one row per record. The
 * constructor and installIn apply the same registration, so the mix-ins can be used as a
 * standalone module or added to another SimpleModule.
 */
package ch.veltavan.ivy.scripting.objects.jackson;

import ch.veltavan.ivy.scripting.objects.List;
import ch.veltavan.ivy.scripting.objects.Record;
import ch.veltavan.ivy.scripting.objects.Recordset;
import ch.veltavan.ivy.scripting.objects.util.MetaType;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Arrays;

import tools.jackson.databind.annotation.JsonDeserialize;
import tools.jackson.databind.annotation.JsonSerialize;
import tools.jackson.databind.module.SimpleModule;
import tools.jackson.databind.util.StdConverter;

/**
 * Jackson module for ivy collection types 
 * (String-keyed record, array, list, recordsets) 
 *
 */
public class IvyRecordTypesModule extends SimpleModule
{
  public IvyRecordTypesModule()
  {
    // Delegating here means a standalone module and a caller's own module get identical mix-ins.
    installIn(this);
  }
  
  public static void installIn(SimpleModule module)
  {
    // A mix-in lends its annotations to the target class's fields and methods that have the same
    // names, so the field names below must match those in Record and Recordset.
    module
    .setMixInAnnotation(Record.class, RecordMixin.class)
    .setMixInAnnotation(Recordset.class, RecordsetMixin.class)
    ;
  }
  
  public static class StringListAsArray extends StdConverter<List<String>, String[]>
  {
    @Override
    public String[] convert(List<String> value)
    {
      // Sizing the array to the list lets toArray fill it in place; three keys give a String[3] in
      // list order.
      return value.toArray(new String[value.size()]);
    }
  }
  
  public static class StringArrayAsList extends StdConverter<String[], List<String>>
  {
    @Override
    public List<String> convert(String[] values)
    {
      // Builds an ivy list typed for String and copies the JSON array's elements into it in order.
      var ivyList = List.create(String.class);
      ivyList.addAll(Arrays.asList(values));
      return ivyList;
    }
  }
  
  /**
   * Mixin annotations to serialize a String-keyed record by Jackson.
   * The record-Object is implemented as two arrays,
   * one for the keys (as String) and the second for values (as Object)
   */
  public abstract static class RecordMixin
  {
    @JsonSerialize(converter = StringListAsArray.class)
    @JsonDeserialize(converter = StringArrayAsList.class)
    private List<String> keys;
    
    public static class ObjectArrayAsList extends StdConverter<Object[], List<Object>>
    {
      @Override
      public List<Object> convert(Object[] values)
      {
        List<Object> ivyList = List.create(Object.class);
        ivyList.addAll(Arrays.asList(values));
        return ivyList;
      }
    }
    
    public static class ObjectListAsArray extends StdConverter<List<Object>, Object[]>
    {
      @Override
      public Object[] convert(List<Object> values)
      {
        return values.toArray(new Object[values.size()]);
      }
    }
    
    /**
     * Values stay position-aligned with keys, so index i of both arrays forms one entry of the
     * record.
     */
    @JsonSerialize(converter = ObjectListAsArray.class)
    @JsonDeserialize(converter = ObjectArrayAsList.class)
    private List<Object> values;
    
    /**
     * Keeps the computed isEmpty from being written as an extra property next to keys and values.
     */
    @JsonIgnore
    public abstract boolean isEmpty();
  }

  public abstract static class RecordsetMixin
  {
    @JsonSerialize(converter = StringListAsArray.class)
    @JsonDeserialize(converter = StringArrayAsList.class)
    private List<String> keys;

    @JsonSerialize(converter = ListAsMatrix.class)
    @JsonDeserialize(converter = MatrixAsList.class)
    private List<List<Object>> records;
    
    /**
     * Ignored so that records appear only once, as the raw matrix from the records field, and not
     * again as Record objects.
     */
    @JsonIgnore
    public abstract List<Record> getRecords();
    
    @JsonIgnore
    public abstract int getSize();
    
    public static class MatrixAsList extends StdConverter<Object[][], List<List<Object>>>
    {
      @Override
      public List<List<Object>> convert(Object[][] rows)
      {
        // The outer list is typed through MetaType.listOf, and each row gets its own fresh list;
        // [[1,"a"],[2,"b"]] gives two inner lists of two elements each.
        List<List<Object>> list = List.create(MetaType.listOf(Object.class));
        for (Object[] row : rows)
        {
          List<Object> values = List.create(Object.class);
          values.addAll(Arrays.asList(row));
          list.add(values);
        }
        return list;
      }
    }
    
    public static class ListAsMatrix extends StdConverter<List<List<Object>>,Object[][]>
    {
      @Override
      public Object[][] convert(List<List<Object>> records)
      {
        // Only the outer dimension is allocated here, and each row takes the length of its
        // record's list; an empty recordset yields a zero-length matrix.
        Object[][] matrix = new Object[records.size()][];
        for (int i = 0; i < records.size(); ++i)
        {
          matrix[i] = records.get(i).toArray();
        }
        return matrix;
      }
    }
  }
}
