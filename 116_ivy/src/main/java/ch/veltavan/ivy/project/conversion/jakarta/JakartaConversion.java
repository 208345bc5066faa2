/*
 * Base for Jakarta conversions: a subclass supplies a version, a label and Java refactorings, and
 * convert applies those refactorings to the project's data classes, then its Java files, then its
 * processes. The constructor builds the process refactorings once from the same Java refactorings
 * plus an empty extra map, so all three steps share one rule set.
 */
package ch.veltavan.ivy.project.conversion.jakarta;

import ch.veltavan.ivy.java.conversion.JavaFiles;
import ch.veltavan.ivy.java.conversion.JavaRefactorings;
import ch.veltavan.ivy.process.config.conversion.ProcessFiles;
import ch.veltavan.ivy.process.config.conversion.ProcessRefactorings;
import ch.veltavan.ivy.project.conversion.ProjectConversion;
import ch.veltavan.ivy.project.conversion.ProjectConversionContext;
import ch.veltavan.ivy.scripting.dataclass.conversion.DataClassFiles;

import java.util.Map;

public abstract class JakartaConversion implements ProjectConversion
{
  private final int version;
  private final String name;
  private final JavaRefactorings javaRefactorings;
  private final ProcessRefactorings processRefactorings;

  protected JakartaConversion(int version, String name, JavaRefactorings refactorings)
  {
    this.version = version;
    // The label is prefixed, so a subclass passing "9" reports "Jakarta 9".
    this.name = "Jakarta " + name;
    this.javaRefactorings = refactorings;
    this.processRefactorings = new ProcessRefactorings(javaRefactorings, Map.of());
  }

  @Override
  public String name()
  {
    return this.name;
  }

  public int version()
  {
    return this.version;
  }

  @Override
  public void convert(ProjectConversionContext context)
  {
    try
    {
      convertDataClasses(context);
      convertJavaFiles(context);
      convertProcesses(context);
    }
    catch (Exception ex)
    {
      // convert declares no checked exceptions, so checked failures from any step are wrapped in
      // an unchecked one, and a failing step skips the steps after it.
      throw new RuntimeException(ex);
    }
  }

  private void convertDataClasses(ProjectConversionContext context) throws Exception
  {
    new DataClassFiles(context, this.javaRefactorings).convert();
  }

  private void convertProcesses(ProjectConversionContext context) throws Exception
  {
    new ProcessFiles(context, this.processRefactorings).convert();
  }

  private void convertJavaFiles(ProjectConversionContext context) throws Exception
  {
    new JavaFiles(context, this.javaRefactorings).convert();
  }
}
