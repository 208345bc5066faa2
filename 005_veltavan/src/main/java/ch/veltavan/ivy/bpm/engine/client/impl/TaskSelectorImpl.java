/*
 * Finds the first task in a fixed task list that meets a condition, returning an empty Optional
 * when none does. Matching works on the task name, through the inner string selector, or on the
 * task's responsibles, by user name, role name, user object or role object. The deprecated
 * activator methods pass straight on to their responsible counterparts. Null arguments are refused
 * before any search runs.
 */
package ch.veltavan.ivy.bpm.engine.client.impl;

import ch.veltavan.api.API;
import ch.veltavan.ivy.bpm.engine.client.TaskSelector;
import ch.veltavan.ivy.bpm.engine.client.element.StringSelector;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.workflow.ITask;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;

import org.apache.commons.lang3.Strings;

public final class TaskSelectorImpl implements TaskSelector {
   /**
    * Kept as given, not copied; every search walks it in list order.
    */
   private final List<ITask> nextTasks;

   /**
    * Inner class, so each matcher reaches the outer task list through searchTask. CS methods
    * compare case-sensitively and CI methods case-insensitively. For example, contains("Rev")
    * matches a task named "Review", while containsIgnoringCase("rev") also matches it.
    */
   private class TaskStringSelector implements StringSelector<Optional<ITask>>
   {
      @Override
      public Optional<ITask> isEqualTo(String value)
      {
        API.checkParameterNotNull(value, "value");
        // Objects.equals lets a task with a null name be compared without error; it simply does
        // not match.
        return searchTask(task -> Objects.equals(task.getName(), value));
      }

      @Override
      public Optional<ITask> isEqualToIgnoringCase(String value)
      {
        API.checkParameterNotNull(value, "value");
        // With a single search value, equalsAny behaves as a case-insensitive equality check, so
        // "review" matches a task named "Review".
        return searchTask(task -> Strings.CI.equalsAny(task.getName(), value));
      }

      @Override
      public Optional<ITask> contains(String part)
      {
        API.checkParameterNotNull(part, "part");
        return searchTask(task -> Strings.CS.contains(task.getName(), part));
      }

      @Override
      public Optional<ITask> containsIgnoringCase(String part)
      {
        API.checkParameterNotNull(part, "part");
        return searchTask(task -> Strings.CI.contains(task.getName(), part));
      }

      @Override
      public Optional<ITask> endsWith(String suffix)
      {
        API.checkParameterNotNull(suffix, "suffix");
        return searchTask(task -> Strings.CS.endsWith(task.getName(), suffix));
      }

      @Override
      public Optional<ITask> endsWithIgnoringCase(String suffix)
      {
        API.checkParameterNotNull(suffix, "suffix");
        return searchTask(task -> Strings.CI.endsWith(task.getName(), suffix));
      }

      @Override
      public Optional<ITask> startsWith(String prefix)
      {
        API.checkParameterNotNull(prefix, "prefix");
        return searchTask(task -> Strings.CS.startsWith(task.getName(), prefix));
      }

      @Override
      public Optional<ITask> startsWithIgnoringCase(String prefix)
      {
        API.checkParameterNotNull(prefix, "prefix");
        return searchTask(task -> Strings.CI.startsWith(task.getName(), prefix));
      }
    }
    
   public TaskSelectorImpl(List<ITask> nextTasks) {
      this.nextTasks = nextTasks;
   }

   @Override
   public Optional<ITask> name(String name)
   {
     API.checkParameterNotNull(name, "name");
     // Shortcut for an exact, case-sensitive match on the task name.
     return name().isEqualTo(name);
   }

   @Override
   public StringSelector<Optional<ITask>> name()
   {
     return new TaskStringSelector();
   }

   @Override
   @Deprecated(since = "13.1.0", forRemoval = true)
   public Optional<ITask> activatorUser(String userName)
   {
     return responsibleUser(userName);
   }

   @Override
   public Optional<ITask> responsibleUser(String userName)
   {
     API.checkParameterNotNull(userName, "user");
     // User responsibles are matched by member name with a leading "#". For example, userName
     // "jane" matches a responsible whose member name is "#jane".
     return searchTask(task -> task.responsibles()
                                   .all()
                                   .stream()
                                   .anyMatch(r -> ("#" + userName).equals(r.get().getMemberName())));
   }

   @Override
   @Deprecated(since = "13.1.0", forRemoval = true)
   public Optional<ITask> activatorRole(String roleName)
   {
     return responsibleRole(roleName);
   }

   @Override
   public Optional<ITask> responsibleRole(String roleName)
   {
     API.checkParameterNotNull(roleName, "role");
     // Role responsibles are matched by member name as given, without a "#" prefix.
     return searchTask(task -> task.responsibles()
                                   .all()
                                   .stream()
                                   .anyMatch(r -> r.get().getMemberName().equals(roleName)));
   }

   @Override
   @Deprecated(since = "13.1.0", forRemoval = true)
   public Optional<ITask> activator(IUser user)
   {
     return responsible(user);
   }

   @Override
   public Optional<ITask> responsible(IUser user)
   {
     API.checkParameterNotNull(user, "user");
     // Matches when any responsible of a task refers to a member equal to the given user.
     return searchTask(task -> task.responsibles()
                                   .all()
                                   .stream()
                                   .anyMatch(r -> user.equals(r.get())));
   }

   @Override
   @Deprecated(since = "13.1.0", forRemoval = true)
   public Optional<ITask> activator(IRole role)
   {
     return responsible(role);
   }

   @Override
   public Optional<ITask> responsible(IRole role)
   {
     API.checkParameterNotNull(role, "role");
     return searchTask(task -> task.responsibles()
                                   .all()
                                   .stream()
                                   .anyMatch(r -> role.equals(r.get())));
   }

   @Override
   public Optional<ITask> system()
   {
      // Looks for a responsible user named SYSTEM, so the member name must be exactly "#SYSTEM".
      return responsibleUser("SYSTEM");
   }

   private Optional<ITask> searchTask(Predicate<? super ITask> filter) {
      // findFirst returns the earliest match in list order, so when several tasks match, the one
      // listed first wins.
      return nextTasks.stream().filter(filter).findFirst();
   }
}
