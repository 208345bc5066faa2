/*
 * Writes the installed signed licence in its ASCII-only saved form, or a notice when none is
 * installed. An IOException while saving is rethrown unchecked. When this runs from
 * ErrorReport.createErrorReport, that loop catches and logs it.
 */
package ch.veltavan.ivy.error.restricted;

import ch.veltavan.licence.SignedLicence;
import ch.veltavan.licence.SystemLicence;
import ch.veltavan.util.IvyRuntimeException;

import java.io.IOException;
import java.io.PrintWriter;

public class LicenceDumper extends AbstractDumper
{

  protected LicenceDumper()
  {
    super("Licence");
  }

  @Override
  public void dump(PrintWriter pw)
  {
    String licenceString = SystemLicence.signedLicence()
      .map(LicenceDumper::toLicenceString)
      .orElse("No licence installed!");
    // No newline is printed here. ErrorReport prints one after each dumper.
    pw.print(licenceString);
  }

  private static String toLicenceString(SignedLicence licence)
  {
    try
    {
      return licence.save().toAsciiOnlyString();
    }
    catch (IOException ex)
    {
      throw new IvyRuntimeException(ex);
    }
  }
}
