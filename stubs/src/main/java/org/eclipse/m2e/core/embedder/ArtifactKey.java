// Stand-in for the Eclipse Maven integration (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.m2e.core.embedder;

import org.apache.maven.artifact.Artifact;

/** The coordinates of an artifact. */
public record ArtifactKey(String groupId, String artifactId, String version, String classifier)
{
  public ArtifactKey(Artifact artifact)
  {
    this(artifact.getGroupId(), artifact.getArtifactId(), artifact.getBaseVersion(), artifact.getClassifier());
  }
}
