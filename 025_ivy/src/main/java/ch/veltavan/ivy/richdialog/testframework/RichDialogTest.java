/*
 * Turns one test method of a rich-dialog test-case class, given as a class name and a method name,
 * into a runnable test. executeTest loads the class by reflection, checks that it extends
 * AbstractRichDialogTestCase, creates a fresh instance, hands it the context and then runs setUp,
 * the method and tearDown. createAllTestsForClass builds one such test for each qualifying method
 * of a class. Failures reach the caller as thrown exceptions, which the suite records as failed
 * results.
 */
package ch.veltavan.ivy.richdialog.testframework;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

/**
 * Represents a rich-dialog test case.
 * 
 * <p>
 * A rich-dialog test case is specified as a combination of a class and a method-name: &lt;class&gt;#&lt;method&gt;
 * </p>
 */
public class RichDialogTest
{
  private String fClassName;
  private String fMethodName;

  /**
   * Creates a new rich-dialog test.
   *
   * @param className fully-qualified classname
   * @param methodName test method name
   */
  public RichDialogTest(String className, String methodName)
  {
    fClassName = className;
    fMethodName = methodName;
  }

  /**
   * Returns the fully-qualified classname.
   * 
   * @return classname
   */
  public String getClassName()
  {
    return fClassName;
  }

  /**
   * Returns the test method name.
   * 
   * @return method name
   */
  public String getMethodName()
  {
    return fMethodName;
  }



  /**
   * {@inheritDoc}
   */
  @Override
  public String toString()
  {
    return fClassName + "#" + fMethodName + "()";
  }

  /**
   * Executes the test.
   *
   * @param richDialogTestContext test-context
   */
  public void executeTest(RichDialogTestContext richDialogTestContext) throws Throwable
  {
    // Throws IllegalArgumentException if the class is missing or does not extend
    // AbstractRichDialogTestCase.
    Class<?> richDialogTestCaseClass = loadRichDialogTestCaseClass(fClassName);

    // Needs a public no-argument constructor; each test method gets its own instance, so no field
    // state carries over between methods.
    AbstractRichDialogTestCase richDialogTestCaseInstance = (AbstractRichDialogTestCase) richDialogTestCaseClass.newInstance();
    richDialogTestCaseInstance.configure(richDialogTestContext);

    // An excluded method returns normally without running setUp or tearDown, so the calling suite
    // counts it as passed.
    if (ArrayUtils.contains(richDialogTestCaseInstance.excludedTests(), fMethodName))
    {
      System.out.println("Skipped " + fClassName + "#" + fMethodName + "() [excluded].");
      return;
    }

    // The method lookup sits inside the try, so tearDown still runs when the lookup or setUp
    // throws.
    try
    {
      Method testMethod = findTestMethod(richDialogTestCaseClass, fMethodName);
      richDialogTestCaseInstance.setTestName(fMethodName);

      richDialogTestCaseInstance.setUp();
      testMethod.invoke(richDialogTestCaseInstance);
    }
    catch (InvocationTargetException e)
    {
      // Unwraps the reflection wrapper so the test's own assertion error or exception is what gets
      // reported.
      throw e.getCause();
    }
    finally
    {
      // If tearDown throws, its exception replaces any from the try block and the test name is
      // left set.
      richDialogTestCaseInstance.tearDown();
      richDialogTestCaseInstance.setTestName(null);
    }
  }

  private static Class<?> loadRichDialogTestCaseClass(String className)
  {
    try
    {
      Class<?> richDialogTestCaseClass = Class.forName(className);
      if (!AbstractRichDialogTestCase.class.isAssignableFrom(richDialogTestCaseClass))
      {
        throw new IllegalArgumentException("Test case class '" + className + "' is not of type '" + AbstractRichDialogTestCase.class.getName()
            + "'");
      }

      return richDialogTestCaseClass;
    }
    catch (ClassNotFoundException e)
    {
      throw new IllegalArgumentException("Test case class '" + className + "' not found");
    }
  }

  protected static List<Method> findTestMethods(Class<?> richDialogTestCaseClass)
  {
    List<Method> testMethods = new ArrayList<Method>();
    // Class.getMethods yields only public methods, inherited ones included, in an order the
    // platform does not fix.
    for (Method method : richDialogTestCaseClass.getMethods())
    {
      if (isTestMethod(method))
      {
        testMethods.add(method);
      }
    }
    return testMethods;
  }

  protected static Method findTestMethod(Class<?> richDialogTestCaseClass, String methodName)
  {
    try
    {
      // getMethod only matches a public method with no parameters; both its NoSuchMethodException
      // and the check below are rethrown as IllegalStateException with the cause attached.
      Method testMethod = richDialogTestCaseClass.getMethod(methodName);
      if (!isTestMethod(testMethod))
      {
        throw new IllegalArgumentException("Method '" + testMethod + "' is not a valid test method");
      }

      return testMethod;
    }
    catch (Exception e)
    {
      throw new IllegalStateException("Unable to find method '" + methodName + "' on type '" + richDialogTestCaseClass.getName() + "'", e);
    }
  }

  private static boolean isTestMethod(Method method)
  {
    // For example, public void testLogin() qualifies, but testLogin(String), a static testX() or a
    // method returning boolean does not.
    if (Modifier.isPublic(method.getModifiers()) && !Modifier.isAbstract(method.getModifiers()) && !Modifier.isStatic(method.getModifiers())
        && !Modifier.isNative(method.getModifiers()) && method.getReturnType().equals(void.class) && method.getParameterTypes().length == 0
        && method.getName().startsWith("test"))
    {
      return true;
    }

    return false;
  }

  /**
   * Returns a list with all rich-dialog tests defined for a test-case.
   *
   * @param testCaseClassName name of the test case
   *
   * @return list of rich-dialog tests
   */
  public static List<RichDialogTest> createAllTestsForClass(String testCaseClassName)
  {
    Class<?> testCaseClass = loadRichDialogTestCaseClass(testCaseClassName);

    List<RichDialogTest> richDialogTests = new ArrayList<RichDialogTest>();
    List<Method> richDialogTestMethods = findTestMethods(testCaseClass);

    // A class with no qualifying methods is treated as an error rather than an empty list.
    if (richDialogTestMethods.isEmpty())
    {
      throw new IllegalStateException("No test methods found in test '" + testCaseClass.getName() + "'");
    }

    for (Method richDialogTestMethod : richDialogTestMethods)
    {
      richDialogTests.add(new RichDialogTest(testCaseClass.getName(), richDialogTestMethod.getName()));
    }

    return richDialogTests;
  }
}
