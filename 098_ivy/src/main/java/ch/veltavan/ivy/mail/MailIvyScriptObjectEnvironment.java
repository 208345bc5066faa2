/*
 * Wraps another script object environment and passes every call on to it. The only exception is
 * format, which renders script File objects as their path.
 */
package ch.veltavan.ivy.mail;

import ch.veltavan.ivy.scripting.objects.File;
import ch.veltavan.ivy.scripting.objects.util.IIvyScriptObjectEnvironment;

public class MailIvyScriptObjectEnvironment implements IIvyScriptObjectEnvironment {

  private IIvyScriptObjectEnvironment original;

  public MailIvyScriptObjectEnvironment(IIvyScriptObjectEnvironment original) {
    this.original = original;
  }

  @Override
  public String format(String configNameOrPattern, Object obj) {
    // Any File matches here whatever configNameOrPattern is, so the pattern has no effect for
    // files.
    if (obj instanceof File) {
      var file = (File) obj;
      return file.getPath();
    }
    return original.format(configNameOrPattern, obj);
  }

  @Override
  public java.io.File getFileArea() {
    return original.getFileArea();
  }

  @Override
  public java.io.File getTempFileArea() {
    return original.getTempFileArea();
  }

  @Override
  public String getApplicationName() {
    return original.getApplicationName();
  }

}
