package ch.veltavan.ivy.maven.engine.deploy.dir;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.logging.Log;

/**
 * Defines the interface for the deployment of an Axon Ivy engine.
 */
public interface IvyDeployer {
  /**
   * Deploys an axon ivy to the targetDirectory.
   * 
   * @param targetDirectory,
   *          the directory to which axon ivy should be deployed. If this directory not exists, it
   *          should be created.
   * @throws MojoExecutionException
   *           if a unrecoverable error occured during deployment
   */
  void deploy(String targetDirectory, Log log) throws MojoExecutionException;
}
