/*
 * Names of configuration keys for user synchronization, which AllUsersSynchronizer joins into the
 * path "UserSynch.OnSchedule.ImportUsers" in its trace message.
 */
package ch.veltavan.ivy.security.internal.system.synch;

public interface UserSynchKey
{

  static final String USER_SYNCH = "UserSynch";
  static final String ON_LOGIN = "OnLogin";
  static final String ON_SCHEDULE = "OnSchedule";
  
  interface OnSchedule
  {    
    static final String ENABLED = "Enabled";
    static final String CRON = "Cron";
    static final String IMPORT_USERS = "ImportUsers";
  }

}
