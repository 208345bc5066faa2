/*
 * Defines the engine's fixed catalogue of permission objects as fields of this interface, plus the
 * two accessors, a name and a numeric id, that every permission type has to supply. Each field is
 * implicitly public, static and final and is built by passing a single integer literal to
 * WellKnownPermission, so those literals are the only data in the file. None of the fields is a
 * compile-time constant, so the first read of any one of them initializes the interface, which
 * builds every listed object once, from top to bottom, and shares those instances with all
 * callers. Declarations are grouped by topic, not by number, so a new constant's literal has to be
 * checked against the whole list.
 */
package ch.veltavan.ivy.security;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.security.internal.permission.WellKnownPermission;

/**
 * <p>
 * Defined permissions are given to the subjects and to the engine entities.
 * This defines if subjects can access the engine entities.
 * </p>
 */
@PublicAPI
public interface IPermission
{
  ////////////////////////////////////////////////////////////////
  /////////////////// well known permissions /////////////////////
  ////////////////////////////////////////////////////////////////

  @Deprecated(since="6.0", forRemoval=true)
  IPermission ADMINISTRATE_WORKFLOW = new WellKnownPermission(0);

  @Deprecated(since="6.0", forRemoval=true)
  IPermission VIEW_OWN_CREATED_CASE_WORKFLOW_HISTORY = new WellKnownPermission(1);

  /**
   * Each value comes from new, so the field is not a constant variable and the compiler does not
   * copy its value into callers. Every reader fetches it from the interface at run time, so
   * changing a literal here reaches existing callers without recompiling them.
   */
  @Deprecated(since="6.0", forRemoval=true)
  IPermission VIEW_OWN_WORK_TASK_WORKFLOW_HISTORY = new WellKnownPermission(2);

  /**
   * Initializing a class that implements this interface does not initialize the interface, because
   * it declares no default methods. These objects come into being only on the first read of one of
   * the fields. Code that runs while they are being built must not read fields of this interface,
   * because those declared further down are still null at that point.
   */
  @Deprecated(since="6.0", forRemoval=true)
  IPermission VIEW_PROCESS_DATA = new WellKnownPermission(3);

  @Deprecated(since="6.0", forRemoval=true)
  IPermission VIEW_TASKS_OF_CASE = new WellKnownPermission(4);

  @Deprecated(since="6.0", forRemoval=true)
  IPermission DELEGATE_TASKS = new WellKnownPermission(5);

  /**
   * The substitute and absence entries come as view/edit pairs on consecutive literals, 6 and 7,
   * then 8 and 9. They are separate objects from the later USER_READ_SUBSTITUTES (142) and
   * USER_READ_ABSENCES (136), which are built from different literals.
   */
  @Deprecated(since="6.0", forRemoval=true)
  IPermission VIEW_USER_SUBSTITUTES = new WellKnownPermission(6);

  @Deprecated(since="6.0", forRemoval=true)
  IPermission EDIT_USER_SUBSTITUTES = new WellKnownPermission(7);

  @Deprecated(since="6.0", forRemoval=true)
  IPermission VIEW_USER_ABSENCES = new WellKnownPermission(8);

  @Deprecated(since="6.0", forRemoval=true)
  IPermission EDIT_USER_ABSENCES = new WellKnownPermission(9);

  /**
   * VIEW_PAGE_ARCHIVE takes 10, the last literal of the low block. The next constant starts at
   * 100, so no constant in this interface takes 11 through 99. When picking a number for a new
   * constant, look at the full list, not just the neighbour above.
   */
  @Deprecated(since="6.0", forRemoval=true)
  IPermission VIEW_PAGE_ARCHIVE = new WellKnownPermission(10);

  /**
   * From here to 147 the user constants mostly come in twins: the plain form on an even literal
   * and its _OWN_ form on the next odd one. For example, USER_SET_PASSWORD is 100 and
   * USER_SET_OWN_PASSWORD is 101, and the run ends with USER_READ_EXTERNAL_SECURITY_NAME 146 and
   * its own twin 147. The role entries at 128 and 129 break the pattern, so the parity of a
   * literal is no test for the _OWN_ form.
   */
  @PublicAPI
  IPermission USER_SET_PASSWORD = new WellKnownPermission(100);
  /**
   * Each _OWN_ constant is a separate object with its own literal, not a flag on its plain twin.
   * Nothing in this interface links the two members of a twin.
   */
  @PublicAPI
  IPermission USER_SET_OWN_PASSWORD = new WellKnownPermission(101);
  /**
   * Full name access takes four literals, 102 to 105, in the order set, set own, read, read own.
   * The same set-before-read order repeats for e-mail address (108 to 111), e-mail language (112
   * to 115) and e-mail notification (116 to 119).
   */
  @PublicAPI
  IPermission USER_SET_FULL_NAME = new WellKnownPermission(102);
  @PublicAPI
  IPermission USER_SET_OWN_FULL_NAME = new WellKnownPermission(103);
  @PublicAPI
  IPermission USER_READ_FULL_NAME = new WellKnownPermission(104);
  @PublicAPI
  IPermission USER_READ_OWN_FULL_NAME = new WellKnownPermission(105);
  /**
   * USER_READ_NAME 106 and its own twin 107 have no matching set constant anywhere in this
   * interface, unlike the full name and e-mail groups around them.
   */
  @PublicAPI
  IPermission USER_READ_NAME = new WellKnownPermission(106);
  @PublicAPI
  IPermission USER_READ_OWN_NAME = new WellKnownPermission(107);
  @PublicAPI
  IPermission USER_SET_E_MAIL_ADDRESS = new WellKnownPermission(108);
  @PublicAPI
  IPermission USER_SET_OWN_E_MAIL_ADDRESS = new WellKnownPermission(109);
  @PublicAPI
  IPermission USER_READ_E_MAIL_ADDRESS = new WellKnownPermission(110);
  @PublicAPI
  IPermission USER_READ_OWN_E_MAIL_ADDRESS = new WellKnownPermission(111);
  @PublicAPI
  IPermission USER_SET_E_MAIL_LANGUAGE = new WellKnownPermission(112);
  @PublicAPI
  IPermission USER_SET_OWN_E_MAIL_LANGUAGE = new WellKnownPermission(113);
  @PublicAPI
  IPermission USER_READ_E_MAIL_LANGUAGE = new WellKnownPermission(114);
  @PublicAPI
  IPermission USER_READ_OWN_E_MAIL_LANGUAGE = new WellKnownPermission(115);
  @PublicAPI
  IPermission USER_SET_E_MAIL_NOTIFICATION = new WellKnownPermission(116);
  @PublicAPI
  IPermission USER_SET_OWN_E_MAIL_NOTIFICATION = new WellKnownPermission(117);
  @PublicAPI
  IPermission USER_READ_E_MAIL_NOTIFICATION = new WellKnownPermission(118);
  @PublicAPI
  IPermission USER_READ_OWN_E_MAIL_NOTIFICATION = new WellKnownPermission(119);
  /**
   * The property group spans 120 to 127 and has four actions: set, read, remove and read property
   * names, each paired with an own form. 124 and 125 are the only remove actions in the user block
   * that have an own twin.
   */
  @PublicAPI
  IPermission USER_SET_PROPERTY = new WellKnownPermission(120);
  @PublicAPI
  IPermission USER_SET_OWN_PROPERTY = new WellKnownPermission(121);
  @PublicAPI
  IPermission USER_READ_PROPERTY = new WellKnownPermission(122);
  @PublicAPI
  IPermission USER_READ_OWN_PROPERTY = new WellKnownPermission(123);
  @PublicAPI
  IPermission USER_REMOVE_PROPERTY = new WellKnownPermission(124);
  @PublicAPI
  IPermission USER_REMOVE_OWN_PROPERTY = new WellKnownPermission(125);
  @PublicAPI
  IPermission USER_READ_PROPERTY_NAMES = new WellKnownPermission(126);
  @PublicAPI
  IPermission USER_READ_OWN_PROPERTY_NAMES = new WellKnownPermission(127);
  /**
   * Role membership takes 128 to 131. Adding (128) and removing (129) a role have no own form,
   * while reading roles has one (130 and 131). From 132 onward the even plain, odd own pairing
   * picks up again.
   */
  @PublicAPI
  IPermission USER_ADD_ROLE = new WellKnownPermission(128);
  @PublicAPI
  IPermission USER_REMOVE_ROLE = new WellKnownPermission(129);
  @PublicAPI
  IPermission USER_READ_ROLES = new WellKnownPermission(130);
  @PublicAPI
  IPermission USER_READ_OWN_ROLES = new WellKnownPermission(131);
  /**
   * Absence entries run create, create own, delete, delete own, read, read own on 132 to 137.
   * Substitutes repeat that exact shape on 138 to 143. Then 144 and 145 add reading substitutions,
   * which are distinct constants from reading substitutes.
   */
  @PublicAPI
  IPermission USER_CREATE_ABSENCE = new WellKnownPermission(132);
  @PublicAPI
  IPermission USER_CREATE_OWN_ABSENCE = new WellKnownPermission(133);
  @PublicAPI
  IPermission USER_DELETE_ABSENCE = new WellKnownPermission(134);
  @PublicAPI
  IPermission USER_DELETE_OWN_ABSENCE = new WellKnownPermission(135);
  @PublicAPI
  IPermission USER_READ_ABSENCES = new WellKnownPermission(136);
  @PublicAPI
  IPermission USER_READ_OWN_ABSENCES = new WellKnownPermission(137);
  @PublicAPI
  IPermission USER_CREATE_SUBSTITUTE = new WellKnownPermission(138);
  @PublicAPI
  IPermission USER_CREATE_OWN_SUBSTITUTE = new WellKnownPermission(139);
  @PublicAPI
  IPermission USER_DELETE_SUBSTITUTE = new WellKnownPermission(140);
  @PublicAPI
  IPermission USER_DELETE_OWN_SUBSTITUTE = new WellKnownPermission(141);
  @PublicAPI
  IPermission USER_READ_SUBSTITUTES = new WellKnownPermission(142);
  @PublicAPI
  IPermission USER_READ_OWN_SUBSTITUTES = new WellKnownPermission(143);
  @PublicAPI
  IPermission USER_READ_SUBSTITUTIONS = new WellKnownPermission(144);
  @PublicAPI
  IPermission USER_READ_OWN_SUBSTITUTIONS = new WellKnownPermission(145);
  /**
   * 146 and 147 close the user twins. Role entries start at 148 and have no _OWN_ forms at all.
   */
  @PublicAPI
  IPermission USER_READ_EXTERNAL_SECURITY_NAME = new WellKnownPermission(146);
  @PublicAPI
  IPermission USER_READ_OWN_EXTERNAL_SECURITY_NAME = new WellKnownPermission(147);
  @PublicAPI
  IPermission ROLE_READ_NAME = new WellKnownPermission(148);
  /**
   * Display description takes three literals in the order read 149, read template 150, set 151.
   * Display name repeats this read, read-template, set order at 159 to 161.
   */
  @PublicAPI
  IPermission ROLE_READ_DISPLAY_DESCRIPTION = new WellKnownPermission(149);
  @PublicAPI
  IPermission ROLE_READ_DISPLAY_DESCRIPTION_TEMPLATE = new WellKnownPermission(150);
  @PublicAPI
  IPermission ROLE_SET_DISPLAY_DESCRIPTION = new WellKnownPermission(151);
  @PublicAPI
  IPermission ROLE_TREE_NAVIGATION = new WellKnownPermission(152);
  @PublicAPI
  IPermission ROLE_CREATE = new WellKnownPermission(153);
  @PublicAPI
  IPermission ROLE_DELETE = new WellKnownPermission(154);
  @PublicAPI
  IPermission ROLE_SET_EXTERNAL_SECURITY_NAME = new WellKnownPermission(155);
  @PublicAPI
  IPermission ROLE_READ_EXTERNAL_SECURITY_NAME = new WellKnownPermission(156);
  /**
   * ROLE_READ_USERS 157 reads membership from the role side. The user-side counterparts are
   * USER_READ_ROLES 130 and its own form 131. Roles can both set (155) and read (156) the external
   * security name, while users only have the two reads 146 and 147.
   */
  @PublicAPI
  IPermission ROLE_READ_USERS = new WellKnownPermission(157);
  @PublicAPI
  IPermission ROLE_MOVE = new WellKnownPermission(158);
  @PublicAPI
  IPermission ROLE_READ_DISPLAY_NAME = new WellKnownPermission(159);
  @PublicAPI
  IPermission ROLE_READ_DISPLAY_NAME_TEMPLATE = new WellKnownPermission(160);
  @PublicAPI
  IPermission ROLE_SET_DISPLAY_NAME = new WellKnownPermission(161);
  /**
   * ROLE_READ_ALL 162 ends the contiguous role numbers. The two role property constants that
   * follow use 581 and 582, far above, and the user constants after them resume at 163.
   */
  @PublicAPI
  IPermission ROLE_READ_ALL = new WellKnownPermission(162);
  @PublicAPI
  IPermission ROLE_PROPERTY_READ = new WellKnownPermission(581);
  @PublicAPI
  IPermission ROLE_PROPERTY_WRITE = new WellKnownPermission(582);
  /**
   * USER_CREATE 163, USER_DELETE 164 and USER_READ_ALL 165 continue the count from ROLE_READ_ALL.
   * The user-level create, delete and list numbers therefore sit right after the role block, not
   * inside the 100 to 147 run.
   */
  @PublicAPI
  IPermission USER_CREATE = new WellKnownPermission(163);
  @PublicAPI
  IPermission USER_DELETE = new WellKnownPermission(164);
  @PublicAPI
  IPermission USER_READ_ALL = new WellKnownPermission(165);

  /**
   * Session read-all, destroy and create use 166, 167 and 168. The other session entries (172, and
   * the run from 183) sit on separate number runs, because the security entries 169 to 171 and the
   * descriptor entries 173 to 182 come between them.
   */
  @PublicAPI
  IPermission SESSION_READ_ALL = new WellKnownPermission(166);
  @PublicAPI
  IPermission SESSION_DESTROY = new WellKnownPermission(167);
  @PublicAPI
  IPermission SESSION_CREATE = new WellKnownPermission(168);

  @PublicAPI
  IPermission SECURITY_READ_EXTERNAL_SECURITY_SYSTEM_PROVIDER = new WellKnownPermission(169);
  @PublicAPI
  IPermission SECURITY_READ_CONFIGURATION = new WellKnownPermission(170);
  @PublicAPI
  IPermission SECURITY_TRIGGER_SYNCHRONIZATION = new WellKnownPermission(171);

  /**
   * SESSION_WRITE_HTTP_SESSION_IDENTIFIER 172 is kept, while its read counterpart
   * SESSION_READ_HTTP_SESSION_IDENTIFIER at 198 carries the removal flag.
   */
  @PublicAPI
  IPermission SESSION_WRITE_HTTP_SESSION_IDENTIFIER = new WellKnownPermission(172);


  /**
   * Security descriptor entries occupy 173 to 182. Each of the four changes to an access entry is
   * its own constant: grant 177, ungrant 178, deny 179, undeny 180, so undoing a grant and setting
   * a deny are different permissions. Reads split into whole lists (173 all permissions, 182 all
   * permission access) and single items (176 access control, 181 permission access).
   */
  @PublicAPI
  IPermission SECURITY_DESCRIPTOR_READ_ALL_PERMISSIONS = new WellKnownPermission(173);
  @PublicAPI
  IPermission SECURITY_DESCRIPTOR_READ_OWNER = new WellKnownPermission(174);
  @PublicAPI
  IPermission SECURITY_DESCRIPTOR_READ_SECURITY_DESCRIPTOR_TYPE = new WellKnownPermission(175);
  @PublicAPI
  IPermission SECURITY_DESCRIPTOR_READ_ACCESS_CONTROL = new WellKnownPermission(176);
  @PublicAPI
  IPermission SECURITY_DESCRIPTOR_GRANT_PERMISSION = new WellKnownPermission(177);
  @PublicAPI
  IPermission SECURITY_DESCRIPTOR_UNGRANT_PERMISSION = new WellKnownPermission(178);
  @PublicAPI
  IPermission SECURITY_DESCRIPTOR_DENY_PERMISSION = new WellKnownPermission(179);
  @PublicAPI
  IPermission SECURITY_DESCRIPTOR_UNDENY_PERMISSION = new WellKnownPermission(180);
  @PublicAPI
  IPermission SECURITY_DESCRIPTOR_READ_PERMISSION_ACCESS = new WellKnownPermission(181);
  @PublicAPI
  IPermission SECURITY_DESCRIPTOR_READ_ALL_PERMISSION_ACCESS = new WellKnownPermission(182);

  @Deprecated(since="8.0.31", forRemoval=true)
  @PublicAPI
  IPermission SESSION_READ_SESSION_USER_UNKNOWN = new WellKnownPermission(183);
  @Deprecated(since="8.0.31", forRemoval=true)
  @PublicAPI
  IPermission SESSION_READ_SESSION_USER = new WellKnownPermission(184);
  /**
   * The session attribute entries reverse the user-block order: the own form comes first on the
   * even literal and the general form follows. For example, SESSION_WRITE_OWN_ATTRIBUTE is 186 and
   * SESSION_WRITE_ATTRIBUTE is 187, and the same holds for read (188/189), delete (190/191) and
   * attribute names (192/193).
   */
  @PublicAPI
  IPermission SESSION_ASSIGN_ROLE = new WellKnownPermission(185);
  @PublicAPI
  IPermission SESSION_WRITE_OWN_ATTRIBUTE = new WellKnownPermission(186);
  @PublicAPI
  IPermission SESSION_WRITE_ATTRIBUTE = new WellKnownPermission(187);
  @PublicAPI
  IPermission SESSION_READ_OWN_ATTRIBUTE = new WellKnownPermission(188);
  @PublicAPI
  IPermission SESSION_READ_ATTRIBUTE = new WellKnownPermission(189);
  @PublicAPI
  IPermission SESSION_DELETE_OWN_ATTRIBUTE = new WellKnownPermission(190);
  @PublicAPI
  IPermission SESSION_DELETE_ATTRIBUTE = new WellKnownPermission(191);
  @PublicAPI
  IPermission SESSION_READ_OWN_ATTRIBUTE_NAMES = new WellKnownPermission(192);
  @PublicAPI
  IPermission SESSION_READ_ATTRIBUTE_NAMES = new WellKnownPermission(193);
  @PublicAPI
  IPermission SESSION_LOGOUT_SESSION_USER = new WellKnownPermission(194);
  @PublicAPI
  IPermission SESSION_READ_ABSENT = new WellKnownPermission(195);
  @PublicAPI
  IPermission SESSION_READ_ACTIVE_SUBSTITUTIONS = new WellKnownPermission(196);
  @PublicAPI
  IPermission SESSION_READ_IS_MEMBER_THROUGH_ACTIVE_SUBSTITUTION = new WellKnownPermission(197);
  /**
   * 198 is flagged for removal while its neighbours 197 and 199 are not, so flagged literals in
   * this file do not form closed ranges. A scan for flagged constants has to check each
   * annotation, not number bands.
   */
  @Deprecated(since="8.0.31", forRemoval=true)
  @PublicAPI
  IPermission SESSION_READ_HTTP_SESSION_IDENTIFIER = new WellKnownPermission(198);
  @PublicAPI
  IPermission SESSION_READ_ALL_MY_SESSIONS = new WellKnownPermission(199);
  @PublicAPI
  IPermission SESSION_CAN_ACT_AS_USER = new WellKnownPermission(200);
  @PublicAPI
  IPermission SESSION_HAS_ROLE = new WellKnownPermission(201);
  /**
   * Application entries start at 202 with create and delete, which are kept. The reads right after
   * them (204 and 205) carry the removal flag, while the later application writes at 223 and 230
   * to 234 are kept.
   */
  @PublicAPI
  IPermission APPLICATION_CREATE = new WellKnownPermission(202);
  @PublicAPI
  IPermission APPLICATION_DELETE = new WellKnownPermission(203);
  @Deprecated(since="9.1", forRemoval=true)
  @PublicAPI
  IPermission APPLICATION_READ = new WellKnownPermission(204);
  @Deprecated(since="9.1", forRemoval=true)
  @PublicAPI
  IPermission APPLICATION_READ_ALL = new WellKnownPermission(205);
  /**
   * System properties take 206 (read all) and 207 (read), then 213 and 214 further down for
   * reading and writing a value. The language and process model version entries sit in the gap
   * between them.
   */
  @PublicAPI
  IPermission SYSTEM_PROPERTY_READ_ALL = new WellKnownPermission(206);
  @PublicAPI
  IPermission SYSTEM_PROPERTY_READ = new WellKnownPermission(207);
  /**
   * LANGUAGE_CREATE 208 is kept, while both language reads, 209 and 210, are flagged.
   */
  @PublicAPI
  IPermission LANGUAGE_CREATE = new WellKnownPermission(208);
  @Deprecated(since="9.1", forRemoval=true)
  @PublicAPI
  IPermission LANGUAGE_READ = new WellKnownPermission(209);
  @Deprecated(since="9.1", forRemoval=true)
  @PublicAPI
  IPermission LANGUAGE_READ_ALL = new WellKnownPermission(210);
  @Deprecated(since="9.1", forRemoval=true)
  @PublicAPI
  IPermission PROCESS_MODEL_VERSION_READ = new WellKnownPermission(211);
  @Deprecated(since="9.1", forRemoval=true)
  @PublicAPI
  IPermission PROCESS_MODEL_VERSION_READ_ALL = new WellKnownPermission(212);
  @PublicAPI
  IPermission SYSTEM_PROPERTY_READ_VALUE = new WellKnownPermission(213);
  @PublicAPI
  IPermission SYSTEM_PROPERTY_WRITE_VALUE = new WellKnownPermission(214);
  /**
   * PROCESS_MODEL_DELETE 215 and PROCESS_MODEL_CREATE 217 are split by the flagged
   * PROCESS_MODEL_READ 216. Create, read and delete therefore follow no fixed literal order across
   * entities; compare APPLICATION_CREATE 202, APPLICATION_DELETE 203 and APPLICATION_READ 204.
   */
  @PublicAPI
  IPermission PROCESS_MODEL_DELETE = new WellKnownPermission(215);
  @Deprecated(since="9.1", forRemoval=true)
  @PublicAPI
  IPermission PROCESS_MODEL_READ = new WellKnownPermission(216);
  @PublicAPI
  IPermission PROCESS_MODEL_CREATE = new WellKnownPermission(217);
  @Deprecated(since="9.1", forRemoval=true)
  @PublicAPI
  IPermission APPLICATION_READ_ACTIVITY_OPERATION_STATE = new WellKnownPermission(218);
  @Deprecated(since="9.1", forRemoval=true)
  @PublicAPI
  IPermission APPLICATION_READ_ACTIVITY_STATE = new WellKnownPermission(219);
  @Deprecated(since="9.1", forRemoval=true)
  @PublicAPI
  IPermission APPLICATION_READ_ATTRIBUTE = new WellKnownPermission(220);
  @Deprecated(since="9.1", forRemoval=true)
  @PublicAPI
  IPermission APPLICATION_READ_ATTRIBUTE_NAMES = new WellKnownPermission(221);
  /**
   * Application attribute access is split by flag state: reading an attribute (220) and its names
   * (221) is flagged for removal, while deleting (222) and writing (223) are kept.
   */
  @PublicAPI
  IPermission APPLICATION_DELETE_ATTRIBUTE = new WellKnownPermission(222);
  @PublicAPI
  IPermission APPLICATION_WRITE_ATTRIBUTE = new WellKnownPermission(223);
  @Deprecated(since="9.1", forRemoval=true)
  @PublicAPI
  IPermission APPLICATION_READ_DESCRIPTION = new WellKnownPermission(224);
  @Deprecated(since="9.1", forRemoval=true)
  @PublicAPI
  IPermission APPLICATION_READ_SECURITY_SYSTEM_NAME = new WellKnownPermission(225);
  @Deprecated(since="9.1", forRemoval=true)
  @PublicAPI
  IPermission APPLICATION_READ_FILE_AREA_DIRECTORY = new WellKnownPermission(226);
    @Deprecated(since="9.1", forRemoval=true)
  @PublicAPI
  IPermission LIBRARY_READ_ALL = new WellKnownPermission(227);
  @Deprecated(since="9.1", forRemoval=true)
  @PublicAPI
  IPermission APPLICATION_READ_NAME = new WellKnownPermission(228);
  @Deprecated(since="9.1", forRemoval=true)
  @PublicAPI
  IPermission APPLICATION_READ_OWNER_NAME = new WellKnownPermission(229);
  /**
   * Application writes 230 to 234 each cover one field. The reads of description, file area
   * directory and owner name (224, 226, 229) are flagged. No constant here reads the download
   * password or the owner password.
   */
  @PublicAPI
  IPermission APPLICATION_WRITE_DESCRIPTION = new WellKnownPermission(230);
  @PublicAPI
  IPermission APPLICATION_WRITE_DOWNLOAD_PASSWORD = new WellKnownPermission(231);
  @PublicAPI
  IPermission APPLICATION_WRITE_FILE_AREA_DIRECTORY = new WellKnownPermission(232);
  @PublicAPI
  IPermission APPLICATION_WRITE_OWNER_NAME = new WellKnownPermission(233);
  @PublicAPI
  IPermission APPLICATION_WRITE_OWNER_PASSWORD = new WellKnownPermission(234);
  /**
   * External database configuration entries form two runs, 235 to 237 and 241 to 248, split by the
   * application activate, deactivate and lock entries at 238 to 240. All eleven carry the removal
   * flag with the same since value.
   */
  @Deprecated(since="9.3", forRemoval=true)
  @PublicAPI
  IPermission EXTERNAL_DATABASE_CONFIGURATION_READ = new WellKnownPermission(235);
  @Deprecated(since="9.3", forRemoval=true)
  @PublicAPI
  IPermission EXTERNAL_DATABASE_CONFIGURATION_DELETE = new WellKnownPermission(236);
  @Deprecated(since="9.3", forRemoval=true)
  @PublicAPI
  IPermission EXTERNAL_DATABASE_CONFIGURATION_CREATE = new WellKnownPermission(237);
  /**
   * Activate, deactivate and lock form a triple that repeats on consecutive literals for three
   * entities: application 238 to 240, process model 260 to 262 and process model version 281 to
   * 283. None of the nine is flagged.
   */
  @PublicAPI
  IPermission APPLICATION_ACTIVATE = new WellKnownPermission(238);
  @PublicAPI
  IPermission APPLICATION_DEACTIVATE = new WellKnownPermission(239);
  @PublicAPI
  IPermission APPLICATION_LOCK = new WellKnownPermission(240);
  @Deprecated(since="9.3", forRemoval=true)
  @PublicAPI
  IPermission EXTERNAL_DATABASE_CONFIGURATION_READ_ACCESS_FLAGS = new WellKnownPermission(241);
  @Deprecated(since="9.3", forRemoval=true)
  @PublicAPI
  IPermission EXTERNAL_DATABASE_CONFIGURATION_WRITE_ACCESS_FLAGS = new WellKnownPermission(242);
  @Deprecated(since="9.3", forRemoval=true)
  @PublicAPI
  IPermission EXTERNAL_DATABASE_CONFIGURATION_READ_DATABASE_CONNECTION_CONFIGURATION = new WellKnownPermission(243);
  @Deprecated(since="9.3", forRemoval=true)
  @PublicAPI
  IPermission EXTERNAL_DATABASE_CONFIGURATION_WRITE_DATABASE_CONNECTION_CONFIGURATION = new WellKnownPermission(244);
  @Deprecated(since="9.3", forRemoval=true)
  @PublicAPI
  IPermission EXTERNAL_DATABASE_CONFIGURATION_READ_MAX_CONNECTIONS = new WellKnownPermission(245);
  @Deprecated(since="9.3", forRemoval=true)
  @PublicAPI
  IPermission EXTERNAL_DATABASE_CONFIGURATION_WRITE_MAX_CONNECTIONS = new WellKnownPermission(246);
  @Deprecated(since="9.3", forRemoval=true)
  @PublicAPI
  IPermission EXTERNAL_DATABASE_CONFIGURATION_READ_USER_FRIENDLY_NAME = new WellKnownPermission(247);
  @Deprecated(since="9.3", forRemoval=true)
  @PublicAPI
  IPermission EXTERNAL_DATABASE_CONFIGURATION_WRITE_USER_FRIENDLY_NAME = new WellKnownPermission(248);
  /**
   * The process model reads of name, description, project directory and file directory (249, 250,
   * 252, 253) are flagged. Within 249 to 253, only PROCESS_MODEL_WRITE_DESCRIPTION 251 is kept.
   */
  @Deprecated(since="9.1", forRemoval=true)
  @PublicAPI
  IPermission PROCESS_MODEL_READ_NAME = new WellKnownPermission(249);
  @Deprecated(since="9.1", forRemoval=true)
  @PublicAPI
  IPermission PROCESS_MODEL_READ_DESCRIPTION = new WellKnownPermission(250);
  @PublicAPI
  IPermission PROCESS_MODEL_WRITE_DESCRIPTION = new WellKnownPermission(251);
  @Deprecated(since="9.1", forRemoval=true)
  @PublicAPI
  IPermission PROCESS_MODEL_READ_PROJECT_DIRECTORY = new WellKnownPermission(252);
  @Deprecated(since="9.1", forRemoval=true)
  @PublicAPI
  IPermission PROCESS_MODEL_READ_FILE_DIRECTORY = new WellKnownPermission(253);
  /**
   * PROCESS_MODEL_VERSION_CREATE takes 254 and the next constant takes 257; no constant in this
   * interface takes 255 or 256. Adding one to the largest literal in view is not a safe way to
   * pick a new number; search the list instead.
   */
  @PublicAPI
  IPermission PROCESS_MODEL_VERSION_CREATE = new WellKnownPermission(254);
  @Deprecated(since="9.1", forRemoval=true)
  @PublicAPI
  IPermission PROCESS_MODEL_READ_ACTIVITY_STATE = new WellKnownPermission(257);
  @Deprecated(since="9.1", forRemoval=true)
  @PublicAPI
  IPermission PROCESS_MODEL_READ_INHERITED_ACTIVITY_STATE = new WellKnownPermission(258);
  @Deprecated(since="9.1", forRemoval=true)
  @PublicAPI
  IPermission PROCESS_MODEL_READ_ACTIVITY_OPERATION_STATE = new WellKnownPermission(259);
  @PublicAPI
  IPermission PROCESS_MODEL_ACTIVATE = new WellKnownPermission(260);
  @PublicAPI
  IPermission PROCESS_MODEL_DEACTIVATE = new WellKnownPermission(261);
  @PublicAPI
  IPermission PROCESS_MODEL_LOCK = new WellKnownPermission(262);
  /**
   * Process model version reads run from 263 to 277 without a break, and all carry the removal
   * flag. They cover the version's name, version name, description, number, activity and release
   * states, element count, change details and timestamps.
   */
  @Deprecated(since="9.1", forRemoval=true)
  @PublicAPI
  IPermission PROCESS_MODEL_VERSION_READ_NAME = new WellKnownPermission(263);
  @Deprecated(since="9.1", forRemoval=true)
  @PublicAPI
  IPermission PROCESS_MODEL_VERSION_READ_VERSION_NAME = new WellKnownPermission(264);
  @Deprecated(since="9.1", forRemoval=true)
  @PublicAPI
  IPermission PROCESS_MODEL_VERSION_READ_DESCRIPTION = new WellKnownPermission(265);
  @Deprecated(since="9.1", forRemoval=true)
  @PublicAPI
  IPermission PROCESS_MODEL_VERSION_READ_VERSION_NUMBER = new WellKnownPermission(266);
  @Deprecated(since="9.1", forRemoval=true)
  @PublicAPI
  IPermission PROCESS_MODEL_VERSION_READ_ACTIVITY_STATE = new WellKnownPermission(267);
  @Deprecated(since="9.1", forRemoval=true)
  @PublicAPI
  IPermission PROCESS_MODEL_VERSION_READ_INHERITED_ACTIVITY_STATE = new WellKnownPermission(268);
  @Deprecated(since="9.1", forRemoval=true)
  @PublicAPI
  IPermission PROCESS_MODEL_VERSION_READ_ACTIVITY_OPERATION_STATE = new WellKnownPermission(269);
  @Deprecated(since="9.1", forRemoval=true)
  @PublicAPI
  IPermission PROCESS_MODEL_VERSION_READ_RELEASE_STATE = new WellKnownPermission(270);
  @Deprecated(since="9.1", forRemoval=true)
  @PublicAPI
  IPermission PROCESS_MODEL_VERSION_READ_NUMBER_OF_ELEMENTS = new WellKnownPermission(271);
  @Deprecated(since="9.1", forRemoval=true)
  @PublicAPI
  IPermission PROCESS_MODEL_VERSION_READ_LAST_CHANGE_DATE = new WellKnownPermission(272);
  @Deprecated(since="9.1", forRemoval=true)
  @PublicAPI
  IPermission PROCESS_MODEL_VERSION_READ_LAST_CHANGE_BY = new WellKnownPermission(273);
  @Deprecated(since="9.1", forRemoval=true)
  @PublicAPI
  IPermission PROCESS_MODEL_VERSION_READ_LAST_CHANGE_FROM_HOST = new WellKnownPermission(274);
  @Deprecated(since="9.1", forRemoval=true)
  @PublicAPI
  IPermission PROCESS_MODEL_VERSION_READ_RELEASE_TIMESTAMP = new WellKnownPermission(275);
  @Deprecated(since="9.1", forRemoval=true)
  @PublicAPI
  IPermission PROCESS_MODEL_VERSION_READ_SCHEDULED_RELEASE_TIMESTAMP = new WellKnownPermission(276);
  @Deprecated(since="9.1", forRemoval=true)
  @PublicAPI
  IPermission PROCESS_MODEL_VERSION_READ_PROJECT_DIRECTORY = new WellKnownPermission(277);
  /**
   * PROJECT_READ 278 and PROJECT_READ_NAME 279 are the only constants here named for a project,
   * and both are flagged.
   */
  @Deprecated(since="9.1", forRemoval=true)
  @PublicAPI
  IPermission PROJECT_READ = new WellKnownPermission(278);
  @Deprecated(since="9.1", forRemoval=true)
  @PublicAPI
  IPermission PROJECT_READ_NAME = new WellKnownPermission(279);
  /**
   * Version writes 280 to 285 (update, activate, deactivate, lock, release, delete) are all kept.
   * Together with PROCESS_MODEL_VERSION_CREATE 254, every kept version constant is an action; no
   * kept constant reads a version.
   */
  @PublicAPI
  IPermission PROCESS_MODEL_VERSION_WRITE_UPDATE = new WellKnownPermission(280);
  @PublicAPI
  IPermission PROCESS_MODEL_VERSION_ACTIVATE = new WellKnownPermission(281);
  @PublicAPI
  IPermission PROCESS_MODEL_VERSION_DEACTIVATE = new WellKnownPermission(282);
  @PublicAPI
  IPermission PROCESS_MODEL_VERSION_LOCK = new WellKnownPermission(283);
  @PublicAPI
  IPermission PROCESS_MODEL_VERSION_RELEASE = new WellKnownPermission(284);
  @PublicAPI
  IPermission PROCESS_MODEL_VERSION_DELETE = new WellKnownPermission(285);
    @Deprecated(since="9.1", forRemoval=true)
  @PublicAPI
  IPermission PROCESS_MODEL_VERSION_READ_ALL_RUNNING_CASES_FINISHED = new WellKnownPermission(286);
  /**
   * Library entries 287 to 299 pair a flagged read with a kept write for each field on consecutive
   * literals: id 290/291, name 292/293, provider 294/295, version 296/297 and description 298/299.
   * Create 287 and delete 288 are kept.
   */
  @PublicAPI
  IPermission LIBRARY_CREATE = new WellKnownPermission(287);
  @PublicAPI
  IPermission LIBRARY_DELETE = new WellKnownPermission(288);
  @Deprecated(since="9.1", forRemoval=true)
  @PublicAPI
  IPermission LIBRARY_READ = new WellKnownPermission(289);
  @Deprecated(since="9.1", forRemoval=true)
  @PublicAPI
  IPermission LIBRARY_READ_ID = new WellKnownPermission(290);
  @PublicAPI
  IPermission LIBRARY_WRITE_ID = new WellKnownPermission(291);
  @Deprecated(since="9.1", forRemoval=true)
  @PublicAPI
  IPermission LIBRARY_READ_NAME = new WellKnownPermission(292);
  @PublicAPI
  IPermission LIBRARY_WRITE_NAME = new WellKnownPermission(293);
  @Deprecated(since="9.1", forRemoval=true)
  @PublicAPI
  IPermission LIBRARY_READ_PROVIDER = new WellKnownPermission(294);
  @PublicAPI
  IPermission LIBRARY_WRITE_PROVIDER = new WellKnownPermission(295);
  @Deprecated(since="9.1", forRemoval=true)
  @PublicAPI
  IPermission LIBRARY_READ_VERSION = new WellKnownPermission(296);
  @PublicAPI
  IPermission LIBRARY_WRITE_VERSION = new WellKnownPermission(297);
  @Deprecated(since="9.1", forRemoval=true)
  @PublicAPI
  IPermission LIBRARY_READ_DESCRIPTION = new WellKnownPermission(298);
  @PublicAPI
  IPermission LIBRARY_WRITE_DESCRIPTION = new WellKnownPermission(299);
  //////////////////////////////////
  // Library specification
  //////////////////////////////////
  @PublicAPI
  IPermission LIBRARY_SPECIFICATION_CREATE = new WellKnownPermission(300);
  /**
   * Library specifications open with create 300 and delete 301, then run flagged reads up to 312.
   * That run includes the dependent, required, circular and resolved lookups at 304 to 309, whose
   * names start with LIBRARY_ even though they sit among the specification entries.
   */
  @PublicAPI
  IPermission LIBRARY_SPECIFICATION_DELETE = new WellKnownPermission(301);
  @Deprecated(since="9.1", forRemoval=true)
  @PublicAPI
  IPermission LIBRARY_SPECIFICATION_READ = new WellKnownPermission(302);
  @Deprecated(since="9.1", forRemoval=true)
  @PublicAPI
  IPermission LIBRARY_SPECIFICATION_READ_ALL = new WellKnownPermission(303);
  @Deprecated(since="9.1", forRemoval=true)
  @PublicAPI
  IPermission LIBRARY_READ_DEPENDENT = new WellKnownPermission(304);
  @Deprecated(since="9.1", forRemoval=true)
  @PublicAPI
  IPermission LIBRARY_READ_ALL_DEPENDENT = new WellKnownPermission(305);
  @Deprecated(since="9.1", forRemoval=true)
  @PublicAPI
  IPermission LIBRARY_READ_REQUIRED = new WellKnownPermission(306);
  @Deprecated(since="9.1", forRemoval=true)
  @PublicAPI
  IPermission LIBRARY_READ_ALL_REQUIRED = new WellKnownPermission(307);
  @Deprecated(since="9.1", forRemoval=true)
  @PublicAPI
  IPermission LIBRARY_READ_CIRCULAR_DEPENDENT = new WellKnownPermission(308);
  @Deprecated(since="9.1", forRemoval=true)
  @PublicAPI
  IPermission LIBRARY_READ_RESOLVED = new WellKnownPermission(309);
  @Deprecated(since="9.1", forRemoval=true)
  @PublicAPI
  IPermission LIBRARY_SPECIFICATION_READ_ID = new WellKnownPermission(310);
  @PublicAPI
  IPermission LIBRARY_SPECIFICATION_WRITE_ID = new WellKnownPermission(311);
  @Deprecated(since="9.1", forRemoval=true)
  @PublicAPI
  IPermission LIBRARY_SPECIFICATION_READ_RESOLVED = new WellKnownPermission(312);
  /**
   * LIBRARY_SPECIFICATION_WRITE_RESOLVED takes 583, well past its neighbours 312 and 313. Like the
   * role property entries, it is placed by topic, so file order does not track literal order.
   */
  @PublicAPI
  IPermission LIBRARY_SPECIFICATION_WRITE_RESOLVED = new WellKnownPermission(583);
  /**
   * Version specifications take 313 to 315 (read, create, delete), then jump to 320 for the
   * flagged resolved-library read. No constant here takes 316 to 319.
   */
  @PublicAPI
  IPermission LIBRARY_VERSION_SPECIFICATION_READ = new WellKnownPermission(313);
  @PublicAPI
  IPermission LIBRARY_VERSION_SPECIFICATION_CREATE = new WellKnownPermission(314);
  @PublicAPI
  IPermission LIBRARY_VERSION_SPECIFICATION_DELETE = new WellKnownPermission(315);
  @Deprecated(since="9.1", forRemoval=true)
  @PublicAPI
  IPermission LIBRARY_SPECIFICATION_READ_RESOLVED_LIBRARY_RESOLVED = new WellKnownPermission(320);
  /**
   * Version and inclusive come as read/write pairs, 321/322 and 323/324, all kept. The layout
   * mirrors the library field pairs, but without a flagged read.
   */
  @PublicAPI
  IPermission LIBRARY_VERSION_SPECIFICATION_READ_VERSION = new WellKnownPermission(321);
  @PublicAPI
  IPermission LIBRARY_VERSION_SPECIFICATION_WRITE_VERSION = new WellKnownPermission(322);
  @PublicAPI
  IPermission LIBRARY_VERSION_SPECIFICATION_READ_INCLUSIVE = new WellKnownPermission(323);
  @PublicAPI
  IPermission LIBRARY_VERSION_SPECIFICATION_WRITE_INCLUSIVE = new WellKnownPermission(324);
  @Deprecated(since="9.1", forRemoval=true)
  @PublicAPI
  IPermission PROCESS_MODEL_READ_ALL = new WellKnownPermission(325);
  @Deprecated(since="9.1", forRemoval=true)
  @PublicAPI
  IPermission APPLICATION_READ_FILE_DIRECTORY = new WellKnownPermission(326);

  /**
   * Workflow entities start at 327 with TASK_READ, followed by case delete, read all and read at
   * 328 to 330. Category, task list and workflow event read-all entries follow, up to 334.
   */
  @PublicAPI
  IPermission TASK_READ = new WellKnownPermission(327);
  @PublicAPI
  IPermission CASE_DELETE = new WellKnownPermission(328);
  @PublicAPI
  IPermission CASE_READ_ALL = new WellKnownPermission(329);
  @PublicAPI
  IPermission CASE_READ = new WellKnownPermission(330);

  @PublicAPI
  IPermission CASE_CATEGORY_READ_ALL = new WellKnownPermission(331);

  @PublicAPI
  IPermission TASK_READ_ALL = new WellKnownPermission(332);

  @PublicAPI
  IPermission TASK_CATEGORY_READ_ALL = new WellKnownPermission(333);

  @PublicAPI
  IPermission WORKFLOW_EVENT_READ_ALL = new WellKnownPermission(334);

  /**
   * Intermediate events use 335 (read all) and 336 (fire), and their elements use 337 to 340 for
   * read all, read, delete and create. The same read-all, read, delete, create order repeats for
   * start event elements (341 to 344) and start elements (345 to 348). In those two groups, both
   * reads are flagged and delete and create are kept.
   */
  @PublicAPI
  IPermission INTERMEDIATE_EVENT_READ_ALL = new WellKnownPermission(335);
  @PublicAPI
  IPermission INTERMEDIATE_EVENT_FIRE = new WellKnownPermission(336);
  @PublicAPI
  IPermission INTERMEDIATE_EVENT_ELEMENT_READ_ALL = new WellKnownPermission(337);
  @PublicAPI
  IPermission INTERMEDIATE_EVENT_ELEMENT_READ = new WellKnownPermission(338);
  @PublicAPI
  IPermission INTERMEDIATE_EVENT_ELEMENT_DELETE = new WellKnownPermission(339);
  @PublicAPI
  IPermission INTERMEDIATE_EVENT_ELEMENT_CREATE = new WellKnownPermission(340);
  @Deprecated(since="10.0.4", forRemoval=true)
  @PublicAPI
  IPermission START_EVENT_ELEMENT_READ = new WellKnownPermission(341);
  @Deprecated(since="10.0.4", forRemoval=true)
  @PublicAPI
  IPermission START_EVENT_ELEMENT_READ_ALL = new WellKnownPermission(342);
  @PublicAPI
  IPermission START_EVENT_ELEMENT_DELETE = new WellKnownPermission(343);
  @PublicAPI
  IPermission START_EVENT_ELEMENT_CREATE = new WellKnownPermission(344);
  @Deprecated(since="10.0.4", forRemoval=true)
  @PublicAPI
  IPermission START_ELEMENT_READ = new WellKnownPermission(345);
  @Deprecated(since="10.0.4", forRemoval=true)
  @PublicAPI
  IPermission START_ELEMENT_READ_ALL = new WellKnownPermission(346);
  @PublicAPI
  IPermission START_ELEMENT_DELETE = new WellKnownPermission(347);
  @PublicAPI
  IPermission START_ELEMENT_CREATE = new WellKnownPermission(348);
  /**
   * @deprecated since 10.0.4
   */
  @Deprecated(since="10.0.4", forRemoval=true)
  @PublicAPI
  IPermission PROCESS_START_READ_ALL = new WellKnownPermission(349);
  /**
   * PROCESS_START_READ 350 is kept, while PROCESS_START_READ_ALL 349 just above is flagged, so the
   * single read and the list read of process starts differ in flag state.
   */
  @PublicAPI
  IPermission PROCESS_START_READ = new WellKnownPermission(350);
  @Deprecated(since="9.2", forRemoval=true)
  @PublicAPI
  IPermission START_ELEMENT_READ_ACTIVATOR = new WellKnownPermission(351);
  @Deprecated(since="9.2", forRemoval=true)
  @PublicAPI
  IPermission START_ELEMENT_READ_VISIBLE = new WellKnownPermission(352);
  @Deprecated(since="10.0.4", forRemoval=true)
  @PublicAPI
  IPermission START_EVENT_ELEMENT_READ_EVENT_BEAN_CLASS_NAME = new WellKnownPermission(353);
  @Deprecated(since="10.0.4", forRemoval=true)
  @PublicAPI
  IPermission START_EVENT_ELEMENT_READ_EVENT_BEAN_CONFIGURATION = new WellKnownPermission(354);
  @Deprecated(since="10.0.4", forRemoval=true)
  @PublicAPI
  IPermission START_EVENT_ELEMENT_READ_EVENT_BEAN_ENABLED = new WellKnownPermission(355);
  @Deprecated(since="10.0.4", forRemoval=true)
  @PublicAPI
  IPermission START_EVENT_ELEMENT_WRITE_EVENT_BEAN_ENABLED = new WellKnownPermission(356);
  /**
   * The task element, task start and task end reads at 357 to 369 are all flagged. Together with
   * TASK_SWITCH_EVENT_READ_ALL at 370, they close the run before the own-case entries.
   */
  @Deprecated(since="9.2", forRemoval=true)
  @PublicAPI
  IPermission TASK_ELEMENT_READ = new WellKnownPermission(357);
  @Deprecated(since="9.2", forRemoval=true)
  @PublicAPI
  IPermission TASK_START_READ_USER_FRIENDLY_START_REQUEST_PATH = new WellKnownPermission(358);
  @Deprecated(since="9.2", forRemoval=true)
  @PublicAPI
  IPermission TASK_START_READ_START_REQUEST_PATH = new WellKnownPermission(359);
  @Deprecated(since="9.2", forRemoval=true)
  @PublicAPI
  IPermission TASK_END_READ_JOIN_PATH_ID = new WellKnownPermission(360);
  @Deprecated(since="9.2", forRemoval=true)
  @PublicAPI
  IPermission TASK_END_READ_JOIN_REQUEST_PATH = new WellKnownPermission(361);
  @Deprecated(since="9.2", forRemoval=true)
  @PublicAPI
  IPermission TASK_END_READ_FULL_JOIN_REQUEST_PATH = new WellKnownPermission(362);
  @Deprecated(since="9.2", forRemoval=true)
  @PublicAPI
  IPermission TASK_ELEMENT_READ_JOIN_PATHES = new WellKnownPermission(363);
  @Deprecated(since="9.2", forRemoval=true)
  @PublicAPI
  IPermission TASK_ELEMENT_READ_KIND = new WellKnownPermission(364);
  @Deprecated(since="9.2", forRemoval=true)
  @PublicAPI
  IPermission TASK_START_READ_ALL = new WellKnownPermission(365);
  @Deprecated(since="9.2", forRemoval=true)
  @PublicAPI
  IPermission TASK_END_READ_ALL = new WellKnownPermission(366);
  @Deprecated(since="9.2", forRemoval=true)
  @PublicAPI
  IPermission TASK_ELEMENT_READ_PROCESS_ELEMENT_ID = new WellKnownPermission(367);
  @Deprecated(since="9.2", forRemoval=true)
  @PublicAPI
  IPermission TASK_ELEMENT_READ_NAME = new WellKnownPermission(368);
  @Deprecated(since="9.2", forRemoval=true)
  @PublicAPI
  IPermission TASK_ELEMENT_READ_DESCRIPTION = new WellKnownPermission(369);

  @Deprecated(since="9.2", forRemoval=true)
  @PublicAPI
  IPermission TASK_SWITCH_EVENT_READ_ALL = new WellKnownPermission(370);

    /**
     * 371 and 372 form a cross pair: reading the tasks of an own case and reading the case of an
     * own task. Their deeper indentation has no effect on the declarations.
     */
    @PublicAPI
    IPermission TASK_READ_OWN_CASE_TASKS = new WellKnownPermission(371);

    @PublicAPI
    IPermission CASE_READ_OWN_CASE_OF_TASK = new WellKnownPermission(372);

  //INTERMEDIATE_EVENT_WRITE_TIMEOUT_TIMESTAMP
  @PublicAPI
  IPermission INTERMEDIATE_EVENT_WRITE_TIMEOUT_TIMESTAMP = new WellKnownPermission(373);
  //INTERMEDIATE_EVENT_READ_TIMEOUT_TIMESTAMP
  @PublicAPI
  IPermission INTERMEDIATE_EVENT_READ_TIMEOUT_TIMESTAMP = new WellKnownPermission(374);
  //INTERMEDIATE_EVENT_READ_TIMEOUT_TASK_START_ELEMENT_ID
  @PublicAPI
  IPermission INTERMEDIATE_EVENT_READ_TIMEOUT_TASK_START_ELEMENT_ID = new WellKnownPermission(375);
  //INTERMEDIATE_EVENT_READ_TIMEOUT_ACTION
  @PublicAPI
  IPermission INTERMEDIATE_EVENT_READ_TIMEOUT_ACTION = new WellKnownPermission(376);
  //INTERMEDIATE_EVENT_READ_STATE
  @PublicAPI
  IPermission INTERMEDIATE_EVENT_READ_STATE = new WellKnownPermission(377);
  //INTERMEDIATE_EVENT_READ_RESULT_OBJECT
  @PublicAPI
  IPermission INTERMEDIATE_EVENT_READ_RESULT_OBJECT = new WellKnownPermission(378);
  //INTERMEDIATE_EVENT_READ_EVENT_TIMESTAMP
  @PublicAPI
  IPermission INTERMEDIATE_EVENT_READ_EVENT_TIMESTAMP = new WellKnownPermission(380);
  //INTERMEDIATE_EVENT_READ_EVENT_IDENTIFIER
  @PublicAPI
  IPermission INTERMEDIATE_EVENT_READ_EVENT_IDENTIFIER = new WellKnownPermission(381);
  //INTERMEDIATE_EVENT_READ_ADDITIONAL_INFORMATION
  @PublicAPI
  IPermission INTERMEDIATE_EVENT_READ_ADDITIONAL_INFORMATION = new WellKnownPermission(382);

  //IntermediateEventElementWriteEventBeanConfiguration
  @PublicAPI
  IPermission INTERMEDIATE_EVENT_ELEMENT_WRITE_EVENT_BEAN_CONFIGURATION = new WellKnownPermission(383);
  //IntermediateEventElementWriteEventBeanClassName
  @PublicAPI
  IPermission INTERMEDIATE_EVENT_ELEMENT_WRITE_EVENT_BEAN_CLASS_NAME = new WellKnownPermission(384);
  //IntermediateEventElementWriteEventBeanEnabled
  @PublicAPI
  IPermission INTERMEDIATE_EVENT_ELEMENT_WRITE_EVENT_BEAN_ENABLED = new WellKnownPermission(385);

  //IntermediateEventElementReadEventBeanEnabled
  @PublicAPI
  IPermission INTERMEDIATE_EVENT_ELEMENT_READ_EVENT_BEAN_ENABLED = new WellKnownPermission(386);
  //IntermediateEventElementReadEventBeanConfiguration
  @PublicAPI
  IPermission INTERMEDIATE_EVENT_ELEMENT_READ_EVENT_BEAN_CONFIGURATION = new WellKnownPermission(387);
  //IntermediateEventElementReadEventBeanClassName
  @PublicAPI
  IPermission INTERMEDIATE_EVENT_ELEMENT_READ_EVENT_BEAN_CLASS_NAME = new WellKnownPermission(388);

  //************************************* OWN **********************************

  @PublicAPI
  IPermission TASK_READ_ALL_OWN_WORKING = new WellKnownPermission(390);
  /**
   * The own-scoped block runs from 390 to 402 and skips 389, the literal after the last
   * intermediate event element entry at 388. Each relation named in the suffix gets its own
   * constant, such as OWN_WORKING 390 and OWN_LOCKED 391, and categories get separate constants at
   * 400 to 402.
   */
  @PublicAPI
  IPermission TASK_READ_ALL_OWN_LOCKED = new WellKnownPermission(391);
  @PublicAPI
  IPermission CASE_READ_ALL_OWN_ROLE_STARTED = new WellKnownPermission(392);
  @PublicAPI
  IPermission CASE_READ_ALL_OWN_STARTED = new WellKnownPermission(393);
  @PublicAPI
  IPermission TASK_READ_ALL_OWN_WORK = new WellKnownPermission(394);
  @PublicAPI
  IPermission TASK_READ_ALL_OWN_WORKED_ON = new WellKnownPermission(395);
  @PublicAPI
  IPermission TASK_READ_ALL_OWN_ROLE_WORKED_ON = new WellKnownPermission(396);
  @Deprecated(since="9.1", forRemoval=true)
  @PublicAPI
  IPermission PROCESS_START_READ_ALL_OWN_STARTABLE = new WellKnownPermission(397);
  /**
   * Park 398 and reset 399 are the only actions in the own block; every other entry there reads a
   * list or its categories. TASK_RESET at 563 is a separate constant from the own reset.
   */
  @PublicAPI
  IPermission TASK_PARK_OWN_WORKING_TASK = new WellKnownPermission(398);
  @PublicAPI
  IPermission TASK_RESET_OWN_WORKING_TASK = new WellKnownPermission(399);
  @PublicAPI
  IPermission CASE_CATEGORIES_READ_ALL_OWN_STARTED = new WellKnownPermission(400);
  @PublicAPI
  IPermission TASK_CATEGORIES_READ_ALL_OWN_WORK = new WellKnownPermission(401);
  @PublicAPI
  IPermission TASK_CATEGORIES_READ_ALL_WORKED_ON = new WellKnownPermission(402);

  //************************************** ICase ********************************

  @PublicAPI
  IPermission CASE_READ_CREATOR_USER = new WellKnownPermission(403);
  /**
   * Case entries 403 to 411 cover creator, destroy, timestamps, name, description and state. Name
   * (407/408) and description (409/410) have separate read and write literals, while the
   * timestamps and state are read only. CASE_DESTROY 404 is a different constant from CASE_DELETE
   * 328.
   */
  @PublicAPI
  IPermission CASE_DESTROY = new WellKnownPermission(404);
  @PublicAPI
  IPermission CASE_READ_START_TIMESTAMP = new WellKnownPermission(405);
  @PublicAPI
  IPermission CASE_READ_END_TIMESTAMP = new WellKnownPermission(406);
  @PublicAPI
  IPermission CASE_READ_NAME = new WellKnownPermission(407);
  @PublicAPI
  IPermission CASE_WRITE_NAME = new WellKnownPermission(408);
  @PublicAPI
  IPermission CASE_READ_DESCRIPTION = new WellKnownPermission(409);
  @PublicAPI
  IPermission CASE_WRITE_DESCRIPTION = new WellKnownPermission(410);
  @PublicAPI
  IPermission CASE_READ_STATE = new WellKnownPermission(411);

  //************************************** INote ********************************
  @PublicAPI
  IPermission NOTE_CREATE = new WellKnownPermission(412);
  /**
   * Notes take 412 to 414: create, read all and delete. No constant reads a single note.
   */
  @PublicAPI
  IPermission NOTE_READ_ALL = new WellKnownPermission(413);
  @PublicAPI
  IPermission NOTE_DELETE = new WellKnownPermission(414);

  /**
   * From 415 to 445, the case additional property and business entries pair reads and writes on
   * consecutive literals, all flagged with the same since value. The additional property write 415
   * comes before its read 416, the reverse of the business pairs after it, such as read 418 then
   * write 419.
   */
  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission CASE_WRITE_ADDITIONAL_PROPERTY = new WellKnownPermission(415);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission CASE_READ_ADDITIONAL_PROPERTY = new WellKnownPermission(416);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission CASE_READ_ALL_ADDITIONAL_PROPERTY_NAMES = new WellKnownPermission(417);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission CASE_READ_BUSINESS_CORRESPONDENT_ID = new WellKnownPermission(418);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission CASE_WRITE_BUSINESS_CORRESPONDENT_ID = new WellKnownPermission(419);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission CASE_READ_BUSINESS_CREATOR_USER = new WellKnownPermission(420);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission CASE_WRITE_BUSINESS_CREATOR_USER = new WellKnownPermission(421);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission CASE_READ_BUSINESS_MAIN_CONTACT_DOCUMENT_DATABASE_CODE = new WellKnownPermission(422);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission CASE_WRITE_BUSINESS_MAIN_CONTACT_DOCUMENT_DATABASE_CODE = new WellKnownPermission(423);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission CASE_READ_BUSINESS_MAIN_CONTACT_FOLDER_ID = new WellKnownPermission(424);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission CASE_WRITE_BUSINESS_MAIN_CONTACT_FOLDER_ID = new WellKnownPermission(425);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission CASE_READ_BUSINESS_MAIN_CONTACT_ID = new WellKnownPermission(426);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission CASE_WRITE_BUSINESS_MAIN_CONTACT_ID = new WellKnownPermission(427);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission CASE_READ_BUSINESS_MAIN_CONTACT_NAME = new WellKnownPermission(428);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission CASE_WRITE_BUSINESS_MAIN_CONTACT_NAME = new WellKnownPermission(429);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission CASE_READ_BUSINESS_MAIN_CONTACT_TYPE = new WellKnownPermission(430);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission CASE_WRITE_BUSINESS_MAIN_CONTACT_TYPE = new WellKnownPermission(431);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission CASE_READ_BUSINESS_MILESTONE_TIMESTAMP = new WellKnownPermission(432);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission CASE_WRITE_BUSINESS_MILESTONE_TIMESTAMP = new WellKnownPermission(433);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission CASE_READ_BUSINESS_OBJECT_CODE = new WellKnownPermission(434);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission CASE_WRITE_BUSINESS_OBJECT_CODE = new WellKnownPermission(435);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission CASE_READ_BUSINESS_OBJECT_DOCUMENT_DATABASE_CODE = new WellKnownPermission(436);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission CASE_WRITE_BUSINESS_OBJECT_DOCUMENT_DATABASE_CODE = new WellKnownPermission(437);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission CASE_READ_BUSINESS_OBJECT_FOLDER_ID = new WellKnownPermission(438);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission CASE_WRITE_BUSINESS_OBJECT_FOLDER_ID = new WellKnownPermission(439);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission CASE_READ_BUSINESS_OBJECT_NAME = new WellKnownPermission(440);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission CASE_WRITE_BUSINESS_OBJECT_NAME = new WellKnownPermission(441);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission CASE_READ_BUSINESS_PRIORITY = new WellKnownPermission(442);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission CASE_WRITE_BUSINESS_PRIORITY = new WellKnownPermission(443);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission CASE_READ_BUSINESS_START_TIMESTAMP = new WellKnownPermission(444);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission CASE_WRITE_BUSINESS_START_TIMESTAMP = new WellKnownPermission(445);

  /**
   * CASE_READ_CREATOR_USER_NAME 446 is kept in the middle of a flagged stretch, so it must not be
   * removed along with its neighbours.
   */
  @PublicAPI
  IPermission CASE_READ_CREATOR_USER_NAME = new WellKnownPermission(446);

  /**
   * The five custom decimal fields follow a formula: the read of field n takes 445 + 2n and its
   * write takes 446 + 2n. Field 1 therefore uses 447 and 448, and field 5 uses 455 and 456.
   */
  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission CASE_READ_CUSTOM_DECIMAL_FIELD1 = new WellKnownPermission(447);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission CASE_WRITE_CUSTOM_DECIMAL_FIELD1 = new WellKnownPermission(448);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission CASE_READ_CUSTOM_DECIMAL_FIELD2 = new WellKnownPermission(449);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission CASE_WRITE_CUSTOM_DECIMAL_FIELD2 = new WellKnownPermission(450);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission CASE_READ_CUSTOM_DECIMAL_FIELD3 = new WellKnownPermission(451);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission CASE_WRITE_CUSTOM_DECIMAL_FIELD3 = new WellKnownPermission(452);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission CASE_READ_CUSTOM_DECIMAL_FIELD4 = new WellKnownPermission(453);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission CASE_WRITE_CUSTOM_DECIMAL_FIELD4 = new WellKnownPermission(454);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission CASE_READ_CUSTOM_DECIMAL_FIELD5 = new WellKnownPermission(455);
  @Deprecated(since="13.1.0", forRemoval=true)

  @PublicAPI
  IPermission CASE_WRITE_CUSTOM_DECIMAL_FIELD5 = new WellKnownPermission(456);

  /**
   * Timestamp fields shift the decimal formula by ten: the read of field n is 455 + 2n and the
   * write is 456 + 2n, so field 3 reads on 461 and writes on 462.
   */
  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission CASE_READ_CUSTOM_TIMESTAMP_FIELD1 = new WellKnownPermission(457);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission CASE_WRITE_CUSTOM_TIMESTAMP_FIELD1 = new WellKnownPermission(458);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission CASE_READ_CUSTOM_TIMESTAMP_FIELD2 = new WellKnownPermission(459);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission CASE_WRITE_CUSTOM_TIMESTAMP_FIELD2 = new WellKnownPermission(460);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission CASE_READ_CUSTOM_TIMESTAMP_FIELD3 = new WellKnownPermission(461);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission CASE_WRITE_CUSTOM_TIMESTAMP_FIELD3 = new WellKnownPermission(462);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission CASE_READ_CUSTOM_TIMESTAMP_FIELD4 = new WellKnownPermission(463);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission CASE_WRITE_CUSTOM_TIMESTAMP_FIELD4 = new WellKnownPermission(464);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission CASE_READ_CUSTOM_TIMESTAMP_FIELD5 = new WellKnownPermission(465);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission CASE_WRITE_CUSTOM_TIMESTAMP_FIELD5 = new WellKnownPermission(466);

  /**
   * Var char fields continue with read 465 + 2n and write 466 + 2n, ending with field 5 on 475 and
   * 476. The two display template reads, 477 and 478, follow without write forms.
   */
  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission CASE_READ_CUSTOM_VAR_CHAR_FIELD1 = new WellKnownPermission(467);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission CASE_WRITE_CUSTOM_VAR_CHAR_FIELD1 = new WellKnownPermission(468);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission CASE_READ_CUSTOM_VAR_CHAR_FIELD2 = new WellKnownPermission(469);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission CASE_WRITE_CUSTOM_VAR_CHAR_FIELD2 = new WellKnownPermission(470);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission CASE_READ_CUSTOM_VAR_CHAR_FIELD3 = new WellKnownPermission(471);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission CASE_WRITE_CUSTOM_VAR_CHAR_FIELD3 = new WellKnownPermission(472);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission CASE_READ_CUSTOM_VAR_CHAR_FIELD4 = new WellKnownPermission(473);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission CASE_WRITE_CUSTOM_VAR_CHAR_FIELD4 = new WellKnownPermission(474);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission CASE_READ_CUSTOM_VAR_CHAR_FIELD5 = new WellKnownPermission(475);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission CASE_WRITE_CUSTOM_VAR_CHAR_FIELD5 = new WellKnownPermission(476);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission CASE_READ_DISPLAY_DESCRIPTION_TEMPLATE = new WellKnownPermission(477);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission CASE_READ_DISPLAY_NAME_TEMPLATE = new WellKnownPermission(478);

  /**
   * Case priority, 479 and 480, is the only read/write pair in this stretch that carries no
   * removal flag.
   */
  @PublicAPI
  IPermission CASE_READ_PRIORITY = new WellKnownPermission(479);

  @PublicAPI
  IPermission CASE_WRITE_PRIORITY = new WellKnownPermission(480);

  /**
   * Process category, process, type and subtype each take three literals: read code, read name,
   * then one write. For example, process category uses 481, 482 and 483, and subtype uses 490, 491
   * and 492.
   */
  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission CASE_READ_PROCESS_CATEGORY_CODE = new WellKnownPermission(481);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission CASE_READ_PROCESS_CATEGORY_NAME = new WellKnownPermission(482);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission CASE_WRITE_PROCESS_CATEGORY = new WellKnownPermission(483);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission CASE_READ_PROCESS_CODE = new WellKnownPermission(484);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission CASE_READ_PROCESS_NAME = new WellKnownPermission(485);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission CASE_WRITE_PROCESS = new WellKnownPermission(486);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission CASE_READ_TYPE_CODE = new WellKnownPermission(487);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission CASE_READ_TYPE_NAME = new WellKnownPermission(488);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission CASE_WRITE_TYPE = new WellKnownPermission(489);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission CASE_READ_SUB_TYPE_CODE = new WellKnownPermission(490);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission CASE_READ_SUB_TYPE_NAME = new WellKnownPermission(491);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission CASE_WRITE_SUB_TYPE = new WellKnownPermission(492);

  /**
   * Single-item reads for a task switch event (493) and an intermediate event (494) sit here, far
   * from their read-all forms at 370 and 335.
   */
  @PublicAPI
  IPermission TASK_SWITCH_EVENT_READ = new WellKnownPermission(493);
  @PublicAPI
  IPermission INTERMEDIATE_EVENT_READ = new WellKnownPermission(494);
  /**
   * Task entries start at 495 with worker session, state and request path reads. The read/write
   * pairs for name (498/499) and description (500/501) follow.
   */
  @PublicAPI
  IPermission TASK_READ_WORKER_SESSION = new WellKnownPermission(495);
  @PublicAPI
  IPermission TASK_READ_STATE = new WellKnownPermission(496);
  @PublicAPI
  IPermission TASK_READ_REQUEST_PATH = new WellKnownPermission(497);
  @PublicAPI
  IPermission TASK_READ_NAME = new WellKnownPermission(498);
  @PublicAPI
  IPermission TASK_WRITE_NAME = new WellKnownPermission(499);
  @PublicAPI
  IPermission TASK_READ_DESCRIPTION = new WellKnownPermission(500);
  @PublicAPI
  IPermission TASK_WRITE_DESCRIPTION = new WellKnownPermission(501);
  /**
   * Priority comes in three forms: current priority has only a read at 502, while expiry priority
   * (503/504) and original priority (505/506) each have a read and a write.
   */
  @PublicAPI
  IPermission TASK_READ_PRIORITY = new WellKnownPermission(502);
  @PublicAPI
  IPermission TASK_READ_EXPIRY_PRIORITY = new WellKnownPermission(503);
  @PublicAPI
  IPermission TASK_WRITE_EXPIRY_PRIORITY = new WellKnownPermission(504);
  @PublicAPI
  IPermission TASK_READ_ORIGINAL_PRIORITY = new WellKnownPermission(505);
  @PublicAPI
  IPermission TASK_WRITE_ORIGINAL_PRIORITY = new WellKnownPermission(506);
  /**
   * Activator entries form three triples of read, read name and write: current at 507 to 509,
   * expiry at 510 to 512 and original at 513 to 515.
   */
  @PublicAPI
  IPermission TASK_READ_ACTIVATOR = new WellKnownPermission(507);
  @PublicAPI
  IPermission TASK_READ_ACTIVATOR_NAME = new WellKnownPermission(508);
  @PublicAPI
  IPermission TASK_WRITE_ACTIVATOR = new WellKnownPermission(509);
  @PublicAPI
  IPermission TASK_READ_EXPIRY_ACTIVATOR = new WellKnownPermission(510);
  @PublicAPI
  IPermission TASK_READ_EXPIRY_ACTIVATOR_NAME = new WellKnownPermission(511);
  @PublicAPI
  IPermission TASK_WRITE_EXPIRY_ACTIVATOR = new WellKnownPermission(512);
  @PublicAPI
  IPermission TASK_READ_ORIGINAL_ACTIVATOR = new WellKnownPermission(513);
  @PublicAPI
  IPermission TASK_READ_ORIGINAL_ACTIVATOR_NAME = new WellKnownPermission(514);
  @PublicAPI
  IPermission TASK_WRITE_ORIGINAL_ACTIVATOR = new WellKnownPermission(515);
  /**
   * Delay timestamp has read 516 and write 517. Expiry timestamp has its read at 518 here, but its
   * write is declared last in the file, at 596. No constant takes 519, the literal between this
   * run and TASK_READ_WORKER_USER 520.
   */
  @PublicAPI
  IPermission TASK_READ_DELAY_TIMESTAMP = new WellKnownPermission(516);
  @PublicAPI
  IPermission TASK_WRITE_DELAY_TIMESTAMP = new WellKnownPermission(517);
  @PublicAPI
  IPermission TASK_READ_EXPIRY_TIMESTAMP = new WellKnownPermission(518);
  @PublicAPI
  IPermission TASK_READ_WORKER_USER = new WellKnownPermission(520);
  /**
   * The task start and end timestamp reads, 521 and 522, carry an earlier since value than the
   * business and custom entries that follow, but all of them are flagged for removal.
   */
  @Deprecated(since="11.1.0", forRemoval=true)
  @PublicAPI
  IPermission TASK_READ_START_TIMESTAMP = new WellKnownPermission(521);
  @Deprecated(since="11.1.0", forRemoval=true)
  @PublicAPI
  IPermission TASK_READ_END_TIMESTAMP = new WellKnownPermission(522);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission TASK_READ_BUSINESS_MILESTONE_TIMESTAMP = new WellKnownPermission(523);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission TASK_WRITE_BUSINESS_MILESTONE_TIMESTAMP = new WellKnownPermission(524);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission TASK_READ_DISPLAY_DESCRIPTION_TEMPLATE = new WellKnownPermission(525);

  /**
   * TASK_READ_EXPIRY_TASK_START_ELEMENT_PID 526 is kept among flagged entries, as is
   * TASK_READ_WORKER_USER_NAME 531 a few lines below.
   */
  @PublicAPI
  IPermission TASK_READ_EXPIRY_TASK_START_ELEMENT_PID = new WellKnownPermission(526);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission TASK_READ_KIND_CODE = new WellKnownPermission(527);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission TASK_READ_KIND_NAME = new WellKnownPermission(528);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission TASK_WRITE_KIND = new WellKnownPermission(529);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission TASK_READ_DISPLAY_NAME_TEMPLATE = new WellKnownPermission(530);

  @PublicAPI
  IPermission TASK_READ_WORKER_USER_NAME = new WellKnownPermission(531);

  /**
   * Task custom decimal fields repeat the case layout: the read of field n is 530 + 2n and the
   * write is 531 + 2n, so field 1 uses 532 and 533 and field 5 uses 540 and 541.
   */
  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission TASK_READ_CUSTOM_DECIMAL_FIELD1 = new WellKnownPermission(532);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission TASK_WRITE_CUSTOM_DECIMAL_FIELD1 = new WellKnownPermission(533);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission TASK_READ_CUSTOM_DECIMAL_FIELD2 = new WellKnownPermission(534);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission TASK_WRITE_CUSTOM_DECIMAL_FIELD2 = new WellKnownPermission(535);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission TASK_READ_CUSTOM_DECIMAL_FIELD3 = new WellKnownPermission(536);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission TASK_WRITE_CUSTOM_DECIMAL_FIELD3 = new WellKnownPermission(537);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission TASK_READ_CUSTOM_DECIMAL_FIELD4 = new WellKnownPermission(538);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission TASK_WRITE_CUSTOM_DECIMAL_FIELD4 = new WellKnownPermission(539);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission TASK_READ_CUSTOM_DECIMAL_FIELD5 = new WellKnownPermission(540);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission TASK_WRITE_CUSTOM_DECIMAL_FIELD5 = new WellKnownPermission(541);

  /**
   * Task timestamp fields use read 540 + 2n and write 541 + 2n, covering 542 (field 1 read)
   * through 551 (field 5 write).
   */
  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission TASK_READ_CUSTOM_TIMESTAMP_FIELD1 = new WellKnownPermission(542);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission TASK_WRITE_CUSTOM_TIMESTAMP_FIELD1 = new WellKnownPermission(543);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission TASK_READ_CUSTOM_TIMESTAMP_FIELD2 = new WellKnownPermission(544);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission TASK_WRITE_CUSTOM_TIMESTAMP_FIELD2 = new WellKnownPermission(545);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission TASK_READ_CUSTOM_TIMESTAMP_FIELD3 = new WellKnownPermission(546);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission TASK_WRITE_CUSTOM_TIMESTAMP_FIELD3 = new WellKnownPermission(547);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission TASK_READ_CUSTOM_TIMESTAMP_FIELD4 = new WellKnownPermission(548);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission TASK_WRITE_CUSTOM_TIMESTAMP_FIELD4 = new WellKnownPermission(549);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission TASK_READ_CUSTOM_TIMESTAMP_FIELD5 = new WellKnownPermission(550);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission TASK_WRITE_CUSTOM_TIMESTAMP_FIELD5 = new WellKnownPermission(551);

  /**
   * Task var char fields use read 550 + 2n and write 551 + 2n, ending at 560 and 561, right before
   * the expiry check at 562.
   */
  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission TASK_READ_CUSTOM_VAR_CHAR_FIELD1 = new WellKnownPermission(552);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission TASK_WRITE_CUSTOM_VAR_CHAR_FIELD1 = new WellKnownPermission(553);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission TASK_READ_CUSTOM_VAR_CHAR_FIELD2 = new WellKnownPermission(554);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission TASK_WRITE_CUSTOM_VAR_CHAR_FIELD2 = new WellKnownPermission(555);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission TASK_READ_CUSTOM_VAR_CHAR_FIELD3 = new WellKnownPermission(556);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission TASK_WRITE_CUSTOM_VAR_CHAR_FIELD3 = new WellKnownPermission(557);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission TASK_READ_CUSTOM_VAR_CHAR_FIELD4 = new WellKnownPermission(558);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission TASK_WRITE_CUSTOM_VAR_CHAR_FIELD4 = new WellKnownPermission(559);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission TASK_READ_CUSTOM_VAR_CHAR_FIELD5 = new WellKnownPermission(560);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission TASK_WRITE_CUSTOM_VAR_CHAR_FIELD5 = new WellKnownPermission(561);

  /**
   * TASK_READ_IS_EXPIRY 562, TASK_RESET 563 and TASK_DESTROY 564 are kept. The reset here is
   * separate from TASK_RESET_OWN_WORKING_TASK 399.
   */
  @PublicAPI
  IPermission TASK_READ_IS_EXPIRY = new WellKnownPermission(562);

  @PublicAPI
  IPermission TASK_RESET = new WellKnownPermission(563);

  @PublicAPI
  IPermission TASK_DESTROY = new WellKnownPermission(564);

  /**
   * Task additional property entries put the write (565) before the read (566), the same order as
   * the case pair 415/416, and add the names read at 567.
   */
  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission TASK_WRITE_ADDITIONAL_PROPERTY = new WellKnownPermission(565);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission TASK_READ_ADDITIONAL_PROPERTY = new WellKnownPermission(566);

  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission TASK_READ_ALL_ADDITIONAL_PROPERTY_NAMES = new WellKnownPermission(567);

  /**
   * @deprecated(since="9.1", forRemoval=true)
   */
  @Deprecated(since="9.1", forRemoval=true)
  @PublicAPI
  IPermission TASK_START_READ = new WellKnownPermission(568);

  /**
   * @deprecated(since="9.1", forRemoval=true)
   */
  @Deprecated(since="9.1", forRemoval=true)
  @PublicAPI
  IPermission TASK_END_READ = new WellKnownPermission(569);

  /**
   * Case involvement takes 570 to 573 as two pairs: involved (570 read all, 571 categories) and
   * role involved (572 read all, 573 categories).
   */
  @PublicAPI
  IPermission CASE_READ_ALL_OWN_INVOLVED = new WellKnownPermission(570);

  @PublicAPI
  IPermission CASE_CATEGORIES_READ_ALL_OWN_INVOLVED = new WellKnownPermission(571);

  @PublicAPI
  IPermission CASE_READ_ALL_OWN_ROLE_INVOLVED = new WellKnownPermission(572);

  @PublicAPI
  IPermission CASE_CATEGORIES_READ_ALL_OWN_ROLE_INVOLVED = new WellKnownPermission(573);

  /**
   * @deprecated(since="9.1", forRemoval=true)
   */
  @Deprecated(since="9.1", forRemoval=true)
  @PublicAPI
  IPermission APPLICATION_READ_CONFIGURATION_PROPERTY = new WellKnownPermission(574);

  /**
   * @deprecated(since="9.1", forRemoval=true)
   */
  @Deprecated(since="9.1", forRemoval=true)
  @PublicAPI
  IPermission APPLICATION_READ_ALL_CONFIGURATION_PROPERTIES = new WellKnownPermission(575);

  /**
   * @deprecated(since="13.1.0", forRemoval=true)
   */
  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission APPLICATION_CONFIGURATION_PROPERTY_READ_VALUE = new WellKnownPermission(576);

  /**
   * @deprecated(since="13.1.0", forRemoval=true)
   */
  @Deprecated(since="13.1.0", forRemoval=true)
  @PublicAPI
  IPermission APPLICATION_CONFIGURATION_PROPERTY_WRITE_VALUE = new WellKnownPermission(577);

  /**
   * @deprecated(since="9.3", forRemoval=true)
   */
  @Deprecated(since="9.3", forRemoval=true)
  @PublicAPI
  IPermission PAGE_ARCHIVE_READ_ALL = new WellKnownPermission(578);
  /**
   * @deprecated(since="9.3", forRemoval=true)
   */
  @Deprecated(since="9.3", forRemoval=true)
  @PublicAPI
  IPermission TASK_PAGE_ARCHIVE_READ_ALL = new WellKnownPermission(579);
  /**
   * TASK_READ_PROCESS_DATA 580 is followed by 584. The literals 581 to 583 in between belong to
   * the role property and library specification write entries declared earlier. The tail run 584
   * to 596 holds the highest numbers, and 596 is the largest literal in this interface.
   */
  @PublicAPI
  IPermission TASK_READ_PROCESS_DATA = new WellKnownPermission(580);
  /**
   * @deprecated(since="9.2", forRemoval=true)
   */
  @Deprecated(since="9.2", forRemoval=true)
  @PublicAPI
  IPermission APPLICATION_CUSTOM_PROPERTY_READ = new WellKnownPermission(584);
  /**
   * @deprecated(since="9.2", forRemoval=true)
   */
  @Deprecated(since="9.2", forRemoval=true)
  @PublicAPI
  IPermission APPLICATION_CUSTOM_PROPERTY_WRITE = new WellKnownPermission(585);

  /**
   * Permission for read access to the case documents.
   * Works only for documents attached to the relevant case.
   */
  @PublicAPI
  IPermission DOCUMENT_READ = new WellKnownPermission(586);

  /**
   * Permission for write access to the case documents.
   * Works only for documents attached to the relevant case.
   */
  @PublicAPI
  IPermission DOCUMENT_WRITE = new WellKnownPermission(587);

  /**
   * Permission for read access to the case documents.
   * Works only for documents attached to a case the user is involved in.
   */
  @PublicAPI
  IPermission DOCUMENT_OF_INVOLVED_CASE_READ = new WellKnownPermission(588);

  /**
   * Permission for write access to the case documents.
   * Works only for documents attached to a case the user is involved in.
   */
  @PublicAPI
  IPermission DOCUMENT_OF_INVOLVED_CASE_WRITE = new WellKnownPermission(589);

  /**
   * Permission to attach a case to another business case.
   * This allows to group business cases.
   */
  @PublicAPI
  IPermission CASE_ATTACH_TO_BUSINESS_CASE = new WellKnownPermission(590);

  /**
   * Permission to read the sub cases of a business case.
   *
   * @deprecated(since="9.2", forRemoval=true)
   */
  @Deprecated(since="9.2", forRemoval=true)
  @PublicAPI
  IPermission CASE_READ_SUB_CASES = new WellKnownPermission(591);

  /**
   * Permission to read the category of the case
   *
   * @deprecated(since="9.2", forRemoval=true)
   */
  @Deprecated(since="9.2", forRemoval=true)
  @PublicAPI
  IPermission CASE_READ_CATEGORY = new WellKnownPermission(592);

  /**
   * Permission to set the category of the case
   */
  @PublicAPI
  IPermission CASE_WRITE_CATEGORY = new WellKnownPermission(593);

  /**
   * Permission to read the category of the task
   *
   * @deprecated(since="9.2", forRemoval=true)
   */
  @Deprecated(since="9.2", forRemoval=true)
  @PublicAPI
  IPermission TASK_READ_CATEGORY = new WellKnownPermission(594);

  /**
   * Permission to set the category of the task
   */
  @PublicAPI
  IPermission TASK_WRITE_CATEGORY = new WellKnownPermission(595);

  /***
   * Permission to write the expiry timestamp of a task.
   */
  @PublicAPI
  IPermission TASK_WRITE_EXPIRY_TIMESTAMP = new WellKnownPermission(596);

  /////////////////////////////////////////////////////////

  /**
   * Obtains the name of this permission.
   *
   * @return the name of this permission
   */
  @PublicAPI
  String getName();

  /**
   * Obtains the id of this permission.
   *
   * @return the id of this permission
   */
  @PublicAPI
  long getId();
}
