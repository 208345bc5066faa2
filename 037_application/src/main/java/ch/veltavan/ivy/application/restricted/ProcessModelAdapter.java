/*
 * Provides a do-nothing IProcessModel: each getter returns null, except getId, which returns 0.
 * activate, deactivate and lock are empty. Because the class is public and not final, a subclass
 * can override only the members it needs.
 */
package ch.veltavan.ivy.application.restricted;

import ch.veltavan.ivy.application.ActivityOperationState;
import ch.veltavan.ivy.application.ActivityState;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.IProcessModelVersion;

import java.nio.file.Path;
import java.util.List;

public class ProcessModelAdapter implements IProcessModel {

  @Override
  public ActivityState getActivityState() {
    return null;
  }

  @Override
  public ActivityOperationState getActivityOperationState() {
    return null;
  }

  @Override
  public void activate() {

  }

  @Override
  public void deactivate() {

  }

  @Override
  public void lock() {

  }

  @Override
  public String getName() {
    return null;
  }

  @Override
  public long getId() {
    return 0;
  }

  @Override
  public List<IProcessModelVersion> getProcessModelVersions() {
    // Returns null, not an empty list, so callers iterating the result must check for null.
    return null;
  }

  @Override
  public IProcessModelVersion findProcessModelVersion(int versionNumber) {
    return null;
  }

  @Override
  public IProcessModelVersion findProcessModelVersionByIdentifier(long versionId) {
    return null;
  }

  @Override
  public IProcessModelVersion getReleasedProcessModelVersion() {
    return null;
  }

  @Override
  public String getFileDirectory() {
    return null;
  }

  @Override
  public IApplication getApplication() {
    return null;
  }

  @Override
  public ActivityState getInheritedActivityState() {
    return null;
  }

  @Override
  public List<String> isDeletableInternal() {
    // This also returns null rather than an empty list of reasons.
    return null;
  }

  @Override
  public IProcessModelVersion createProcessModelVersion(String name, Path baseDir, int version){ return null;}
}
