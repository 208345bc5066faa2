/*
 * Describes the public ivy Maven repository; get builds a fresh Repository whose snapshot update
 * policy is 'always', so Maven checks for newer snapshots on every build.
 */
package ch.veltavan.ivy.library.maven;

import org.apache.maven.model.Repository;
import org.apache.maven.model.RepositoryPolicy;

/**
 * The Maven repository of the public ivy artifacts.
 */
public interface IvyPublicRepo
{
  public String URL = "https://maven.vendor.example";
  public String ID = "maven.vendor.example";

  static Repository get()
  {
    Repository ivyRepo = new Repository();
    RepositoryPolicy snap = new RepositoryPolicy();
    snap.setUpdatePolicy("always");
    ivyRepo.setSnapshots(snap);
    ivyRepo.setUrl(URL);
    ivyRepo.setId(ID);
    return ivyRepo;
  }  
}
