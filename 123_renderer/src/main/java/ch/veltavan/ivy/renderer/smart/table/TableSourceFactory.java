package ch.veltavan.ivy.renderer.smart.table;

import ch.veltavan.ivy.renderer.internal.smart.table.ListSource;
import ch.veltavan.ivy.renderer.internal.smart.table.NullSource;
import ch.veltavan.ivy.renderer.internal.smart.table.RecordSource;
import ch.veltavan.ivy.renderer.internal.smart.table.RecordsetSource;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.objects.Record;
import ch.veltavan.ivy.scripting.objects.Recordset;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;

import java.util.List;

/**
 * The factory for generating table sources.
 */
public class TableSourceFactory
{

  /**
   * Creates a source via a ivy class.
   * @param classRepository class repository
   * @param type ivy class
   * @return table source
   */
  public static ITableSource createSource(IIvyScriptClassRepository classRepository, IIvyClass<?> type)
  {
    // Recordset and Record must match exactly, while any type assignable to List gets a
    // ListSource. Null and any other type fall back to NullSource, so the result is never null.
    if(type != null)
    {
      if(type.equals(classRepository.getRecordsetClass()))
      {
        return new RecordsetSource(classRepository);
      }
      else if(type.equals(classRepository.getRecordClass()))
      {
        return new RecordSource(classRepository);
      }
      else if(classRepository.getIvyClassForType(List.class).isAssigneableFrom(type, true))
      {
        return new ListSource(classRepository, type);
      }
    }

    return new NullSource(classRepository);
  }

  /**
   * Creates a called table source
   * @param classRepository class repository
   * @param baseContext base script context
   * @param sourceObject source object
   * @return table source
   */
  public static ITableSource createSource(IIvyScriptClassRepository classRepository, IIvyScriptContext baseContext, Object sourceObject)
  {
    // Null gives a NullSource. Unlike the type-based overload, any unsupported object throws
    // IllegalArgumentException instead of falling back.
    if(sourceObject == null)
    {
      return new NullSource(classRepository);
    }
    else if(sourceObject instanceof Recordset)
    {
      // Matching is done on the runtime class, and a Recordset is tested before a Record.
      return new RecordsetSource(classRepository, baseContext, (Recordset)sourceObject);
    }
    else if(sourceObject instanceof Record)
    {
      return new RecordSource(classRepository, baseContext, (Record)sourceObject);
    }
    else if(sourceObject instanceof List<?>)
    {
      return new ListSource(classRepository, baseContext, (List)sourceObject);
    }
    else
    {
      throw new IllegalArgumentException("Unsupported type of Smart table source");
    }
  }
}
