package ch.veltavan.ivy.migration.input;

import ch.veltavan.api.API;

import java.util.List;

/**
 * A choice that is asked by a {@link ch.veltavan.ivy.migration.MigrationClient} to be solved by the administrator.
 *
 * @param <T>
 */
public class Quest<T>
{
  public final String title;
  public final String more;
  public final List<Option<T>> options;

  public Quest(String title, List<Option<T>> options)
  {
    // more becomes null, so it is optional, while title and options are still checked.
    this(title, null, options);
  }

  public Quest(String title, String more, List<Option<T>> options)
  {
    API.checkParameterNotBlank(title, "title");
    this.title = title;
    this.more = more;
    API.checkParameterNotEmpty(options, "options");
    // The list is stored as given and is not copied.
    this.options = options;
  }

  public static Quest<Boolean> yesOrNo(String title, String more)
  {
    return new Quest<>(title, more, Option.YesOrNo.get());
  }
}
