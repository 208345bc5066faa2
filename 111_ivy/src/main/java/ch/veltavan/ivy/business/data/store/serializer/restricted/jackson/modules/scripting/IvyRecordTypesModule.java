/*
 * Configures Jackson for the scripting Record and Recordset types through mix-in classes, whose
 * annotations Jackson applies to the target members with the same name. The mix-ins hide the
 * getters getRecords, getSize and isEmpty. They route the keys, values and records fields through
 * converters that turn scripting Lists into plain JSON arrays and back. On reading, each List is
 * rebuilt with List.create and an explicit element type.
 */
package ch.veltavan.ivy.business.data.store.serializer.restricted.jackson.modules.scripting;

import ch.veltavan.ivy.scripting.objects.List;
import ch.veltavan.ivy.scripting.objects.Recordset;
import ch.veltavan.ivy.scripting.objects.util.MetaType;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.util.StdConverter;

import java.util.Arrays;

public class IvyRecordTypesModule extends SimpleModule
{
  public static class StringListAsArray extends StdConverter<List<String>, String[]>
  {
    @Override
    public String[] convert(List<String> value)
    {
      // Passing a sized String array makes toArray return String[] rather than Object[], so the
      // converter's declared output type holds.
      return value.toArray(new String[value.size()]);
    }
  }

  public static class StringArrayAsList extends StdConverter<String[], List<String>>
  {
    @Override
    public List<String> convert(String[] values)
    {
      // The list gets String as its element type before the contents are copied in, so a JSON
      // ["id","name"] becomes a two-element List of String.
      List<String> ivyList = List.create(String.class);
      ivyList.addAll(Arrays.asList(values));
      return ivyList;
    }
  }

  public abstract static class RecordsetMixin
  {
    /**
     * Ignoring these getters keeps Jackson from writing them as extra properties next to the
     * annotated fields.
     */
    @JsonIgnore
    public abstract List<ch.veltavan.ivy.scripting.objects.Record> getRecords();
    
    @JsonSerialize(converter = StringListAsArray.class)
    @JsonDeserialize(converter = StringArrayAsList.class)
    private List<String> keys;

    @JsonSerialize(converter = ListAsMatrix.class)
    @JsonDeserialize(converter = MatrixAsList.class)
    private List<List<Object>> records;

    @JsonIgnore
    public abstract int getSize();

    public static class MatrixAsList extends StdConverter<Object[][], List<List<Object>>>
    {
      @Override
      @SuppressWarnings("restriction")
      public List<List<Object>> convert(Object[][] rows)
      {
        // The outer list's element type is itself a list of Object, so the rows [["a",1],["b",2]]
        // become a List holding two Object Lists.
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

    public static class ListAsMatrix extends StdConverter<List<List<Object>>, Object[][]>
    {
      @Override
      public Object[][] convert(List<List<Object>> records)
      {
        // Each row is converted on its own, so rows of different lengths keep their lengths, and
        // an empty records list gives an array with zero rows.
        Object[][] matrix = new Object[records.size()][];
        for (int i = 0; i < records.size(); i++)
        {
          matrix[i] = records.get(i).toArray();
        }
        return matrix;
      }
    }
  }

  public abstract static class RecordMixin
  {
    @JsonIgnore
    public abstract boolean isEmpty();

    @JsonSerialize(converter = StringListAsArray.class)
    @JsonDeserialize(converter = StringArrayAsList.class)
    private List<String> keys;

    @JsonSerialize(converter = ObjectListAsArray.class)
    @JsonDeserialize(converter = ObjectArrayAsList.class)
    private List<Object> values;

    public static class ObjectListAsArray extends StdConverter<List<Object>, Object[]>
    {
      @Override
      public Object[] convert(List<Object> values)
      {
        return values.toArray(new Object[values.size()]);
      }
    }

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
  }

  public IvyRecordTypesModule()
  {
    installIn(this);
  }

  /**
   * Static so another SimpleModule can take the mix-ins; each call binds one target class to its
   * mix-in class.
   */
  public static void installIn(SimpleModule module)
  {
    module
            .setMixInAnnotation(ch.veltavan.ivy.scripting.objects.Record.class, RecordMixin.class)
            .setMixInAnnotation(Recordset.class, RecordsetMixin.class)
            ;
  }
}
