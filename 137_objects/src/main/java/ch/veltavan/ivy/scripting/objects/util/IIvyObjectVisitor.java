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

import java.io.IOException;

/**
 * This interface defines visitor methods for all possible classes, 
 * which implement {@link ch.veltavan.ivy.scripting.objects.util.IIvyDataObject}.
 * 
 * @param <T> 
 *        the returned type of the visitor 
 */
public interface IIvyObjectVisitor<T>
{
  /**
   * This method is called by CompositeObject.acceptVisitor(...)
   * if it contains a String instance.
   * 
   * @param string 
   *        a String instance
   *        
   * @return 
   *        T value 
   * @throws Exception      
   */
  public T visitString(String string) throws Exception;


  /**
   * This method is called by CompositeObject.acceptVisitor(...)
   * if it contains a Character instance.
   * 
   * @param chr
   *        a Character instance
   *        
   * @return 
   *        T value 
   * @throws Exception      
   */
  public T visitCharacter(Character chr) throws Exception;

  
  /**
   * This method is called by CompositeObject.acceptVisitor(...)
   * if it contains a Number instance.
   * 
   * @param number 
   *        a Number instance
   *        
   * @return 
   *        T value 
   * @throws Exception
   */
  public T visitNumber(Number number) throws Exception;


  /**
   * This method is called by CompositeObject.acceptVisitor(...)
   * if it contains a Boolean instance.
   * 
   * @param bool
   *        a Boolean instance
   *        
   * @return 
   *        T value      
   * @throws Exception
   */
  public T visitBoolean(Boolean bool) throws Exception;


  /**
   * This method is called by CompositeObject.acceptVisitor(...)
   * if it contains a List instance.
   * 
   * @param list 
   *        a List instance
   *        
   * @return 
   *        T value 
   * @throws Exception
   */
  public T visitList(List<?> list) throws Exception;


  /**
   * This method is called by CompositeObject.acceptVisitor(...)
   * if it contains a null instance.
   * 
   * @return 
   *        T value 
   * @throws Exception
   */
  public T visitNull() throws Exception;


  /**
   * This method is called by CompositeObject.acceptVisitor(...)
   * if it contains composite object.
   * 
   * @param object 
   *        a CompositeObject instance
   *        
   * @return 
   *        T value 
   * @throws Exception
   */
  public T visitComposite(CompositeObject object) throws Exception;


  /**
   * This method is called by CompositeObject.acceptVisitor(...)
   * if it contains a Binary instance.
   * 
   * @param binary 
   *        a Binary instance
   *        
   * @return 
   *        T value 
   * @throws Exception
   */
  public T visitBinary(Binary binary) throws Exception;

  /**
   * This method is called by CompositeObject.acceptVisitor(...)
   * if it contains a Duration instance.
   * 
   * @param duration 
   *        a Duration instance
   *        
   * @return 
   *        T value 
   * 
   * @throws Exception
   */
  public T visitDuration(Duration duration) throws Exception;

  /**
   * This method is called by CompositeObject.acceptVisitor(...)
   * if it contains a BusinessDuration instance.
   * 
   * @param businessDuration 
   *        a BusinessDuration instance
   *        
   * @return 
   *        T value 
   * @throws IOException
   */
  public T visitBusinessDuration(BusinessDuration businessDuration) throws IOException;

  /**
   * This method is called by CompositeObject.acceptVisitor(...)
   * if it contains a Date instance.
   * 
   * @param date 
   *        a Date instance
   *        
   * @return 
   *        T value 
   * @throws Exception
   */
  public T visitDate(Date date) throws Exception;


  /**
   * This method is called by CompositeObject.acceptVisitor(...)
   * if it contains a DateTime instance.
   * 
   * @param dateTime 
   *        a DateTime instance
   *        
   * @return 
   *        T value 
   * @throws Exception
   */
  public T visitDateTime(DateTime dateTime) throws Exception;


  /**
   * This method is called by CompositeObject.acceptVisitor(...)
   * if it contains a Time instance.
   * 
   * @param time 
   *        a Time instance
   *        
   * @return 
   *        T value 
   * @throws Exception
   */
  public T visitTime(Time time) throws Exception;


  /**
   * This method is called by CompositeObject.acceptVisitor(...)
   * if it contains a Record instance.
   * 
   * @param record 
   *        a Record instance
   *        
   * @return 
   *        T value 
   * @throws Exception
   */
  public T visitRecord(ch.veltavan.ivy.scripting.objects.Record record) throws Exception;


  /**
   * This method is called by CompositeObject.acceptVisitor(...)
   * if it contains a Recordset instance.
   * 
   * @param recordset 
   *        a Recordset instance
   *        
   * @return 
   *        T value 
   * @throws Exception
   */
  public T visitRecordset(Recordset recordset) throws Exception;


  /**
   * This method is called by CompositeObject.acceptVisitor(...)
   * if it contains a Tree instance.
   * 
   * @param tree 
   *        a Tree instance
   *        
   * @return 
   *        T value 
   * @throws Exception
   */
  public T visitTree(Tree tree) throws Exception;


  /**
   * This method is called by CompositeObject.acceptVisitor(...)
   * if it contains a Xml instance.
   * 
   * @param xml 
   *        a Xml instance
   *        
   * @return 
   *        T value 
   * @throws Exception
   */
  public T visitXml(Xml xml) throws Exception;


  /**
   * This method is called by CompositeObject.acceptVisitor(...)
   * if it contains a File instance.
   * 
   * @param file 
   *        a File instance
   *        
   * @return 
   *        T value
   * @throws Exception 
   */
  public T visitFile(File file) throws Exception;


  /**
   * This method is called by CompositeObject.acceptVisitor(...)
   * if it contains a Java instance.
   * 
   * @param object 
   *        a Object instance
   *        
   * @return 
   *        T value 
   * @throws Exception
   */
  public T visitJava(Object object) throws Exception;
  

  /**
   * This method is called by CompositeObject.acceptVisitor(...)
   * if it contains a Tuple instance.
   * 
   * @param tuple the tuple to visit
   * 
   * @return return value of this visit call
   * 
   * @throws Exception in case this visit did fail
   */
  public T visitTuple(Tuple tuple) throws Exception;
}
