package ch.veltavan.util.jdk;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;

/**
 * JDK-Util
 */
public class JDKUtil
{
  private static Integer currentJvmPid;

  /**
   * Finds the PID of the current running JVM.
   * <p>
   * The PID is read from the part before the '@' of {@link java.lang.management.RuntimeMXBean#getName()}
   * and cached afterwards.
   * @return current JVM PID
   */
  public static Integer findCurrentJvmPid()
  {
    if (currentJvmPid == null)
    {
      var name = ManagementFactory.getRuntimeMXBean().getName();
      currentJvmPid = Integer.parseInt(StringUtils.substringBefore(name, "@"));
    }
    return currentJvmPid;
  }

  /**
   * Runs an executable from the bin directory.
   * @param binary name of the binary
   * @param startParameters optional start parameters
   * @return the process for this binary
   *
   * @throws IOException binary file could not be found.
   */
  public static Process runJdkBinary(String binary, String ...startParameters) throws IOException
  {
    var commands = new ArrayList<String>();
    File jdkBinPath = getJdkBinPath();
    commands.add(jdkBinPath + File.separator + binary);
    commands.addAll(Arrays.asList(startParameters));

    var processBuilder = new ProcessBuilder(commands);
    processBuilder.directory(jdkBinPath);
    return processBuilder.start();
  }

  private static File getJdkBinPath() throws IllegalStateException
  {
    // Try java.home first
    var jre = new File(System.getProperties().getProperty("java.home"));
    var binDir = new File(jre, "bin");
    if (isJDKBinDir(binDir))
    {
      return binDir;
    }

    // Try parent to java.home
    binDir = new File(jre.getParentFile(), "bin");
    if (isJDKBinDir(binDir))
    {
      return binDir;
    }

    // Try $JAVA_HOME/bin
    var javaHome = System.getenv("JAVA_HOME");
    if (javaHome != null)
    {
      var javaHomeDir = new File(javaHome);
      binDir = new File(javaHomeDir, "bin");
      if (isJDKBinDir(binDir))
      {
        return binDir;
      }
    }

    // Fail
    throw new IllegalStateException("Could not find JDK Bin Directory. Please run with JDK instead of JRE");
  }

  private static boolean isJDKBinDir(File binDir)
  {
    if (SystemUtils.IS_OS_WINDOWS)
    {
      return new File(binDir, "javac.exe").exists();
    }
    return new File(binDir, "javac").exists();
  }

}
