package ch.veltavan.ivy.scripting.objects.util;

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

/**
 * Basic visitor for decomposition of {@link IIvyDataObject} in type safe way
 * without visitor containing any logic.
 * @param <T> Type of visitors return value.
 */
public abstract class IvyObjectVisitor<T> implements IIvyObjectVisitor<T>
{
  /**
   * Visits any object in a type safe way. 
   * Convenience method to use the visitor multiple times.
   * @param visitor visitor object
   * @param object visited object
   * @return return value of the visitor
   * @throws Exception any error occurred during visiting
   */
  public static <T> T visit(IIvyObjectVisitor<T> visitor, Object object) throws Exception
  {
    // Every branch yields the visitor's result, for data objects, null, String, Number, Boolean,
    // Character and other Java objects alike.
    if (object instanceof IIvyDataObject)
    {
      // The data object picks its own visit method, so the visitor does not need to test its
      // concrete type here.
      return ((IIvyDataObject)object).acceptVisitor(visitor);
    }
    else if (object == null)
    {
      return visitor.visitNull();
    }
    else if (object instanceof String)
    {
      return visitor.visitString((String)object);
    }
    else if (object instanceof Number)
    {
      return visitor.visitNumber((Number)object);
    }
    else if (object instanceof Boolean)
    {
      return visitor.visitBoolean((Boolean)object);
    }
    else if (object instanceof Character)
    {
      // Character is not a Number, so it needs its own branch to avoid falling through to
      // visitJava.
      return visitor.visitCharacter((Character) object);
    }
    else
    {
      return visitor.visitJava(object);
    }
  }
  
  /**
   * Visits any object in a type safe way. 
   * Convenience method to use base visiting method.
   * @param object visited object
   * @return return value of the visitor
   * @throws Exception any error occurred during visiting
   */
  public T visit(Object object) throws Exception
  {
    // Passes this, so any visit method a subclass overrides is the one that gets called.
    return visit(this, object);
  }
  
  @Override
  public T visitBinary(Binary binary)
  {
    return visitAny(binary);
  }

  @Override
  public T visitBoolean(Boolean bool)
  {
    return visitAny(bool);
  }

  @Override
  public T visitComposite(CompositeObject composite)
  {
    return visitAny(composite);
  }

  @Override
  public T visitDuration(Duration date)
  {
    return visitAny(date);
  }

  @Override
  public T visitBusinessDuration(BusinessDuration businessDuration)
  {
    return visitAny(businessDuration);
  }

  @Override
  public T visitDate(Date date)
  {
    return visitAny(date);
  }

  @Override
  public T visitDateTime(DateTime dateTime)
  {
    return visitAny(dateTime);
  }

  @Override
  public T visitJava(Object javaObject)
  {
    return visitAny(javaObject);
  }

  @Override
  public T visitList(List<?> list)
  {
    return visitAny(list);
  }

  @Override
  public T visitNull()
  {
    // visitAny also receives null from here, so overrides of visitAny must handle a null argument.
    return visitAny(null);
  }

  @Override
  public T visitNumber(Number number)
  {
    return visitAny(number);
  }

  @Override
  public T visitRecord(ch.veltavan.ivy.scripting.objects.Record record)
  {
    return visitAny(record);
  }

  @Override
  public T visitRecordset(Recordset recordset)
  {
    return visitAny(recordset);
  }

  @Override
  public T visitString(String string)
  {
    return visitAny(string);
  }

  @Override
  public T visitCharacter(Character object) throws Exception
  {
    return visitAny(object);
  }

  @Override
  public T visitTime(Time time)
  {
    return visitAny(time);
  }

  @Override
  public T visitTree(Tree tree)
  {
    return visitAny(tree);
  }

  @Override
  public T visitXml(Xml xml)
  {
    return visitAny(xml);
  }

  @Override
  public T visitTuple(Tuple tuple)
  {
    return visitAny(tuple);
  }
  
  @Override
  public T visitFile(File file) throws Exception
  {
    return visitAny(file);
  }

  /**
   * Visits any type
   * @param anyObject visited object
   * @return return value
   */
  protected T visitAny(Object anyObject)
  {
    // Every default visit method ends here, so a subclass can override just this for a catch-all
    // result. Without an override every visit returns null.
    return null;
  }
}
