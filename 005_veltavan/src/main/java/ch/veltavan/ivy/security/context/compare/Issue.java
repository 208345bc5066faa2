package ch.veltavan.ivy.security.context.compare;

/**
 * A difference between a user or role of a source and of a target security context.
 *
 * @param entity whether a user or a role differs
 * @param entityName the name of the user or role
 * @param what which part of the user or role differs
 * @param name the name of the differing part, e.g. of an attribute or property; null if the part
 *        has no name
 * @param source the value in the source context; null if it is missing there
 * @param target the value in the target context; null if it is missing there
 * @param solver makes the target match the source; null if the issue cannot be solved
 */
public record Issue(Entity entity, String entityName, What what, String name, String source, String target, Solver solver)
{
  /**
   * The kinds of compared security members.
   */
  public enum Entity
  {
    USER,
    ROLE
  }

  /**
   * The compared parts of a user or role.
   */
  public enum What
  {
    /** The user or role itself. */
    ENTITY,
    ATTRIBUTE,
    PROPERTY,
    PERMISSION,
    /** A role of a user. */
    ROLE,
    /** A member of a role. */
    MEMBER,
    /** The parent of a role. */
    PARENT,
    ABSENCE,
    SUBSTITUE
  }

  /**
   * @param entity whether a user or a role differs
   * @param entityName the name of the user or role
   * @return a builder for an issue of the user or role
   */
  public static Builder create(Entity entity, String entityName)
  {
    return new Builder(entity, entityName);
  }

  /**
   * Builds an {@link Issue}.
   */
  public static final class Builder
  {
    private final Entity entity;
    private final String entityName;
    private What what;
    private String name;
    private String source;
    private String target;
    private Solver solver;

    private Builder(Entity entity, String entityName)
    {
      this.entity = entity;
      this.entityName = entityName;
    }

    public Builder what(What part)
    {
      this.what = part;
      return this;
    }

    public Builder name(String partName)
    {
      this.name = partName;
      return this;
    }

    /**
     * @param value the value in the source context; its string form is kept
     * @return this
     */
    public Builder source(Object value)
    {
      this.source = value == null ? null : value.toString();
      return this;
    }

    /**
     * @param value the value in the target context; its string form is kept
     * @return this
     */
    public Builder target(Object value)
    {
      this.target = value == null ? null : value.toString();
      return this;
    }

    public Builder solver(Solver issueSolver)
    {
      this.solver = issueSolver;
      return this;
    }

    public Issue toIssue()
    {
      return new Issue(entity, entityName, what, name, source, target, solver);
    }
  }
}
