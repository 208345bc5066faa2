-- System database of the engine on HSQLDB: the tables that the persistence classes of the
-- engine define (Table and TableColumn of their Db*Data classes, their Association tables and
-- the tables that DbIdentifier and DbVersion read). Read by DatabasePersistencyService and
-- DatabaseCreator as "CreateDatabase.sql" next to DatabasePersistencyServiceHsqlDb.
-- Types: VARCHAR with the length the class writes (1000 where it gives none), DATETIME as
-- TIMESTAMP, BIT as TINYINT (written as 0/1), CLOB as LONGVARCHAR, BLOB as LONGVARBINARY.
-- A column named like a keyword of HSQLDB (POSITION) is created quoted in upper case, which is
-- the name an unquoted identifier gets.

-- 033_ivy
CREATE TABLE IWA_AccessControl (
  AccessControlId BIGINT NOT NULL,
  SecurityDescriptorId BIGINT,
  PermissionId BIGINT,
  GrantDeny TINYINT,
  SecurityMemberId VARCHAR(210),
  PRIMARY KEY (AccessControlId)
);

-- 162_workflow
CREATE TABLE IWA_AdditionalProperty (
  AdditionalPropertyId BIGINT NOT NULL,
  Name VARCHAR(1000),
  Value LONGVARCHAR,
  PRIMARY KEY (AdditionalPropertyId)
);

-- 037_application
CREATE TABLE IWA_Application (
  ApplicationId BIGINT NOT NULL,
  Name VARCHAR(40),
  State INTEGER,
  SecuritySystemId BIGINT,
  PRIMARY KEY (ApplicationId)
);

-- 037_application
CREATE TABLE IWA_ApplicationProperty (
  ApplicationPropertyId BIGINT NOT NULL,
  ApplicationId BIGINT,
  PropertyName VARCHAR(1000),
  PropertyValue LONGVARCHAR,
  PRIMARY KEY (ApplicationPropertyId)
);

-- 005_veltavan
CREATE TABLE IWA_Blob (
  BlobId BIGINT,
  UUID VARCHAR(36) NOT NULL,
  ApplicationId BIGINT,
  SecuritySystemId BIGINT,
  FileName VARCHAR(255),
  FilePath VARCHAR(750),
  Path VARCHAR(750),
  CreatorId VARCHAR(210),
  CreatedAt TIMESTAMP,
  Size BIGINT,
  ModifierId VARCHAR(210),
  ModifiedAt TIMESTAMP,
  Description VARCHAR(1024),
  PRIMARY KEY (UUID)
);

-- 037_application
CREATE TABLE IWA_BusinessCalendar (
  BusinessCalendarId BIGINT NOT NULL,
  ApplicationId BIGINT,
  ParentCalendarId BIGINT,
  Name VARCHAR(1000),
  XmlConfiguration LONGVARCHAR,
  PRIMARY KEY (BusinessCalendarId)
);

-- 162_workflow
CREATE TABLE IWA_BusinessCaseData (
  BusinessDataId VARCHAR(100) NOT NULL,
  ObjectType VARCHAR(255),
  BusinessCaseId BIGINT,
  PRIMARY KEY (BusinessDataId)
);

-- 037_application
CREATE TABLE IWA_BusinessData (
  BusinessDataId VARCHAR(100) NOT NULL,
  Version BIGINT,
  FormatVersion INTEGER,
  ObjectType VARCHAR(255),
  ObjectValue LONGVARCHAR,
  SecuritySystemId BIGINT,
  CreatedAt TIMESTAMP,
  CreatedByUserName VARCHAR(200),
  CreatedByAppId BIGINT,
  ModifiedAt TIMESTAMP,
  ModifiedByUserName VARCHAR(200),
  ModifiedByAppId BIGINT,
  PRIMARY KEY (BusinessDataId)
);

-- 162_workflow
CREATE TABLE IWA_Case (
  CaseId BIGINT NOT NULL,
  UUID VARCHAR(36),
  BusinessCaseId BIGINT,
  Kind INTEGER,
  SecuritySystemId BIGINT,
  ApplicationId BIGINT,
  ProcessModelId BIGINT,
  TaskStartId BIGINT,
  CreatorId VARCHAR(210),
  CreatorTaskId BIGINT,
  StartTimestamp TIMESTAMP,
  EndTimestamp TIMESTAMP,
  ModifiedTimestamp TIMESTAMP,
  BusinessCalendar VARCHAR(200),
  WorkingTime BIGINT,
  BusinessRuntime BIGINT,
  State INTEGER,
  BusinessState INTEGER,
  Priority INTEGER,
  Stage VARCHAR(200),
  Category VARCHAR(200),
  PRIMARY KEY (CaseId)
);

-- 162_workflow
CREATE TABLE IWA_CaseCustomNumberField (
  CaseCustomNumberFieldId BIGINT NOT NULL,
  CaseId BIGINT,
  Name VARCHAR(200),
  Value DECIMAL(30,10),
  PRIMARY KEY (CaseCustomNumberFieldId)
);

-- 162_workflow
CREATE TABLE IWA_CaseCustomStringField (
  CaseCustomStringFieldId BIGINT NOT NULL,
  CaseId BIGINT,
  Name VARCHAR(200),
  Value VARCHAR(2000),
  PRIMARY KEY (CaseCustomStringFieldId)
);

-- 162_workflow
CREATE TABLE IWA_CaseCustomTextField (
  CaseCustomTextFieldId BIGINT NOT NULL,
  CaseId BIGINT,
  Name VARCHAR(200),
  Value LONGVARCHAR,
  PRIMARY KEY (CaseCustomTextFieldId)
);

-- 162_workflow
CREATE TABLE IWA_CaseCustomTimestampField (
  CaseCustomTimestampFieldId BIGINT NOT NULL,
  CaseId BIGINT,
  Name VARCHAR(200),
  Value TIMESTAMP,
  PRIMARY KEY (CaseCustomTimestampFieldId)
);

-- 162_workflow
CREATE TABLE IWA_CaseLocalized (
  CaseLocalizedId BIGINT NOT NULL,
  CaseId BIGINT,
  LanguageId BIGINT,
  Name VARCHAR(200),
  Description LONGVARCHAR,
  PRIMARY KEY (CaseLocalizedId)
);

-- 040_casemap
CREATE TABLE IWA_CaseMap (
  CaseMapId BIGINT NOT NULL,
  ProcessModelVersionId BIGINT,
  ApplicationId BIGINT,
  UUID VARCHAR(36),
  Name VARCHAR(200),
  Model LONGVARCHAR,
  PRIMARY KEY (CaseMapId)
);

-- 040_casemap
CREATE TABLE IWA_CaseMapBusinessCase (
  BusinessCaseId BIGINT NOT NULL,
  CaseMapUUID VARCHAR(36),
  ProcessModelVersionId BIGINT,
  PRIMARY KEY (BusinessCaseId)
);

-- 040_casemap
CREATE TABLE IWA_CaseMapEvent (
  CaseMapEventId BIGINT NOT NULL,
  BusinessCaseId BIGINT,
  Timestamp TIMESTAMP,
  Kind INTEGER,
  Stage VARCHAR(200),
  Process VARCHAR(200),
  ProcessCaseId BIGINT,
  Milestone VARCHAR(200),
  Reason VARCHAR(200),
  ProcessingState INTEGER,
  ProcessingErrorMessage VARCHAR(750),
  ProcessingErrorCount INTEGER,
  ProcessingRetryTimestamp TIMESTAMP,
  PRIMARY KEY (CaseMapEventId)
);

-- 162_workflow
CREATE TABLE IWA_CaseNote (
  CaseNoteId BIGINT NOT NULL,
  CaseId BIGINT,
  Content LONGVARCHAR,
  AuthorId VARCHAR(210),
  CreatedAt TIMESTAMP,
  PRIMARY KEY (CaseNoteId)
);

-- association
CREATE TABLE IWA_CaseOwner (
  CaseId BIGINT,
  OwnerId VARCHAR(1000)
);

-- 042_ivy
CREATE TABLE IWA_ClusterNode (
  ClusterNodeId BIGINT NOT NULL,
  HostName VARCHAR(1000),
  LocalIdentifier INTEGER,
  IpAddress VARCHAR(1000),
  IpPort INTEGER,
  State INTEGER,
  MasterClusterNodeId BIGINT,
  OperatingSystemName VARCHAR(1000),
  OperatingSystemVersion VARCHAR(1000),
  OperatingSystemArchitecture VARCHAR(1000),
  JavaVersion VARCHAR(1000),
  JavaVirtualMachineName VARCHAR(1000),
  XpertIvyVersion VARCHAR(1000),
  LastStartTimestamp TIMESTAMP,
  LastStopTimestamp TIMESTAMP,
  LastFailTimestamp TIMESTAMP,
  LastLifeCheckTimeStamp TIMESTAMP,
  PRIMARY KEY (ClusterNodeId)
);

-- 042_ivy
CREATE TABLE IWA_ClusterNodeProperty (
  ClusterNodePropertyId BIGINT NOT NULL,
  ClusterNodeId BIGINT,
  PropertyName VARCHAR(1000),
  PropertyValue LONGVARCHAR,
  PRIMARY KEY (ClusterNodePropertyId)
);

-- 044_cm
CREATE TABLE IWA_ContentDataImage (
  ContentObjectValueId INTEGER NOT NULL,
  Value VARCHAR(1000),
  PRIMARY KEY (ContentObjectValueId)
);

-- 044_cm
CREATE TABLE IWA_ContentManagementSystem (
  ContentManagementSystemId INTEGER NOT NULL,
  ApplicationId BIGINT,
  ProcessModelVersionId BIGINT,
  Name VARCHAR(1000),
  Description VARCHAR(1000),
  DefaultLocaleCode VARCHAR(1000),
  DefaultPageLayoutId BIGINT,
  DefaultPageStyleSheetId BIGINT,
  PRIMARY KEY (ContentManagementSystemId)
);

-- 037_application
CREATE TABLE IWA_Environment (
  EnvironmentId BIGINT NOT NULL,
  ApplicationId BIGINT,
  Name VARCHAR(1000),
  Description LONGVARCHAR,
  BusinessCalendarId BIGINT,
  PRIMARY KEY (EnvironmentId)
);

-- 162_workflow
CREATE TABLE IWA_EventLog (
  EventLogId BIGINT NOT NULL,
  TimeStamp TIMESTAMP,
  Server VARCHAR(1000),
  System VARCHAR(1000),
  Subsystem VARCHAR(1000),
  ApplicationName VARCHAR(1000),
  Environment VARCHAR(1000),
  GroupId VARCHAR(1000),
  EventDate TIMESTAMP,
  EventTime TIMESTAMP,
  Initiator VARCHAR(1000),
  UserName VARCHAR(1000),
  Source VARCHAR(1000),
  Severity INTEGER,
  ObjectId VARCHAR(1000),
  ObjectType VARCHAR(1000),
  ObjectSubType VARCHAR(1000),
  Context VARCHAR(1000),
  IsBusinessEvent TINYINT,
  EventCategory VARCHAR(1000),
  EventSubCategory VARCHAR(1000),
  EventType VARCHAR(1000),
  EventSubType VARCHAR(1000),
  UserComment VARCHAR(1000),
  ErrorCode VARCHAR(1000),
  Message VARCHAR(1000),
  PRIMARY KEY (EventLogId)
);

-- 162_workflow
CREATE TABLE IWA_EventLogCaseHistory (
  CaseId BIGINT NOT NULL,
  ApplicationName VARCHAR(1000),
  ProcessModelName VARCHAR(1000),
  CreatorUserName VARCHAR(1000),
  Name VARCHAR(1000),
  DisplayDescriptionTemplate VARCHAR(1000),
  Description VARCHAR(1000),
  StartTimestamp TIMESTAMP,
  EndTimestamp TIMESTAMP,
  Priority INTEGER,
  ProcessCategoryCode VARCHAR(1000),
  ProcessCategoryName VARCHAR(1000),
  ProcessCode VARCHAR(1000),
  ProcessName VARCHAR(1000),
  TypeCode VARCHAR(1000),
  TypeName VARCHAR(1000),
  SubTypeCode VARCHAR(1000),
  SubTypeName VARCHAR(1000),
  BusinessStartTimestamp TIMESTAMP,
  BusinessMilestoneTimestamp TIMESTAMP,
  BusinessPriority VARCHAR(1000),
  BusinessCreatorUser VARCHAR(1000),
  BusinessMainContactType VARCHAR(1000),
  BusinessMainContactId INTEGER,
  BusinessMainContactName VARCHAR(1000),
  BusinessMainContactDocDbCode VARCHAR(1000),
  BusinessMainContactFolderId VARCHAR(1000),
  BusinessCorrespondentId INTEGER,
  BusinessObjectCode VARCHAR(1000),
  BusinessObjectName VARCHAR(1000),
  BusinessObjectDocDbCode VARCHAR(1000),
  BusinessObjectFolderId VARCHAR(1000),
  CustomVarCharField1 VARCHAR(1000),
  CustomVarCharField2 VARCHAR(1000),
  CustomVarCharField3 VARCHAR(1000),
  CustomVarCharField4 VARCHAR(1000),
  CustomVarCharField5 VARCHAR(1000),
  CustomDecimalField1 DECIMAL(38,10),
  CustomDecimalField2 DECIMAL(38,10),
  CustomDecimalField3 DECIMAL(38,10),
  CustomDecimalField4 DECIMAL(38,10),
  CustomDecimalField5 DECIMAL(38,10),
  CustomTimestampField1 TIMESTAMP,
  CustomTimestampField2 TIMESTAMP,
  CustomTimestampField3 TIMESTAMP,
  CustomTimestampField4 TIMESTAMP,
  CustomTimestampField5 TIMESTAMP,
  PRIMARY KEY (CaseId)
);

-- 162_workflow
CREATE TABLE IWA_EventLogData (
  EventLogId BIGINT NOT NULL,
  EventData VARCHAR(1000),
  PRIMARY KEY (EventLogId)
);

-- 162_workflow
CREATE TABLE IWA_EventLogStatus (
  EventLogId BIGINT NOT NULL,
  LastModificationTimestamp TIMESTAMP,
  Status INTEGER,
  PRIMARY KEY (EventLogId)
);

-- 162_workflow
CREATE TABLE IWA_EventLogTaskHistory (
  EventLogId BIGINT NOT NULL,
  TaskId BIGINT,
  CaseId BIGINT,
  WorkerUserName VARCHAR(1000),
  Name VARCHAR(1000),
  Description VARCHAR(1000),
  Priority INTEGER,
  KindCode VARCHAR(1000),
  KindName VARCHAR(1000),
  BusinessMilestoneTimestamp TIMESTAMP,
  CustomVarCharField1 VARCHAR(1000),
  CustomVarCharField2 VARCHAR(1000),
  CustomVarCharField3 VARCHAR(1000),
  CustomVarCharField4 VARCHAR(1000),
  CustomVarCharField5 VARCHAR(1000),
  CustomDecimalField1 DECIMAL(38,10),
  CustomDecimalField2 DECIMAL(38,10),
  CustomDecimalField3 DECIMAL(38,10),
  CustomDecimalField4 DECIMAL(38,10),
  CustomDecimalField5 DECIMAL(38,10),
  CustomTimestampField1 TIMESTAMP,
  CustomTimestampField2 TIMESTAMP,
  CustomTimestampField3 TIMESTAMP,
  CustomTimestampField4 TIMESTAMP,
  CustomTimestampField5 TIMESTAMP,
  PRIMARY KEY (EventLogId)
);

-- 037_application
CREATE TABLE IWA_ExternalDatabase (
  ExternalDatabaseId BIGINT NOT NULL,
  ApplicationId BIGINT,
  ParentExternalDatabaseId BIGINT,
  EnvironmentId BIGINT,
  UserFriendlyName VARCHAR(1000),
  ConnectionUrl VARCHAR(1000),
  DriverName VARCHAR(1000),
  UserName VARCHAR(1000),
  UserPassword VARCHAR(1000),
  AccessFlags INTEGER,
  MaxNumberOfConnections INTEGER,
  AutoCommitEnabled TINYINT,
  PRIMARY KEY (ExternalDatabaseId)
);

-- 037_application
CREATE TABLE IWA_ExternalDatabaseProperty (
  ExternalDatabasePropertyId BIGINT NOT NULL,
  ExternalDatabaseId BIGINT,
  PropertyName VARCHAR(1000),
  PropertyValue LONGVARCHAR,
  PRIMARY KEY (ExternalDatabasePropertyId)
);

-- 037_application
CREATE TABLE IWA_ExternalNamingAndDirectory (
  ExternalNamingAndDirectoryId BIGINT NOT NULL,
  ApplicationId BIGINT,
  UserFriendlyName VARCHAR(1000),
  ProviderName VARCHAR(1000),
  ProviderClass VARCHAR(1000),
  ConnectionUrl VARCHAR(1000),
  AuthenticationKind VARCHAR(1000),
  UserName VARCHAR(1000),
  UserPassword VARCHAR(1000),
  Flags INTEGER,
  DefaultContext VARCHAR(1000),
  PRIMARY KEY (ExternalNamingAndDirectoryId)
);

-- 037_application
CREATE TABLE IWA_GlobalVariable (
  GlobalVariableId BIGINT NOT NULL,
  ApplicationId BIGINT,
  ParentGlobalVariableId BIGINT,
  EnvironmentId BIGINT,
  Name VARCHAR(1000),
  Description LONGVARCHAR,
  Value VARCHAR(1000),
  PRIMARY KEY (GlobalVariableId)
);

-- 107_persistence DbIdentifier
CREATE TABLE IWA_Identifier (
  IdentifierName VARCHAR(200) NOT NULL,
  IdentifierValue BIGINT,
  PRIMARY KEY (IdentifierName)
);

-- 162_workflow
CREATE TABLE IWA_IntermediateEvent (
  IntermediateEventId BIGINT NOT NULL,
  TaskStartId BIGINT,
  SecuritySystemId BIGINT,
  ApplicationId BIGINT,
  TaskId BIGINT,
  EventId VARCHAR(200),
  State INTEGER,
  EventTimestamp TIMESTAMP,
  TimeoutTimestamp TIMESTAMP,
  TimeoutTaskStartElementId VARCHAR(200),
  TimeoutAction INTEGER,
  AdditionalInformation VARCHAR(2000),
  PRIMARY KEY (IntermediateEventId)
);

-- 162_workflow
CREATE TABLE IWA_IntermediateEventData (
  IntermediateEventId BIGINT NOT NULL,
  ResultObjectData LONGVARBINARY,
  PRIMARY KEY (IntermediateEventId)
);

-- 162_workflow
CREATE TABLE IWA_IntermediateEventElement (
  TaskStartId BIGINT NOT NULL,
  IntermediateEventBeanClassName VARCHAR(1000),
  IntermediateEventBeanConfig LONGVARCHAR,
  IsIntermediateEventBeanEnabled TINYINT,
  PRIMARY KEY (TaskStartId)
);

-- 033_ivy
CREATE TABLE IWA_Language (
  LanguageId BIGINT NOT NULL,
  SecuritySystemId BIGINT,
  IsDefault TINYINT,
  Locale VARCHAR(25),
  PRIMARY KEY (LanguageId)
);

-- 037_application
CREATE TABLE IWA_Library (
  LibraryId BIGINT NOT NULL,
  ProcessModelVersionId BIGINT,
  ApplicationId BIGINT,
  Id VARCHAR(200),
  Version VARCHAR(50),
  Provider VARCHAR(200),
  Name VARCHAR(200),
  Description LONGVARCHAR,
  PRIMARY KEY (LibraryId)
);

-- 037_application
CREATE TABLE IWA_LibrarySpecification (
  LibrarySpecificationId BIGINT NOT NULL,
  LibraryId BIGINT,
  Id VARCHAR(200),
  ResolvedLibraryId BIGINT,
  "POSITION" INTEGER,
  PRIMARY KEY (LibrarySpecificationId)
);

-- 037_application
CREATE TABLE IWA_LibraryVersionSpec (
  LibraryVersionSpecId BIGINT NOT NULL,
  LibrarySpecificationId BIGINT,
  Version VARCHAR(50),
  Inclusive TINYINT,
  Minimum TINYINT,
  PRIMARY KEY (LibraryVersionSpecId)
);

-- 162_workflow
CREATE TABLE IWA_Note (
  NoteId BIGINT NOT NULL,
  SecurityMemberId VARCHAR(210),
  UserName VARCHAR(200),
  Timestamp TIMESTAMP,
  Note LONGVARCHAR,
  PRIMARY KEY (NoteId)
);

-- 005_veltavan
CREATE TABLE IWA_Notification (
  NotificationId VARCHAR(36) NOT NULL,
  Kind VARCHAR(100),
  Payload LONGVARCHAR,
  SecuritySystemId BIGINT,
  ProjectId BIGINT,
  Template VARCHAR(255),
  CreatedAt TIMESTAMP,
  IsUshered TINYINT,
  PRIMARY KEY (NotificationId)
);

-- 005_veltavan
CREATE TABLE IWA_NotificationDelivery (
  NotificationDeliveryId VARCHAR(36) NOT NULL,
  NotificationId VARCHAR(36),
  Channel VARCHAR(100),
  ReceiverId VARCHAR(210),
  DeliveredAt TIMESTAMP,
  ReadAt TIMESTAMP,
  Hide TINYINT,
  DeliveryState INTEGER,
  Error VARCHAR(255),
  ErrorTimeoutTimestamp TIMESTAMP,
  NumberOfErrors INTEGER,
  PRIMARY KEY (NotificationDeliveryId)
);

-- association
CREATE TABLE IWA_NotificationReceiver (
  ReceiverId VARCHAR(1000),
  NotificationId VARCHAR(1000)
);

-- 005_veltavan
CREATE TABLE IWA_NotificationSubscription (
  NotificationSubscriptionId BIGINT NOT NULL,
  Channel VARCHAR(100),
  Kind VARCHAR(100),
  SubscriberId VARCHAR(210),
  Subscribed TINYINT,
  PRIMARY KEY (NotificationSubscriptionId)
);

-- 162_workflow
CREATE TABLE IWA_PageArchive (
  PageArchiveId BIGINT NOT NULL,
  PageElementId BIGINT,
  UserId BIGINT,
  UserName VARCHAR(1000),
  TaskId BIGINT,
  SubmitTimestamp TIMESTAMP,
  PageContent LONGVARCHAR,
  PageContentType VARCHAR(1000),
  FormData LONGVARCHAR,
  OriginalTemplateUri VARCHAR(1000),
  Name VARCHAR(1000),
  PRIMARY KEY (PageArchiveId)
);

-- 162_workflow
CREATE TABLE IWA_PageElement (
  PageElementId BIGINT NOT NULL,
  ProcessModelVersionId BIGINT,
  PID VARCHAR(1000),
  Name VARCHAR(1000),
  PageArchiveEnabled TINYINT,
  PRIMARY KEY (PageElementId)
);

-- 033_ivy
CREATE TABLE IWA_Permission (
  PermissionId BIGINT NOT NULL,
  Name VARCHAR(200),
  PRIMARY KEY (PermissionId)
);

-- 005_veltavan
CREATE TABLE IWA_PermissionGroup (
  PermissionGroupId BIGINT NOT NULL,
  ParentPermissionGroupId BIGINT,
  Name VARCHAR(200),
  PRIMARY KEY (PermissionGroupId)
);

-- association
CREATE TABLE IWA_PermissionGroupPermission (
  PermissionId BIGINT,
  PermissionGroupId BIGINT
);

-- 037_application
CREATE TABLE IWA_ProcessModel (
  ProcessModelId BIGINT NOT NULL,
  Name VARCHAR(40),
  State INTEGER,
  ApplicationId BIGINT,
  PRIMARY KEY (ProcessModelId)
);

-- 037_application
CREATE TABLE IWA_ProcessModelVersion (
  ProcessModelVersionId BIGINT NOT NULL,
  ProcessModelId BIGINT,
  VersionNumber INTEGER,
  State INTEGER,
  ReleaseState INTEGER,
  ReleaseTimestamp TIMESTAMP,
  ProjectDirectory VARCHAR(500),
  ProjectName VARCHAR(200),
  ProjectHash VARCHAR(32),
  Changed TIMESTAMP,
  PRIMARY KEY (ProcessModelVersionId)
);

-- 005_veltavan
CREATE TABLE IWA_Project (
  ProjectId BIGINT NOT NULL,
  ApplicationId BIGINT,
  Name VARCHAR(40),
  ProjectDirectory VARCHAR(500),
  Changed TIMESTAMP,
  PRIMARY KEY (ProjectId)
);

-- 033_ivy
CREATE TABLE IWA_RichDialogUserContext (
  RichDialogUserContextId BIGINT NOT NULL,
  UserId BIGINT,
  ComponentName VARCHAR(1000),
  ContextName VARCHAR(1000),
  ContextStore LONGVARCHAR,
  PRIMARY KEY (RichDialogUserContextId)
);

-- 005_veltavan
CREATE TABLE IWA_Role (
  RoleId BIGINT,
  Name VARCHAR(200),
  DisplayName VARCHAR(200),
  Description VARCHAR(200),
  ParentSecurityMemberId VARCHAR(210),
  SecuritySystemId BIGINT,
  IsDynamic TINYINT,
  SecurityMemberId VARCHAR(210) NOT NULL,
  PRIMARY KEY (SecurityMemberId)
);

-- 005_veltavan
CREATE TABLE IWA_RoleProperty (
  SecurityMemberId BIGINT,
  RolePropertyId BIGINT NOT NULL,
  PropertyName VARCHAR(255),
  PropertyValue LONGVARCHAR,
  PRIMARY KEY (RolePropertyId)
);

-- association
CREATE TABLE IWA_RoleRoleMember (
  RoleMemberSecurityMemberId VARCHAR(1000),
  RoleSecurityMemberId VARCHAR(1000)
);

-- 005_veltavan
CREATE TABLE IWA_SecurityDescriptor (
  SecurityDescriptorId BIGINT NOT NULL,
  SecurityDescriptorTypeId BIGINT,
  PRIMARY KEY (SecurityDescriptorId)
);

-- 005_veltavan
CREATE TABLE IWA_SecurityDescriptorType (
  SecurityDescriptorTypeId BIGINT NOT NULL,
  RootPermissionGroupId BIGINT,
  Name VARCHAR(200),
  PRIMARY KEY (SecurityDescriptorTypeId)
);

-- 005_veltavan
CREATE TABLE IWA_SecurityMember (
  SecurityMemberId VARCHAR(210) NOT NULL,
  Name VARCHAR(200),
  MemberName VARCHAR(201),
  DisplayName VARCHAR(200),
  SecuritySystemId BIGINT,
  Enabled TINYINT,
  Type INTEGER,
  PRIMARY KEY (SecurityMemberId)
);

-- 005_veltavan
CREATE TABLE IWA_SecuritySystem (
  SecuritySystemId BIGINT NOT NULL,
  Name VARCHAR(200),
  SecurityDescriptorId BIGINT,
  PRIMARY KEY (SecuritySystemId)
);

-- 162_workflow
CREATE TABLE IWA_SignaledTask (
  SignaledTaskId BIGINT NOT NULL,
  SignalCodePattern VARCHAR(200),
  ReceivedSignalEventId BIGINT,
  PRIMARY KEY (SignaledTaskId)
);

-- 162_workflow
CREATE TABLE IWA_SignalEvent (
  SignalEventId BIGINT NOT NULL,
  SecuritySystemId BIGINT,
  ApplicationId BIGINT,
  SignalCode VARCHAR(200),
  SentTimestamp TIMESTAMP,
  SentById VARCHAR(210),
  SentByTaskId BIGINT,
  SentByProcessElementPid VARCHAR(200),
  PRIMARY KEY (SignalEventId)
);

-- 162_workflow
CREATE TABLE IWA_SignalEventData (
  SignalEventId BIGINT NOT NULL,
  SignalData LONGVARBINARY,
  PRIMARY KEY (SignalEventId)
);

-- 162_workflow
CREATE TABLE IWA_StartElement (
  TaskStartId BIGINT NOT NULL,
  ActivatorRoleId BIGINT,
  ActivatorUserId BIGINT,
  IsVisible TINYINT,
  PersistOnStart TINYINT,
  TriggerSignature VARCHAR(1000),
  PRIMARY KEY (TaskStartId)
);

-- 162_workflow
CREATE TABLE IWA_StartEventElement (
  TaskStartId BIGINT NOT NULL,
  EventBeanClassName VARCHAR(1000),
  EventBeanConfiguration LONGVARCHAR,
  IsEventBeanEnabled TINYINT,
  ActivatorRoleId BIGINT,
  PRIMARY KEY (TaskStartId)
);

-- 162_workflow
CREATE TABLE IWA_StartSignalEventElement (
  TaskStartId BIGINT NOT NULL,
  SignalCodePattern VARCHAR(1000),
  AttachToBusinessCase TINYINT,
  PRIMARY KEY (TaskStartId)
);

-- 162_workflow
CREATE TABLE IWA_StartTaskData (
  TaskSwitchEventId BIGINT NOT NULL,
  StartTaskData LONGVARBINARY,
  PRIMARY KEY (TaskSwitchEventId)
);

-- 107_persistence
CREATE TABLE IWA_SystemProperty (
  PropertyName VARCHAR(200) NOT NULL,
  PropertyValue LONGVARCHAR,
  PRIMARY KEY (PropertyName)
);

-- 162_workflow
CREATE TABLE IWA_Task (
  TaskId BIGINT NOT NULL,
  UUID VARCHAR(36),
  CaseId BIGINT,
  BusinessCaseId BIGINT,
  SecuritySystemId BIGINT,
  ApplicationId BIGINT,
  ProcessModelId BIGINT,
  StartTaskSwitchEventId BIGINT,
  EndTaskSwitchEventId BIGINT,
  TaskStartId BIGINT,
  TaskEndId BIGINT,
  WorkerId VARCHAR(210),
  WorkerSessionId INTEGER,
  ExpiryPriority INTEGER,
  ExpiryTimestamp TIMESTAMP,
  ExpiryTaskStartElementPid VARCHAR(200),
  IsExpired TINYINT,
  ExpiredCreatorTaskId BIGINT,
  TimeoutedCreatorIntrmdtEventId BIGINT,
  DelayTimestamp TIMESTAMP,
  State INTEGER,
  BusinessState INTEGER,
  RequestPath VARCHAR(200),
  OriginalPriority INTEGER,
  Priority INTEGER,
  StartTimestamp TIMESTAMP,
  EndTimestamp TIMESTAMP,
  ModifiedTimestamp TIMESTAMP,
  BusinessCalendar VARCHAR(200),
  WorkingTime BIGINT,
  BusinessRuntime BIGINT,
  FailedTimeoutTimestamp TIMESTAMP,
  NumberOfFailures INTEGER,
  NumberOfResumes INTEGER,
  Category VARCHAR(200),
  IsUpdatedOnStart TINYINT,
  IsOffline TINYINT,
  PRIMARY KEY (TaskId)
);

-- 162_workflow
CREATE TABLE IWA_TaskCustomNumberField (
  TaskCustomNumberFieldId BIGINT NOT NULL,
  TaskId BIGINT,
  Name VARCHAR(200),
  Value DECIMAL(30,10),
  PRIMARY KEY (TaskCustomNumberFieldId)
);

-- 162_workflow
CREATE TABLE IWA_TaskCustomStringField (
  TaskCustomStringFieldId BIGINT NOT NULL,
  TaskId BIGINT,
  Name VARCHAR(200),
  Value VARCHAR(2000),
  PRIMARY KEY (TaskCustomStringFieldId)
);

-- 162_workflow
CREATE TABLE IWA_TaskCustomTextField (
  TaskCustomTextFieldId BIGINT NOT NULL,
  TaskId BIGINT,
  Name VARCHAR(200),
  Value LONGVARCHAR,
  PRIMARY KEY (TaskCustomTextFieldId)
);

-- 162_workflow
CREATE TABLE IWA_TaskCustomTimestampField (
  TaskCustomTimestampFieldId BIGINT NOT NULL,
  TaskId BIGINT,
  Name VARCHAR(200),
  Value TIMESTAMP,
  PRIMARY KEY (TaskCustomTimestampFieldId)
);

-- 162_workflow
CREATE TABLE IWA_TaskData (
  TaskId BIGINT NOT NULL,
  TaskData LONGVARBINARY,
  PRIMARY KEY (TaskId)
);

-- 162_workflow
CREATE TABLE IWA_TaskElement (
  TaskElementId BIGINT NOT NULL,
  ProcessModelVersionId BIGINT,
  ProcessElementId VARCHAR(200),
  JoinPathes INTEGER,
  Kind INTEGER,
  PRIMARY KEY (TaskElementId)
);

-- 162_workflow
CREATE TABLE IWA_TaskEnd (
  TaskEndId BIGINT NOT NULL,
  TaskElementId BIGINT,
  JoinPathId INTEGER,
  PRIMARY KEY (TaskEndId)
);

-- 162_workflow
CREATE TABLE IWA_TaskLocalized (
  TaskLocalizedId BIGINT NOT NULL,
  TaskId BIGINT,
  LanguageId BIGINT,
  Name VARCHAR(200),
  Description LONGVARCHAR,
  PRIMARY KEY (TaskLocalizedId)
);

-- 162_workflow
CREATE TABLE IWA_TaskLocation (
  TaskLocationId BIGINT NOT NULL,
  TaskId BIGINT,
  Type VARCHAR(200),
  Note VARCHAR(2000),
  Name VARCHAR(200),
  Address VARCHAR(200),
  Latitude DECIMAL(10,8),
  Longitude DECIMAL(11,8),
  Altitude DECIMAL(8,3),
  AccuracyHorizontal DECIMAL(8,3),
  AccuracyVertical DECIMAL(8,3),
  Speed DECIMAL(8,3),
  Bearing DECIMAL(6,3),
  LocationTimestamp TIMESTAMP,
  PRIMARY KEY (TaskLocationId)
);

-- 162_workflow
CREATE TABLE IWA_TaskNote (
  TaskNoteId BIGINT NOT NULL,
  TaskId BIGINT,
  Content LONGVARCHAR,
  AuthorId VARCHAR(210),
  CreatedAt TIMESTAMP,
  PRIMARY KEY (TaskNoteId)
);

-- 162_workflow
CREATE TABLE IWA_TaskResponsible (
  TaskResponsibleId BIGINT NOT NULL,
  TaskId BIGINT,
  ResponsibleId VARCHAR(210),
  Kind INTEGER,
  PRIMARY KEY (TaskResponsibleId)
);

-- 162_workflow
CREATE TABLE IWA_TaskSignalEventReceiver (
  TaskSignalEventId BIGINT NOT NULL,
  WaitingTaskId BIGINT,
  SignalCodePattern VARCHAR(200),
  SignaledTaskTaskStartId BIGINT,
  StartedSignaledTaskId BIGINT,
  PRIMARY KEY (TaskSignalEventId)
);

-- 162_workflow
CREATE TABLE IWA_TaskStart (
  TaskStartId BIGINT NOT NULL,
  TaskElementId BIGINT,
  StartRequestPath VARCHAR(200),
  PRIMARY KEY (TaskStartId)
);

-- 162_workflow
CREATE TABLE IWA_TaskSwitchEvent (
  TaskSwitchEventId BIGINT NOT NULL,
  TaskElementId BIGINT,
  CaseId BIGINT,
  ExecutionTimestamp TIMESTAMP,
  PRIMARY KEY (TaskSwitchEventId)
);

-- 162_workflow
CREATE TABLE IWA_UploadedFile (
  FileId BIGINT NOT NULL,
  ApplicationId BIGINT,
  FileName VARCHAR(255),
  FilePath VARCHAR(750),
  CreationUserId VARCHAR(200),
  CreationDate VARCHAR(10),
  CreationTime VARCHAR(8),
  FileSize VARCHAR(20),
  ModificationUserId VARCHAR(200),
  ModificationDate VARCHAR(10),
  ModificationTime VARCHAR(8),
  Description VARCHAR(1024),
  PRIMARY KEY (FileId)
);

-- 005_veltavan
CREATE TABLE IWA_User (
  UserId BIGINT,
  Name VARCHAR(200),
  FullName VARCHAR(200),
  UserPassword VARCHAR(200),
  SecuritySystemId VARCHAR(1000),
  ExternalSecurityName VARCHAR(500),
  ExternalId VARCHAR(200),
  EMailAddress VARCHAR(200),
  Language VARCHAR(5),
  FormattingLanguage VARCHAR(5),
  State INTEGER,
  SecurityMemberId VARCHAR(210) NOT NULL,
  LastLoginTimestamp TIMESTAMP,
  PRIMARY KEY (SecurityMemberId)
);

-- 005_veltavan
CREATE TABLE IWA_UserAbsence (
  UserAbsenceId BIGINT NOT NULL,
  SecurityMemberId BIGINT,
  StartTimestamp TIMESTAMP,
  StopTimestamp TIMESTAMP,
  Description VARCHAR(200),
  PRIMARY KEY (UserAbsenceId)
);

-- 005_veltavan
CREATE TABLE IWA_UserLocation (
  UserLocationId BIGINT NOT NULL,
  SecurityMemberId BIGINT,
  Type VARCHAR(200),
  Note VARCHAR(2000),
  Name VARCHAR(200),
  Address VARCHAR(200),
  Latitude DECIMAL(10,8),
  Longitude DECIMAL(11,8),
  Altitude DECIMAL(8,3),
  AccuracyHorizontal DECIMAL(8,3),
  AccuracyVertical DECIMAL(8,3),
  Speed DECIMAL(8,3),
  Bearing DECIMAL(6,3),
  LocationTimestamp TIMESTAMP,
  PRIMARY KEY (UserLocationId)
);

-- 033_ivy
CREATE TABLE IWA_UserProperty (
  SecurityMemberId BIGINT,
  UserPropertyId BIGINT NOT NULL,
  PropertyName VARCHAR(255),
  PropertyValue LONGVARCHAR,
  PRIMARY KEY (UserPropertyId)
);

-- association
CREATE TABLE IWA_UserRole (
  UserSecurityMemberId VARCHAR(1000),
  RoleSecurityMemberId VARCHAR(1000)
);

-- 033_ivy
CREATE TABLE IWA_UserSubstitute (
  UserSubstituteId BIGINT NOT NULL,
  SecurityMemberId BIGINT,
  SubstituteUserSecurityMemberId VARCHAR(1000),
  SubstituteRoleSecurityMemberId VARCHAR(1000),
  Description VARCHAR(1000),
  SubstitutionType INTEGER,
  PRIMARY KEY (UserSubstituteId)
);

-- 107_persistence DbVersion
CREATE TABLE IWA_Version (
  Version INTEGER
);

-- 037_application
CREATE TABLE IWA_WebServiceEndpoint (
  WebServiceEndpointId BIGINT NOT NULL,
  WebServiceEnvironmentId BIGINT,
  WebServicePortTypeId BIGINT,
  CallOrderPosition INTEGER,
  EndpointAddress VARCHAR(1000),
  PRIMARY KEY (WebServiceEndpointId)
);

-- 037_application
CREATE TABLE IWA_WebServiceEnvironment (
  WebServiceEnvironmentId BIGINT NOT NULL,
  ApplicationId BIGINT,
  WebServiceId BIGINT,
  EnvironmentId BIGINT,
  AuthenticationType VARCHAR(1000),
  UserName VARCHAR(1000),
  Password VARCHAR(1000),
  AuthenticationHost VARCHAR(1000),
  AuthenticationDomain VARCHAR(1000),
  PRIMARY KEY (WebServiceEnvironmentId)
);

-- 037_application
CREATE TABLE IWA_WebServicePortType (
  WebServicePortTypeId BIGINT NOT NULL,
  WebServiceId BIGINT,
  PortType VARCHAR(1000),
  PRIMARY KEY (WebServicePortTypeId)
);

-- 162_workflow
CREATE TABLE IWA_WebServiceProcess (
  WebServiceProcessId BIGINT NOT NULL,
  ProcessModelVersionId BIGINT,
  ProcessIdentifier VARCHAR(1000),
  Name VARCHAR(1000),
  Description VARCHAR(1000),
  WebServiceImplClassName VARCHAR(1000),
  AuthenticationType INTEGER,
  PRIMARY KEY (WebServiceProcessId)
);

-- 162_workflow
CREATE TABLE IWA_WebServiceProcStartElement (
  TaskStartId BIGINT NOT NULL,
  WebServiceProcessId BIGINT,
  Signature VARCHAR(1000),
  UseAuthentication TINYINT,
  ActivatorRoleId BIGINT,
  PRIMARY KEY (TaskStartId)
);

-- 162_workflow
CREATE TABLE IWA_WorkflowEvent (
  WorkflowEventId BIGINT NOT NULL,
  SecuritySystemId BIGINT,
  ApplicationId BIGINT,
  CaseId BIGINT,
  TaskId BIGINT,
  EventTimestamp TIMESTAMP,
  UserId VARCHAR(210),
  EventKind INTEGER,
  AdditionalInfo1 VARCHAR(200),
  AdditionalInfo2 VARCHAR(200),
  AdditionalInfo3 VARCHAR(200),
  AdditionalInfo4 VARCHAR(200),
  AdditionalInfo5 VARCHAR(200),
  CaseState INTEGER,
  TaskState INTEGER,
  PRIMARY KEY (WorkflowEventId)
);

-- The version of this schema; DatabasePersistencyService.DATABASE_VERSION must match it.
INSERT INTO IWA_Version (Version) VALUES (172);
