/*
 * Exposes each jar in the web application library folder as a library entry of an application-kind
 * classpath container. Each jar is paired with a source jar path derived from its location. The
 * entries are rebuilt from the folder listing on every getClasspathEntries call.
 */
package ch.veltavan.ivy.designer.java.container.webapp;

import ch.veltavan.ivy.config.WebServerDirectoryHelper;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.lang3.Strings;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;

public class WebAppClasspathContainer implements IClasspathContainer
{
  static final IPath PATH = new Path("WEBAPP_CONTAINER");

  @Override
  public IClasspathEntry[] getClasspathEntries()
  {
    var cpEntries = new ArrayList<IClasspathEntry>();

    // orElseThrow fails when no library folder is known; the filter keeps only names ending in
    // .jar, compared case-sensitively.
    File[] jarFiles = WebServerDirectoryHelper.getIvyAppLibDir().orElseThrow().listFiles((f, n) -> Strings.CS.endsWith(n, ".jar"));
    for(var jar : jarFiles)
    {
      var libPath = new Path(jar.getAbsolutePath());
      var srcPath = getSourcePathFor(libPath);
      IClasspathEntry entry = JavaCore.newLibraryEntry(libPath, srcPath, null);
      cpEntries.add(entry);
    }

    return cpEntries.toArray(size -> new IClasspathEntry[size]);
  }

  /**
   * Tries to locate the corresponding sources for the library
   * referenced with the libPath.
   */
  private IPath getSourcePathFor(Path libPath)
  {
    // Example: /x/webapps/ivy/WEB-INF/lib/a.jar drops two segments to /x/webapps/ivy/WEB-INF, then
    // gains lib-src and a-sources.jar, giving /x/webapps/ivy/WEB-INF/lib-src/a-sources.jar.
    IPath srcPath = libPath.removeLastSegments(2);
    srcPath = srcPath.append("lib-src");
    String srcFileName = libPath.lastSegment();
    srcFileName = Strings.CS.replace(srcFileName, ".jar", "-sources.jar");
    return srcPath.append(srcFileName);
  }

  @Override
  public String getDescription()
  {
    return "Web Application Libraries";
  }

  @Override
  public int getKind()
  {
    return K_APPLICATION;
  }

  @Override
  public IPath getPath()
  {
    return PATH;
  }

}
