/*
 * Prints the installed signed licence, saved and rendered as ASCII-only text, into the dump under
 * section "License", or a fixed notice when none is installed.
 */
package ch.veltavan.licence.error.dumper.impl;

import ch.veltavan.ivy.error.dumper.Dumper;
import ch.veltavan.ivy.error.dumper.DumperContext;
import ch.veltavan.licence.SignedLicence;
import ch.veltavan.licence.SystemLicence;
import ch.veltavan.util.IvyRuntimeException;

import java.io.IOException;

public class LicenceDumper implements Dumper
{
  @Override
  public String name()
  {
    return "License";
  }

  @Override
  public void dump(DumperContext ctx)
  {
    var content = SystemLicence.signedLicence()
      .map(LicenceDumper::toLicenceString)
      .orElse("No licence installed!");
    ctx.print(content);
  }

  private static String toLicenceString(SignedLicence licence)
  {
    try
    {
      return licence.save().toAsciiOnlyString();
    }
    catch (IOException ex)
    {
      // dump declares no checked exceptions, so a failure while saving is rethrown wrapped.
      throw new IvyRuntimeException(ex);
    }
  }
}
