/*
 * Wraps another script object environment and changes only how scripting File objects are
 * formatted, returning their path. The other methods here delegate to the wrapped environment.
 */
package ch.veltavan.ivy.mail.bpm.impl;

import ch.veltavan.ivy.scripting.objects.File;
import ch.veltavan.ivy.scripting.objects.util.IIvyScriptObjectEnvironment;

public class MailIvyScriptObjectEnvironment implements IIvyScriptObjectEnvironment {

  private final IIvyScriptObjectEnvironment original;

  public MailIvyScriptObjectEnvironment(IIvyScriptObjectEnvironment original) {
    super();
    this.original = original;
  }

  @Override
  public String format(String configNameOrPattern, Object obj) {
    // A file referenced in a mail macro therefore expands to its path text rather than the wrapped
    // environment's format.
    if (obj instanceof File) {
      return ((File)obj).getPath();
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
