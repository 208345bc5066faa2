/*
 * Compares a fixed set of scalar user attributes (name, e-mail, external id and external name,
 * full name, enabled flag, language and formatting language) between the source and target user.
 * It records one attribute issue per differing value. Each issue's UPDATE solver copies the value
 * read from the source at comparison time onto the target user when the solver runs. Setters are
 * typed on the internal User class so that setExternalId, declared there, fits in, and the target
 * is cast when the solver runs.
 */
package ch.veltavan.ivy.security.internal.context.compare.user;

import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.context.compare.Issue;
import ch.veltavan.ivy.security.context.compare.Solver;
import ch.veltavan.ivy.security.internal.user.User;
import ch.veltavan.util.date.Weekday;

import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;

public class UserAttributeComparer {

  private final Context context;

  public UserAttributeComparer(Context context) {
    this.context = context;
  }

  public void compare() {
    compare("Name", ISecurityMember::getName, null);
    compare("EmailAddress", IUser::getEMailAddress, IUser::setEMailAddress);
    compare("ExternalId", IUser::getExternalId, User::setExternalId);
    compare("ExternalName", IUser::getExternalName, IUser::setExternalName);
    compare("FullName", IUser::getFullName, IUser::setFullName);
    compareEnabled();
    compareLocale("Language", IUser::getLanguage, IUser::setLanguage);
    compareLocale("FormattingLanguage", IUser::getFormattingLanguage, IUser::setFormattingLanguage);
  }

  /**
   * Objects.equals treats two nulls as equal, so a value missing on both sides raises no issue
   * while null against a string does; s is captured, so the solver writes the value seen at
   * comparison time, which may be null.
   */
  private void compare(String property, Function<IUser, String> get, BiConsumer<User, String> set) {
    String s = get.apply(context.source());
    String t = get.apply(context.target());

    if (!Objects.equals(s, t)) {
      var solver = new Solver(Solver.Type.UPDATE, () -> {
        // The cast is what allows setters declared on User; IUser method references also fit
        // BiConsumer<User, String> because User is a subtype of IUser.
        set.accept((User)context.target(), s);
      });
      context.issue(Issue.What.ATTRIBUTE)
        .name(property)
        .source(s)
        .target(t)
        .solver(solver);
    }
  }

  private void compareEnabled() {
    var property = "Enabled";
    var s = context.source().isEnabled();
    var t = context.target().isEnabled();
    // Enabled is a boolean applied through enable or disable instead of a setter, hence its own
    // comparison.
    if (s != t) {
      var solver = new Solver(Solver.Type.UPDATE, () -> {
        enableOrDisableUser(context.target(), s);
      });
      context.issue(Issue.What.ATTRIBUTE)
        .name(property)
        .source(s)
        .target(t)
        .solver(solver);
    }

  }
  private void enableOrDisableUser(IUser user, boolean enabled) {
    if (enabled) {
      user.enable();
    } else {
      user.disable();
    }
  }

  /**
   * Same flow as the string comparison, but Locale.equals is used, so e.g. de and de_CH count as
   * different.
   */
  private void compareLocale(String property, Function<IUser, Locale> get, BiConsumer<IUser, Locale> set) {
    Locale s = get.apply(context.source());
    Locale t = get.apply(context.target());

    if (!Objects.equals(s, t)) {
      var solver = new Solver(Solver.Type.UPDATE, () -> {
        set.accept(context.target(), s);
      });
      context.issue(Issue.What.ATTRIBUTE)
        .name(property)
        .source(s)
        .target(t)
        .solver(solver);
    }
  }

  public record MailSetting(
          boolean notificationDisabled,
          boolean isSendOnNewWorkTasks,
          boolean isUseApplicationDefault,
          Set<Weekday> weekdays) {}

}
