/*
 * Lists two target kinds, each tied to a fixed display name.
 */
package ch.veltavan.ivy.guiComponents.swt.inoutmapping;

public enum InOutMappingTargetArtifact {

  USER_DIALOG("User Dialog"),
  CALLABLE_SUB_PROCESS("Callable Sub Process");

  private final String artifactName;

  private InOutMappingTargetArtifact(String artifactName) {
    this.artifactName = artifactName;
  }

  /**
   * Package-private, so only code in this package can read the name.
   */
  String getArtifactName() {
    return artifactName;
  }

}
