/*
 * Data model of one roles YAML resource, keeping every role in a single flat list in which the
 * tree shows only through each role's parent id. load and write convert between a stream and that
 * list through RoleIO. RoleImpl wrappers created by findRole, createNewRole and getRootRole read
 * and change the same list and report edits back through roleChanged. The root role "Everybody" is
 * not stored; it is rebuilt on each call and treats roles without a parent as its children.
 */
package ch.veltavan.ivy.role.internal;

import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractSavableResourceDataModel;
import ch.veltavan.ivy.role.IRole;
import ch.veltavan.ivy.role.IRoleConfiguration;
import ch.veltavan.ivy.role.io.RoleIO;
import ch.veltavan.ivy.role.model.ProjectRoles;
import ch.veltavan.ivy.role.model.Role;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RoleConfiguration extends AbstractSavableResourceDataModel implements IRoleConfiguration
{

  /**
   * Identifier of the synthetic root; RoleImpl compares against it to pick out top-level roles.
   */
  public static final String ROOT_ROLE_NAME = "Everybody";

  /**
   * The only store of role data; wrappers hold references to its Role objects, so edits through
   * them change this list directly.
   */
  private final ProjectRoles state = new ProjectRoles();

  public RoleConfiguration(IDataModelStorage storage, RoleConfigurationManager manager)
  {
    super(storage, manager);
  }

  @Override
  public void load(InputStream in) throws IOException, ResourceDataModelException
  {
    try (var bos = new ByteArrayOutputStream())
    {
      in.transferTo(bos);
      // The whole stream is buffered and decoded as UTF-8 before parsing.
      String yaml = new String(bos.toByteArray(), StandardCharsets.UTF_8);
      List<Role> roles = RoleIO.read(yaml);
      // Parsing happens before the clear, so a read that throws leaves the previous roles in
      // place.
      state.roles().clear();
      state.roles().addAll(roles);
    }
  }

  @Override
  public void write(OutputStream out) throws IOException, ResourceDataModelException
  {
    var yaml = RoleIO.write(state.roles());
    try (var bis = new ByteArrayInputStream(yaml.getBytes()))
    {
      bis.transferTo(out);
    }
  }

  @Override
  public List<Role> getRoles()
  {
    return state.roles();
  }

  @Override
  public void setRoles(List<Role> roles)
  {
    // Copying first keeps the input intact even when it is the same list as state.roles(), which
    // the clear would otherwise empty.
    List<Role> copy = new ArrayList<>(roles);
    state.roles().clear();
    state.roles().addAll(copy);
    this.setChanged(roles);
  }

  @Override
  public IRole getRootRole()
  {
    // A new wrapper around a throwaway Role on each call; its sub-roles come from the parent ids
    // in the list.
    return new RoleImpl(new Role(ROOT_ROLE_NAME), this)
    {
      @Override
      public void addSubRole(IRole role)
      {
        // Appends the role's data as it is, without setting a parent or marking the model changed;
        // with a null or blank parent the role then shows up as top-level.
        RoleConfiguration.this.state.roles().add(((RoleImpl) role).getData());
      }
    };
  }

  @Override
  public IRole findRole(String identifier)
  {
    // Returns a new wrapper around the first role with an equal id, or null; two calls give
    // distinct wrappers that are equal by identifier.
    return state.roles().stream()
            .filter(r -> Objects.equals(r.id(), identifier))
            .findFirst()
            .map(r -> new RoleImpl(r, this))
            .orElse(null);
  }

  @Override
  public boolean checkRoleExists(String identifier)
  {
    if (findRole(identifier) != null)
    {
      return true;
    }
    return false;
  }

  @Override
  public IRole createNewRole(String identifier)
  {
    // The id is trimmed; the role joins the list only once it is added as a sub-role.
    return new RoleImpl(new Role(identifier.trim()), this);
  }

  /**
   * Called by RoleImpl after each edit so the model is marked changed.
   */
  void roleChanged(RoleImpl role)
  {
    this.setChanged(role);
  }

  @Override
  public String toString()
  {
    return Objects.toIdentityString(this) + " s=" + getStorage();
  }
}
