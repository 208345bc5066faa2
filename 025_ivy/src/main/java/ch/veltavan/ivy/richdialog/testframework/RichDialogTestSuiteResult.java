package ch.veltavan.ivy.richdialog.testframework;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The result of the testing a test-suite of {@link RichDialogTest}s.
 * 
 */
public class RichDialogTestSuiteResult
{
  /**
   * RichDialogTest does not override equals or hashCode, so keys compare by identity. Look results
   * up with the same instance that was added.
   */
  private Map<RichDialogTest, RichDialogTestResult> fResultsByTest;
  private List<RichDialogTest> fFailedTests;

  /**
   * Initializes this RichDialogTestSuiteResult.
   */
  public RichDialogTestSuiteResult()
  {
    fResultsByTest = new HashMap<RichDialogTest, RichDialogTestResult>();
    fFailedTests = new ArrayList<RichDialogTest>();
  }

  /**
   * Adds the provided test-result.
   * 
   * @param richDialogTest rich-dialog test that was run
   * @param richDialogTestResult rich-dialog test result
   */
  public void
      addRichDialogTestResult(RichDialogTest richDialogTest, RichDialogTestResult richDialogTestResult)
  {
    fResultsByTest.put(richDialogTest, richDialogTestResult);

    // The failed status is read only when the result is added. Marking the result failed later
    // does not add it to the failed list.
    if (richDialogTestResult.isFailed())
    {
      fFailedTests.add(richDialogTest);
    }
  }

  /**
   * Answers whether or not this test-suite result contains information regarding any failed tests.
   *
   * @return <code>true</code> if any test failed; false otherwise
   */
  public boolean containsFailedTests()
  {
    if (getFailedTests().size() > 0)
    {
      return true;
    }
    
    return false;
  }

  /**
   * Returns an unmodifiable list of all tests that have been executed.
   * 
   * @return list of executed tests
   */
  public List<RichDialogTest> getExecutedTests()
  {
    // A snapshot copy of the keys in HashMap order, which is unspecified. Later additions are not
    // reflected in it.
    return Collections.unmodifiableList(new ArrayList<RichDialogTest>(fResultsByTest.keySet()));
  }

  /**
   * Returns an unmodifiable list of all test that failed.
   * 
   * @return list of failed tests
   */
  public List<RichDialogTest> getFailedTests()
  {
    // A read-only live view in insertion order. It shows failures added after the call.
    return Collections.unmodifiableList(fFailedTests);
  }

  /**
   * Provides the test-result for the specified test.
   * 
   * @param richDialogTest test
   * 
   * @return test-result for test
   */
  public RichDialogTestResult getRichDialogTestResult(RichDialogTest richDialogTest)
  {
    // Returns null for a test that was never added.
    return fResultsByTest.get(richDialogTest);
  }
}
