/*
 * Decorates another script object environment so that scripting File objects are formatted as
 * their plain path; every other formatting call and every file-area or application-name lookup is
 * delegated unchanged to the wrapped environment.
 */
package ch.veltavan.ivy.email.internal;

import ch.veltavan.ivy.scripting.objects.File;
import ch.veltavan.ivy.scripting.objects.util.IIvyScriptObjectEnvironment;

public class MailIvyScriptObjectEnvironment implements IIvyScriptObjectEnvironment {

  private IIvyScriptObjectEnvironment original;

  public MailIvyScriptObjectEnvironment(IIvyScriptObjectEnvironment original) {
    this.original = original;
  }

  @Override
  public String format(String configNameOrPattern, Object obj) {
    // For File values the configNameOrPattern argument is ignored.
    if (obj instanceof File) {
      File file = (File) obj;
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
