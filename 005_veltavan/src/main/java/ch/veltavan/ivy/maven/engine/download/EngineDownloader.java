package ch.veltavan.ivy.maven.engine.download;

import java.nio.file.Path;

import org.apache.maven.plugin.MojoExecutionException;

/**
 * Both methods may return null by contract, so callers must check before using the path or file
 * name.
 */
public interface EngineDownloader {
  /**
   * Downloads the Axon Ivy engine for the current platform to the download location.
   * 
   * @return The path to the downloaded engine. If no engine is downloaded, null should be returned.
   * @throws MojoExecutionException
   *           if a unrecoverable error occured
   */
  Path downloadEngine() throws MojoExecutionException;
  
  /**
   * Returns the name of the ZIP-file based on the file name of the download URL. 
   * If downloaded source doesn't contain any file name, null can be returned.
   * 
   * @return Filename of the downloaded ZIP-file or null
   * @throws MojoExecutionException if a unrecoverable error occured
   */
  String getZipFileNameFromDownloadLocation() throws MojoExecutionException;

}
