package ch.veltavan.ivy.vars.datamodel;

import ch.veltavan.ivy.vars.restricted.ProjectKey;
import ch.veltavan.ivy.vars.restricted.ProjectVar;

import java.util.List;
import java.util.Optional;

/**
 * Variables of one project's variables file: read, find, add, remove and update them by their
 * full name.
 */
public interface IVarRepo
{
  public List<ProjectVar> variables();

  public List<ProjectKey> keys();

  public Optional<ProjectVar> find(String fullname);

  public void add(ProjectVar variable);

  public boolean remove(String fullname);

  public void remove(ProjectVar variable);

  public void update(ProjectVar variable);
}
