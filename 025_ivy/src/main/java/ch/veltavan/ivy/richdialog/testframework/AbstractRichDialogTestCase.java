package ch.veltavan.ivy.richdialog.testframework;

import com.solvozo.testframework.operator.AWTContainerOperator;

import org.junit.Assert;

/**
 * Base class for {@link RichDialogTest}s.
 * 
 * <p>
 * Subclasses should provide public test-methods that carry out the actual test-logic (on the rich-dialog). The test methods will be run just like
 * in a common JUnit environment.
 * </p>
 */
public abstract class AbstractRichDialogTestCase extends Assert
{
  /**
   * Null until configure() runs, so the getters below only work once the test is configured.
   */
  private RichDialogTestContext fRichDialogTestContext;
  private String fTestName;

  /**
   * A new instance is created for every test method run, so fields never carry state from one test
   * method to the next.
   */
  public AbstractRichDialogTestCase()
  {
    // Must be public so that subclasses can be instantiated via reflection.
  }

  /**
   * Configures this test.
   * 
   * @param richDialogTestContext test-context
   */
  public final void configure(RichDialogTestContext richDialogTestContext)
  {
    fRichDialogTestContext = richDialogTestContext;
  }

  /**
   * Returns the test suite root container operator.
   *
   * @return root container operator of the test suite
   */
  protected AWTContainerOperator getTestSuiteRootContainerOperator()
  {
    return fRichDialogTestContext.getTestSuiteRootContainerOperator();
  }

  /**
   * Returns the test component.
   *
   * @return root container operator of the test component
   */
  protected AWTContainerOperator getTestRootContainerOperator()
  {
    return fRichDialogTestContext.getTestRootContainerOperator();
  }

  /**
   * Set just before setUp() and reset to null after tearDown(), so it is non-null only while a
   * test runs.
   */
  void setTestName(String testName)
  {
    fTestName = testName;
  }

  
  /**
   * Returns the name of the test method that is currently executed.
   *
   * @return test name
   */
  protected String getTestName()
  {
    return fTestName;
  }

  /**
   * Provide logic called before each test-method.
   */
  protected void setUp() throws Exception
  {
    // Subclasses may provide.
  }

  /**
   * Provide logic called after each test-method.
   */
  protected void tearDown() throws Exception
  {
    // Subclasses may provide.
  }
  
  /**
   * An array with all test-methods that should be skipped.
   */
  protected String[] excludedTests()
  {
    // Entries are compared with the exact method name. An excluded method skips setUp and tearDown
    // and is counted as passed by the suite.
    return new String[0];
  }
}
