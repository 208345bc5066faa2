package ch.veltavan.ivy.richdialog.testframework;

import com.solvozo.testframework.operator.AWTContainerOperator;

import java.io.PrintStream;
import java.nio.charset.Charset;
import java.util.List;

import junit.framework.AssertionFailedError;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.apache.commons.lang.ArrayUtils;
import org.junit.Test;

/**
 * Base-class for JUnit test-suite that executes {@link RichDialogTest}s.
 * 
 * <p>
 * Derived test-suites must override {@link #gatherRichDialogTests(AWTContainerOperator)} in order to provide the rich-dialog tests that
 * should be executed.
 * </p>
 * 
 * <p>
 * The test results are reported after all tests of the suite have run.
 * </p>
 */
public abstract class AbstractIvyJnlpRemoteServerTestSuite extends AbstractIvyJnlpRemoteServerTestCase
{
  /**
   * Null until testSuite() runs; each run replaces it with a fresh result, so results never carry
   * over between runs.
   */
  private RichDialogTestSuiteResult fRichDialogTestSuiteResult;

  @Test
  public void testSuite() throws Exception
  {
    // Created before anything else, so getRichDialogTestSuiteResult() returns this run's result
    // even if gathering tests fails.
    fRichDialogTestSuiteResult = new RichDialogTestSuiteResult();

    AWTContainerOperator testSuiteRootContainerOperator = getTestSuiteRootContainerOperator();

    List<RichDialogTest> richDialogTests = gatherRichDialogTests(testSuiteRootContainerOperator);
    // An empty suite counts as a failure, not a silent pass.
    if (richDialogTests.isEmpty())
    {
      fail("No tests found in rich dialog test suite '" + getClass().getName() + "'");
    }

    for (int i = 0; i < richDialogTests.size(); i++)
    {
      RichDialogTest richDialogTest = richDialogTests.get(i);
      String testClassName = richDialogTest.getClassName();

      // Matches the fully-qualified class name exactly. Every method of an excluded class is
      // skipped and never added to the suite result.
      if (ArrayUtils.contains(excludedTestCases(), testClassName))
      {
        System.out.println("Skipped " + testClassName + "#" + richDialogTest.getMethodName() + "() [excluded].");
        continue;
      }

      // One result per test. It counts as passed unless a step below marks it failed.
      RichDialogTestResult richDialogTestResult = new RichDialogTestResult();
      // Setup, execution and teardown errors are all caught as Throwable, so one broken test never
      // stops the rest of the suite.
      try
      {
        AWTContainerOperator testRootContainerOperator = setUpRichDialogTest(richDialogTest, testSuiteRootContainerOperator);

        RichDialogTestContext richDialogTestContext = new RichDialogTestContext();
        richDialogTestContext.setTestSuiteRootContainerOperator(testSuiteRootContainerOperator);
        richDialogTestContext.setTestRootContainerOperator(testRootContainerOperator);
        richDialogTest.executeTest(richDialogTestContext);

      }
      catch (Throwable t)
      {
        richDialogTestResult.setFailed();
        richDialogTestResult.setFailureReason(t);
      }
      finally
      {
        try
        {
          // Teardown receives the result so it can react to the outcome, and it runs even when
          // setup threw.
          tearDownRichDialogTest(richDialogTest, richDialogTestResult, testSuiteRootContainerOperator);
        }
        catch (Throwable t)
        {
          // A teardown error is recorded only if the test itself passed, so the first failure
          // reason is the one reported.
          if (!richDialogTestResult.isFailed())
          {
            richDialogTestResult.setFailed();
            richDialogTestResult.setFailureReason(t);
          }
        }
      }

      fRichDialogTestSuiteResult.addRichDialogTestResult(richDialogTest, richDialogTestResult);
    }

    // Runs once after every test has finished, before any failure is raised.
    testSuiteRootContainerOperator.getJemmyComponentOperator().setVisible(false);

    if (fRichDialogTestSuiteResult.containsFailedTests())
    {
      try
      {
        fail(formatFailures(richDialogTests, fRichDialogTestSuiteResult));
      }
      catch (AssertionFailedError e)
      {
        // The empty stack trace keeps this suite's own frames out of the report; the message
        // already holds each failed test's trace.
        e.setStackTrace(new StackTraceElement[0]);
        throw e;
      }
    }
    else
    {
      System.out.println(formatSuccess(getClass(), richDialogTests));
    }
  }

  /**
   * Returns the rich-dialog test suite result.
   * 
   * @return result
   */
  protected RichDialogTestSuiteResult getRichDialogTestSuiteResult()
  {
    return fRichDialogTestSuiteResult;
  }
  
  /**
   * Returns the rich-dialog test suite test case root component.
   * 
   * @return root component of the rich dialog test suite test case
   */
  protected abstract AWTContainerOperator getTestSuiteRootContainerOperator() throws Exception;

  /**
   * Gathers the rich dialog tests that should be run.
   * 
   * @param testSuiteRootContainerOperator test suite component
   * 
   * @return list of tests to run
   */
  protected abstract List<RichDialogTest> gatherRichDialogTests(AWTContainerOperator testSuiteRootContainerOperator) throws Exception;

  /**
   * Sets up the rich-dialog test.
   * 
   * @param richDialogTest test to set up
   * @param testSuiteRootContainerOperator test suite component
   * 
   * @return container operator of the test's component
   */
  protected abstract AWTContainerOperator setUpRichDialogTest(RichDialogTest richDialogTest,
      AWTContainerOperator testSuiteRootContainerOperator) throws Exception;

  /**
   * Tears down the rich-dialog test.
   * 
   * @param richDialogTest test test to tear down
   * @param richDialogTestResult the test result
   * @param testSuiteRootContainerOperator test suite component
   */
  protected abstract void
      tearDownRichDialogTest(RichDialogTest richDialogTest, RichDialogTestResult richDialogTestResult,
          AWTContainerOperator testSuiteRootContainerOperator) throws Exception;

  /**
   * PrintStream encodes with the default charset and the bytes are decoded with the same one, so
   * the text round-trips unchanged.
   */
  protected static String formatStackTrace(Throwable t)
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    t.printStackTrace(new PrintStream(out));
    return new String(out.toByteArray(), Charset.defaultCharset());
  }

  private static String formatFailures(List<RichDialogTest> richDialogTests, RichDialogTestSuiteResult richDialogTestSuiteResult)
  {
    StringBuilder result = new StringBuilder();

    List<RichDialogTest> failedTests = richDialogTestSuiteResult.getFailedTests();

    // The total counts every gathered test, including excluded ones. Each failure then gets its
    // own entry, numbered from 1, e.g. "1 : a.b.FooTest : <stack trace>".
    result.append(failedTests.size());
    result.append(" test(s) ");
    result.append(" out of ");
    result.append(richDialogTests.size());
    result.append(" failed:");
    result.append("\n");

    for (int i = 0; i < failedTests.size(); i++)
    {
      RichDialogTest failedRichDialogTest = failedTests.get(i);
      RichDialogTestResult richDialogTestResult = richDialogTestSuiteResult.getRichDialogTestResult(failedRichDialogTest);

      result.append(i + 1);
      result.append(" : ");
      result.append(failedRichDialogTest.getClassName());
      result.append(" : ");
      result.append(formatStackTrace(richDialogTestResult.getFailureReason()));
      result.append("\n");
    }

    return result.toString();
  }

  private static String formatSuccess(Class<?> testSuiteClass, List<RichDialogTest> richDialogTests)
  {
    StringBuilder result = new StringBuilder();

    result.append("Successfully executed ");
    result.append(richDialogTests.size());
    result.append(" test(s) in test suite' ");
    result.append(testSuiteClass.getName());
    result.append("'");

    return result.toString();
  }

  /**
   * Class names of test-cases to be excluded - in optimum the list is empty.
   */
  protected String[] excludedTestCases()
  {
    // Empty by default, so no test class is skipped unless a subclass overrides this.
    return new String[0];
  }
}
