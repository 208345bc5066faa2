/*
 * Describes Maven central; get builds a fresh Repository with snapshots disabled, so only releases
 * resolve from it, with the release policy left at its default.
 */
package ch.veltavan.ivy.library.maven;

import org.apache.maven.model.Repository;
import org.apache.maven.model.RepositoryPolicy;

/**
 * The Maven central repository
 */
public interface MavenCentralRepo
{
  public String URL = "https://repo.maven.apache.org/maven2";
  public String ID = "central";

  static Repository get()
  {
    Repository repo = new Repository();
    RepositoryPolicy snap = new RepositoryPolicy();
    snap.setEnabled(false);
    repo.setSnapshots(snap);
    repo.setUrl(URL);
    repo.setId(ID);
    return repo;
  }  
}
