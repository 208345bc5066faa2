/*
 * An AspectJ aspect that runs String values through macro expansion on the server, either as they
 * pass into UI proxy setters and adders or as they come out of getColumnName. Each pointcut picks
 * out methods by arity, from one to four arguments with a String in some position. Its around
 * advice replaces the arguments with expanded versions before proceeding, or, for column names,
 * expands the return value afterwards. All advice goes through macroExpand, which fetches the
 * current bridge from MacroExpandBridgeManager on every call. A single instance is created in the
 * static initializer and served through aspectOf.
 */
package ch.veltavan.ivy.richdialog.widgets;

import ch.veltavan.ivy.macroexpandbridge.IMacroExpandBridge;
import ch.veltavan.ivy.macroexpandbridge.MacroExpandBridgeManager;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

/**
 * Performs macro expansion on following properties at runtime (not on the
 * client side):
 * <ul>
 * <li>String arguments of
 * <ul>
 * <li>"set*" methods of subclasses of ULCProxy (excluding setName,
 * setModelConfiguration, setStyleProperties, and <tt>setCms*</tt>)</li>
 * <li>"add*" methods of subclasses of ULCProxy</li>
 * </ul>
 * </li>
 * <li>Column names returned by <tt>getColumnName(int)</tt> methods</li>
 * </ul>
 * 
 * 
 */
@Aspect
public class MacroExpandAspect
{
  @Pointcut(value = "(execution(public java.lang.String getColumnName(int)) && args(columnIndex))", argNames = "columnIndex")
  void getColumnName(int columnIndex)
  {
  }

  @Around(value = "getColumnName(columnIndex)", argNames = "columnIndex")
  public String aroundGetColumnName(ProceedingJoinPoint joinPoint, int columnIndex) throws Throwable
  {
    // Proceeds with the original index first, so expansion applies to whatever name the target
    // method produced; a null name comes back as null because macroExpand leaves non-Strings
    // untouched.
    String columnName = (String) joinPoint.proceed(new Object[] {columnIndex});
    String expandedColumnName = (String) macroExpand(columnName);
    return expandedColumnName;
  }

  @Pointcut(value = "((execution(public void com.solvozo.base.application.ULCProxy+.set*(java.lang.String)) || " +
    "execution(public void com.solvozo.base.application.ULCProxy+.add*(java.lang.String))) && " +
    "(args(object) && " +
    "(!execution(public void com.solvozo.base.application.ULCProxy+.setName(..)) && " +
    "!execution(public void com.solvozo.base.application.ULCProxy+.setModelConfiguration(..)) && " +
    "!execution(public void com.solvozo.base.application.ULCProxy+.setStyleProperties(..)) && " +
    "!execution(public void com.solvozo.base.application.ULCProxy+.setCms*(..))" +
      ")))", argNames = "object")
  void setOrAdd1(String object)
  {
  }

  @Around(value = "setOrAdd1(string)", argNames = "string")
  public void aroundSetOrAdd1(ProceedingJoinPoint joinPoint, String string) throws Throwable
  {
    String expanded = (String) macroExpand(string);
    // The target runs with the expanded text in place of the caller's argument.
    joinPoint.proceed(new Object[] {expanded});
  }

  @Pointcut(value = "((execution(public void com.solvozo.base.application.ULCProxy+.set*(*,java.lang.String)) || " +
    "(execution(public void com.solvozo.base.application.ULCProxy+.set*(java.lang.String,*)) || " +
    "(execution(public void com.solvozo.base.application.ULCProxy+.add*(*,java.lang.String)) || " +
    "execution(public void com.solvozo.base.application.ULCProxy+.add*(java.lang.String,*)))))" +
    " && args(object1,object2))", argNames = "object1,object2")
  void setOrAdd2(Object object1, Object object2)
  {
  }

  @Around(value = "setOrAdd2(object1, object2)", argNames = "object1,object2")
  public void aroundSetOrAdd2(ProceedingJoinPoint joinPoint, Object object1, Object object2) throws Throwable
  {
    // Both arguments go through macroExpand, which expands only String ones; for set*(3, "x") the
    // target gets 3 unchanged and the expanded form of "x".
    joinPoint.proceed(new Object[] {macroExpand(object1), macroExpand(object2)});
  }

  /**
   * Same scheme for three arguments: a String in any of the three positions qualifies, and every
   * argument is passed through macroExpand.
   */
  @Pointcut(value = "((execution(public void com.solvozo.base.application.ULCProxy+.set*(*,*,java.lang.String)) || " +
    "(execution(public void com.solvozo.base.application.ULCProxy+.set*(*,java.lang.String,*)) || " +
    "(execution(public void com.solvozo.base.application.ULCProxy+.set*(java.lang.String,*,*)) || " +
    "(execution(public void com.solvozo.base.application.ULCProxy+.add*(*,*,java.lang.String)) || " +
    "(execution(public void com.solvozo.base.application.ULCProxy+.add*(*,java.lang.String,*)) || " +
    "execution(public void com.solvozo.base.application.ULCProxy+.add*(java.lang.String,*,*)))))))" +
    " && args(object1,object2,object3))", argNames = "object1,object2,object3")
  void setOrAdd3(Object object1, Object object2, Object object3)
  {
  }

  @Around(value = "setOrAdd3(object1, object2, object3)", argNames = "object1,object2,object3")
  public void aroundSetOrAdd3(ProceedingJoinPoint joinPoint, Object object1, Object object2, Object object3) throws Throwable
  {
    joinPoint.proceed(new Object[] {macroExpand(object1), macroExpand(object2), macroExpand(object3)});
  }

  /**
   * Four-argument variant; its eight alternatives cover a String in each of the four positions,
   * for both set* and add*.
   */
  @Pointcut(value = "((execution(public void com.solvozo.base.application.ULCProxy+.set*(*,*,*,java.lang.String)) || " +
    "(execution(public void com.solvozo.base.application.ULCProxy+.set*(*,*,java.lang.String,*)) || " +
    "(execution(public void com.solvozo.base.application.ULCProxy+.set*(*,java.lang.String,*,*)) || " +
    "(execution(public void com.solvozo.base.application.ULCProxy+.set*(java.lang.String,*,*,*)) || " +
    "(execution(public void com.solvozo.base.application.ULCProxy+.add*(*,*,*,java.lang.String)) || " +
    "(execution(public void com.solvozo.base.application.ULCProxy+.add*(*,*,java.lang.String,*)) || " +
    "(execution(public void com.solvozo.base.application.ULCProxy+.add*(*,java.lang.String,*,*)) || " +
    "execution(public void com.solvozo.base.application.ULCProxy+.add*(java.lang.String,*,*,*)))))))))" +
    " && args(object1,object2,object3,object4))", argNames = "object1,object2,object3,object4")
  void setOrAdd4(Object object1, Object object2, Object object3, Object object4)
  {
  }

  @Around(value = "setOrAdd4(object1, object2, object3, object4)", argNames = "object1,object2,object3,object4")
  public void aroundSetOrAdd4(ProceedingJoinPoint joinPoint, Object object1, Object object2, Object object3, Object object4) throws Throwable
  {
    joinPoint.proceed(new Object[] {macroExpand(object1), macroExpand(object2), macroExpand(object3), macroExpand(object4)});
  }

  /**
   * @param object
   * @return The object itself, if it is not a String. If it is a String,
   *         returns the macro expanded version of the String.
   */
  private Object macroExpand(Object object)
  {
    // Null and non-String values are returned as given, since instanceof is false for them.
    if (object instanceof String)
    {
      // The bridge is looked up anew on each call rather than cached, so whichever bridge the
      // manager holds at that moment is used.
      IMacroExpandBridge macroExpander = MacroExpandBridgeManager.getMacroExpandBridgeManager().getMacroExpandBridge();
      String expanded = macroExpander.macroExpand((String) object);
      return expanded;
    }
    return object;
  }

  /**
   * The accessor of {@link #macroExpand(Object)} that code compiled against the woven aspect calls.
   */
  public static Object ajc$inlineAccessMethod$ch_veltavan_ivy_richdialog_widgets_MacroExpandAspect$ch_veltavan_ivy_richdialog_widgets_MacroExpandAspect$macroExpand(
          MacroExpandAspect aspect, Object object)
  {
    // Delegates to the private macroExpand so code outside the class can reach it through an
    // aspect instance.
    return aspect.macroExpand(object);
  }

  /**
   * @return the text with its macros expanded
   */
  public String macroExpand(String text)
  {
    // Casting to Object selects the private overload instead of recursing into this method.
    return (String) macroExpand((Object) text);
  }

  private static Throwable initFailureCause;

  /**
   * Assigned once in the static initializer; stays null if the constructor threw.
   */
  public static MacroExpandAspect perSingletonInstance;

  static
  {
    try
    {
      perSingletonInstance = new MacroExpandAspect();
    }
    catch (Throwable e)
    {
      // The failure is stored rather than rethrown, so class loading still succeeds and aspectOf
      // can report the cause.
      initFailureCause = e;
    }
  }

  public static MacroExpandAspect aspectOf()
  {
    if (perSingletonInstance == null)
    {
      // Raised when construction failed, carrying the stored cause.
      throw new NoAspectBoundException("ch_veltavan_ivy_richdialog_widgets_MacroExpandAspect", initFailureCause);
    }
    return perSingletonInstance;
  }

  public static boolean hasAspect()
  {
    if (perSingletonInstance != null)
    {
      return true;
    }
    else
    {
      return false;
    }
  }
}
