/*
 * Runs the 120001 project conversion in two steps: first drops any preference key containing
 * DEFAULT_DATA_CLASS, then makes sure the project declares a source encoding for Eclipse and
 * pom.xml.
 */
package ch.veltavan.ivy.project.conversion.v120001;

import ch.veltavan.ivy.project.conversion.ProjectConversion;
import ch.veltavan.ivy.project.conversion.ProjectConversionContext;

public class MainConversion implements ProjectConversion {

  @Override
  public String name() {
    return "Remove DefautDataClass and set preferred Encoding if missing";
  }

  public int version() {
    return 120001;
  }

  @Override
  public void convert(ProjectConversionContext ctx) {
      RemoveDefaultDataClassSettingsConversion.run(ctx, ".settings");
      SetProjectEncodingConversion.run(ctx);
  }

}
