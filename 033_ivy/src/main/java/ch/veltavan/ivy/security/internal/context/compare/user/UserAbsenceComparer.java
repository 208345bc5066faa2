/*
 * Finds absences that exist on only one of the two users and records an issue for each, with a
 * solver that creates or deletes the matching absence on the target user. Both users' absences are
 * captured once at construction as start and stop strings formatted to whole seconds, so
 * descriptions and sub-second parts play no role in the comparison. Solvers run later against the
 * live target user and match absences back to it through the same formatting.
 */
package ch.veltavan.ivy.security.internal.context.compare.user;

import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.IUserAbsence;
import ch.veltavan.ivy.security.context.compare.Issue;
import ch.veltavan.ivy.security.context.compare.Solver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.stream.Stream;

public class UserAbsenceComparer {

  private final Context context;
  private final List<Absence> source;
  private final List<Absence> target;

  /**
   * Record equality decides a match: two absences are equal when their formatted start and stop
   * strings are equal, e.g. starts at 08:00:00.400 and 08:00:00.900 both become 08:00:00.
   */
  private record Absence(String from, String to) {
    public Absence(IUserAbsence absence) {
      this(toString(absence.getStartTimestamp()), toString(absence.getStopTimestamp()));
    }

    private static String toString(Date from) {
      return formatter().format(from);
    }
  }

  public UserAbsenceComparer(Context context) {
    this.context = context;
    this.source = absences(context.source());
    this.target = absences(context.target());
  }

  private static List<Absence> absences(IUser user) {
    return user.getAbsences().stream().map(Absence::new).toList();
  }

  public void compare() {
    // Each distinct absence from either side is checked once; an absence present on both sides
    // produces no issue.
    Stream.concat(source.stream(), target.stream())
    .distinct()
    .forEach(this::toIssue);
  }

  private void toIssue(Absence absence) {
    if (!source.contains(absence) && target.contains(absence)) { // only target
      var solver = new Solver(Solver.Type.DELETE, () -> {
        deleteAbsence(absence);
      });
      context.issue(Issue.What.ABSENCE)
        .target(absence)
        .solver(solver);

    } else if (source.contains(absence) && !target.contains(absence)) { // only source
      var solver = new Solver(Solver.Type.CREATE, () -> {
        createAbsence(absence);
      });
      context.issue(Issue.What.ABSENCE)
          .source(absence)
          .solver(solver);
    }
  }

  private void deleteAbsence(Absence absence) {
    // orElseThrow fails the solver with NoSuchElementException if no target absence with these
    // start and stop strings exists any more.
    IUserAbsence userAbsence = context.target().getAbsences().stream()
            .filter(a -> isSame(absence, a))
            .findAny()
            .orElseThrow();
    context.target().deleteAbsence(userAbsence);
  }

  private boolean isSame(Absence absence, IUserAbsence a) {
    SimpleDateFormat formatter = formatter();
    if (formatter.format(a.getStartTimestamp()).equals(absence.from()) &&
        formatter.format(a.getStopTimestamp()).equals(absence.to)) {
      return true;
    }
    return false;
  }

  private IUserAbsence createAbsence(Absence absence) {
    try {
      // Parsing the stored strings gives whole-second dates, and the description is left empty
      // because the snapshot does not keep it.
      Date from = formatter().parse(absence.from());
      Date to = formatter().parse(absence.to);
      return context.target().createAbsence(from, to, "");
    } catch (ParseException ex) {
      throw new RuntimeException(ex);
    }
  }

  /**
   * A fresh formatter per call keeps SimpleDateFormat's mutable parsing state from being shared
   * between calls.
   */
  private static SimpleDateFormat formatter() {
    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
  }

}
