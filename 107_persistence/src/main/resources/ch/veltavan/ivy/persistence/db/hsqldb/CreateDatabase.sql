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
  Name VARCHAR(200),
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
  PropertyName VARCHAR(50),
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
  Name VARCHAR(200),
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
  Name VARCHAR(200),
  Description LONGVARCHAR,
  BusinessCalendarId BIGINT,
  PRIMARY KEY (EnvironmentId)
);

-- 162_workflow
CREATE TABLE IWA_EventLog (
  EventLogId BIGINT NOT NULL,
  TimeStamp TIMESTAMP,
  Server VARCHAR(255),
  System VARCHAR(20),
  Subsystem VARCHAR(20),
  ApplicationName VARCHAR(40),
  Environment VARCHAR(200),
  GroupId VARCHAR(20),
  EventDate TIMESTAMP,
  EventTime TIMESTAMP,
  Initiator VARCHAR(200),
  UserName VARCHAR(200),
  Source VARCHAR(255),
  Severity INTEGER,
  ObjectId VARCHAR(20),
  ObjectType VARCHAR(40),
  ObjectSubType VARCHAR(40),
  Context VARCHAR(255),
  IsBusinessEvent TINYINT,
  EventCategory VARCHAR(20),
  EventSubCategory VARCHAR(20),
  EventType VARCHAR(20),
  EventSubType VARCHAR(20),
  UserComment VARCHAR(255),
  ErrorCode VARCHAR(20),
  Message VARCHAR(255),
  PRIMARY KEY (EventLogId)
);

-- 162_workflow
CREATE TABLE IWA_EventLogCaseHistory (
  CaseId BIGINT NOT NULL,
  ApplicationName VARCHAR(40),
  ProcessModelName VARCHAR(40),
  CreatorUserName VARCHAR(200),
  Name VARCHAR(200),
  DisplayDescriptionTemplate VARCHAR(2000),
  Description VARCHAR(2000),
  StartTimestamp TIMESTAMP,
  EndTimestamp TIMESTAMP,
  Priority INTEGER,
  ProcessCategoryCode VARCHAR(20),
  ProcessCategoryName VARCHAR(200),
  ProcessCode VARCHAR(20),
  ProcessName VARCHAR(200),
  TypeCode VARCHAR(20),
  TypeName VARCHAR(200),
  SubTypeCode VARCHAR(20),
  SubTypeName VARCHAR(200),
  BusinessStartTimestamp TIMESTAMP,
  BusinessMilestoneTimestamp TIMESTAMP,
  BusinessPriority VARCHAR(200),
  BusinessCreatorUser VARCHAR(200),
  BusinessMainContactType VARCHAR(200),
  BusinessMainContactId INTEGER,
  BusinessMainContactName VARCHAR(200),
  BusinessMainContactDocDbCode VARCHAR(20),
  BusinessMainContactFolderId VARCHAR(200),
  BusinessCorrespondentId INTEGER,
  BusinessObjectCode VARCHAR(20),
  BusinessObjectName VARCHAR(200),
  BusinessObjectDocDbCode VARCHAR(20),
  BusinessObjectFolderId VARCHAR(200),
  CustomVarCharField1 VARCHAR(2000),
  CustomVarCharField2 VARCHAR(2000),
  CustomVarCharField3 VARCHAR(2000),
  CustomVarCharField4 VARCHAR(2000),
  CustomVarCharField5 VARCHAR(2000),
  CustomDecimalField1 DECIMAL(30,10),
  CustomDecimalField2 DECIMAL(30,10),
  CustomDecimalField3 DECIMAL(30,10),
  CustomDecimalField4 DECIMAL(30,10),
  CustomDecimalField5 DECIMAL(30,10),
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
  EventData LONGVARCHAR,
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
  WorkerUserName VARCHAR(200),
  Name VARCHAR(200),
  Description VARCHAR(2000),
  Priority INTEGER,
  KindCode VARCHAR(20),
  KindName VARCHAR(200),
  BusinessMilestoneTimestamp TIMESTAMP,
  CustomVarCharField1 VARCHAR(2000),
  CustomVarCharField2 VARCHAR(2000),
  CustomVarCharField3 VARCHAR(2000),
  CustomVarCharField4 VARCHAR(2000),
  CustomVarCharField5 VARCHAR(2000),
  CustomDecimalField1 DECIMAL(30,10),
  CustomDecimalField2 DECIMAL(30,10),
  CustomDecimalField3 DECIMAL(30,10),
  CustomDecimalField4 DECIMAL(30,10),
  CustomDecimalField5 DECIMAL(30,10),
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
  UserFriendlyName VARCHAR(40),
  ConnectionUrl VARCHAR(2000),
  DriverName VARCHAR(200),
  UserName VARCHAR(40),
  UserPassword VARCHAR(200),
  AccessFlags INTEGER,
  MaxNumberOfConnections INTEGER,
  AutoCommitEnabled TINYINT,
  PRIMARY KEY (ExternalDatabaseId)
);

-- 037_application
CREATE TABLE IWA_ExternalDatabaseProperty (
  ExternalDatabasePropertyId BIGINT NOT NULL,
  ExternalDatabaseId BIGINT,
  PropertyName VARCHAR(255),
  PropertyValue LONGVARCHAR,
  PRIMARY KEY (ExternalDatabasePropertyId)
);

-- 037_application
CREATE TABLE IWA_ExternalNamingAndDirectory (
  ExternalNamingAndDirectoryId BIGINT NOT NULL,
  ApplicationId BIGINT,
  UserFriendlyName VARCHAR(40),
  ProviderName VARCHAR(40),
  ProviderClass VARCHAR(200),
  ConnectionUrl VARCHAR(2000),
  AuthenticationKind VARCHAR(40),
  UserName VARCHAR(200),
  UserPassword VARCHAR(200),
  Flags INTEGER,
  DefaultContext VARCHAR(200),
  PRIMARY KEY (ExternalNamingAndDirectoryId)
);

-- 037_application
CREATE TABLE IWA_GlobalVariable (
  GlobalVariableId BIGINT NOT NULL,
  ApplicationId BIGINT,
  ParentGlobalVariableId BIGINT,
  EnvironmentId BIGINT,
  Name VARCHAR(200),
  Description LONGVARCHAR,
  Value VARCHAR(2000),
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
  IntermediateEventBeanClassName VARCHAR(200),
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
  UserName VARCHAR(200),
  TaskId BIGINT,
  SubmitTimestamp TIMESTAMP,
  PageContent LONGVARCHAR,
  PageContentType VARCHAR(255),
  FormData LONGVARCHAR,
  OriginalTemplateUri VARCHAR(500),
  Name VARCHAR(200),
  PRIMARY KEY (PageArchiveId)
);

-- 162_workflow
CREATE TABLE IWA_PageElement (
  PageElementId BIGINT NOT NULL,
  ProcessModelVersionId BIGINT,
  PID VARCHAR(200),
  Name VARCHAR(200),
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
  SecurityMemberId VARCHAR(210),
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
  TriggerSignature VARCHAR(2000),
  PRIMARY KEY (TaskStartId)
);

-- 162_workflow
CREATE TABLE IWA_StartEventElement (
  TaskStartId BIGINT NOT NULL,
  EventBeanClassName VARCHAR(200),
  EventBeanConfiguration LONGVARCHAR,
  IsEventBeanEnabled TINYINT,
  ActivatorRoleId BIGINT,
  PRIMARY KEY (TaskStartId)
);

-- 162_workflow
CREATE TABLE IWA_StartSignalEventElement (
  TaskStartId BIGINT NOT NULL,
  SignalCodePattern VARCHAR(200),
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
  SecuritySystemId BIGINT,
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
  SecurityMemberId VARCHAR(210),
  StartTimestamp TIMESTAMP,
  StopTimestamp TIMESTAMP,
  Description VARCHAR(200),
  PRIMARY KEY (UserAbsenceId)
);

-- 005_veltavan
CREATE TABLE IWA_UserLocation (
  UserLocationId BIGINT NOT NULL,
  SecurityMemberId VARCHAR(210),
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
  SecurityMemberId VARCHAR(210),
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
  SecurityMemberId VARCHAR(210),
  SubstituteUserSecurityMemberId VARCHAR(210),
  SubstituteRoleSecurityMemberId VARCHAR(210),
  Description VARCHAR(200),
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
  EndpointAddress VARCHAR(2000),
  PRIMARY KEY (WebServiceEndpointId)
);

-- 037_application
CREATE TABLE IWA_WebServiceEnvironment (
  WebServiceEnvironmentId BIGINT NOT NULL,
  ApplicationId BIGINT,
  WebServiceId BIGINT,
  EnvironmentId BIGINT,
  AuthenticationType VARCHAR(200),
  UserName VARCHAR(200),
  Password VARCHAR(200),
  AuthenticationHost VARCHAR(200),
  AuthenticationDomain VARCHAR(200),
  PRIMARY KEY (WebServiceEnvironmentId)
);

-- 037_application
CREATE TABLE IWA_WebServicePortType (
  WebServicePortTypeId BIGINT NOT NULL,
  WebServiceId BIGINT,
  PortType VARCHAR(200),
  PRIMARY KEY (WebServicePortTypeId)
);

-- 162_workflow
CREATE TABLE IWA_WebServiceProcess (
  WebServiceProcessId BIGINT NOT NULL,
  ProcessModelVersionId BIGINT,
  ProcessIdentifier VARCHAR(200),
  Name VARCHAR(200),
  Description VARCHAR(2000),
  WebServiceImplClassName VARCHAR(200),
  AuthenticationType INTEGER,
  PRIMARY KEY (WebServiceProcessId)
);

-- 162_workflow
CREATE TABLE IWA_WebServiceProcStartElement (
  TaskStartId BIGINT NOT NULL,
  WebServiceProcessId BIGINT,
  Signature VARCHAR(2000),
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

-- Initial rows that the engine reads by fixed id or name when it starts.
-- Permissions: the ids of the well known permissions in IPermission; a name is its constant's name
-- in camel case (USER_SET_PASSWORD -> UserSetPassword), the form that PermissionCheck rules use.
INSERT INTO IWA_Permission (PermissionId, Name) VALUES
  (0, 'AdministrateWorkflow'),
  (1, 'ViewOwnCreatedCaseWorkflowHistory'),
  (2, 'ViewOwnWorkTaskWorkflowHistory'),
  (3, 'ViewProcessData'),
  (4, 'ViewTasksOfCase'),
  (5, 'DelegateTasks'),
  (6, 'ViewUserSubstitutes'),
  (7, 'EditUserSubstitutes'),
  (8, 'ViewUserAbsences'),
  (9, 'EditUserAbsences'),
  (10, 'ViewPageArchive'),
  (100, 'UserSetPassword'),
  (101, 'UserSetOwnPassword'),
  (102, 'UserSetFullName'),
  (103, 'UserSetOwnFullName'),
  (104, 'UserReadFullName'),
  (105, 'UserReadOwnFullName'),
  (106, 'UserReadName'),
  (107, 'UserReadOwnName'),
  (108, 'UserSetEMailAddress'),
  (109, 'UserSetOwnEMailAddress'),
  (110, 'UserReadEMailAddress'),
  (111, 'UserReadOwnEMailAddress'),
  (112, 'UserSetEMailLanguage'),
  (113, 'UserSetOwnEMailLanguage'),
  (114, 'UserReadEMailLanguage'),
  (115, 'UserReadOwnEMailLanguage'),
  (116, 'UserSetEMailNotification'),
  (117, 'UserSetOwnEMailNotification'),
  (118, 'UserReadEMailNotification'),
  (119, 'UserReadOwnEMailNotification'),
  (120, 'UserSetProperty'),
  (121, 'UserSetOwnProperty'),
  (122, 'UserReadProperty'),
  (123, 'UserReadOwnProperty'),
  (124, 'UserRemoveProperty'),
  (125, 'UserRemoveOwnProperty'),
  (126, 'UserReadPropertyNames'),
  (127, 'UserReadOwnPropertyNames'),
  (128, 'UserAddRole'),
  (129, 'UserRemoveRole'),
  (130, 'UserReadRoles'),
  (131, 'UserReadOwnRoles'),
  (132, 'UserCreateAbsence'),
  (133, 'UserCreateOwnAbsence'),
  (134, 'UserDeleteAbsence'),
  (135, 'UserDeleteOwnAbsence'),
  (136, 'UserReadAbsences'),
  (137, 'UserReadOwnAbsences'),
  (138, 'UserCreateSubstitute'),
  (139, 'UserCreateOwnSubstitute'),
  (140, 'UserDeleteSubstitute'),
  (141, 'UserDeleteOwnSubstitute'),
  (142, 'UserReadSubstitutes'),
  (143, 'UserReadOwnSubstitutes'),
  (144, 'UserReadSubstitutions'),
  (145, 'UserReadOwnSubstitutions'),
  (146, 'UserReadExternalSecurityName'),
  (147, 'UserReadOwnExternalSecurityName'),
  (148, 'RoleReadName'),
  (149, 'RoleReadDisplayDescription'),
  (150, 'RoleReadDisplayDescriptionTemplate'),
  (151, 'RoleSetDisplayDescription'),
  (152, 'RoleTreeNavigation'),
  (153, 'RoleCreate'),
  (154, 'RoleDelete'),
  (155, 'RoleSetExternalSecurityName'),
  (156, 'RoleReadExternalSecurityName'),
  (157, 'RoleReadUsers'),
  (158, 'RoleMove'),
  (159, 'RoleReadDisplayName'),
  (160, 'RoleReadDisplayNameTemplate'),
  (161, 'RoleSetDisplayName'),
  (162, 'RoleReadAll'),
  (163, 'UserCreate'),
  (164, 'UserDelete'),
  (165, 'UserReadAll'),
  (166, 'SessionReadAll'),
  (167, 'SessionDestroy'),
  (168, 'SessionCreate'),
  (169, 'SecurityReadExternalSecuritySystemProvider'),
  (170, 'SecurityReadConfiguration'),
  (171, 'SecurityTriggerSynchronization'),
  (172, 'SessionWriteHttpSessionIdentifier'),
  (173, 'SecurityDescriptorReadAllPermissions'),
  (174, 'SecurityDescriptorReadOwner'),
  (175, 'SecurityDescriptorReadSecurityDescriptorType'),
  (176, 'SecurityDescriptorReadAccessControl'),
  (177, 'SecurityDescriptorGrantPermission'),
  (178, 'SecurityDescriptorUngrantPermission'),
  (179, 'SecurityDescriptorDenyPermission'),
  (180, 'SecurityDescriptorUndenyPermission'),
  (181, 'SecurityDescriptorReadPermissionAccess'),
  (182, 'SecurityDescriptorReadAllPermissionAccess'),
  (183, 'SessionReadSessionUserUnknown'),
  (184, 'SessionReadSessionUser'),
  (185, 'SessionAssignRole'),
  (186, 'SessionWriteOwnAttribute'),
  (187, 'SessionWriteAttribute'),
  (188, 'SessionReadOwnAttribute'),
  (189, 'SessionReadAttribute'),
  (190, 'SessionDeleteOwnAttribute'),
  (191, 'SessionDeleteAttribute'),
  (192, 'SessionReadOwnAttributeNames'),
  (193, 'SessionReadAttributeNames'),
  (194, 'SessionLogoutSessionUser'),
  (195, 'SessionReadAbsent'),
  (196, 'SessionReadActiveSubstitutions'),
  (197, 'SessionReadIsMemberThroughActiveSubstitution'),
  (198, 'SessionReadHttpSessionIdentifier'),
  (199, 'SessionReadAllMySessions'),
  (200, 'SessionCanActAsUser'),
  (201, 'SessionHasRole'),
  (202, 'ApplicationCreate'),
  (203, 'ApplicationDelete'),
  (204, 'ApplicationRead'),
  (205, 'ApplicationReadAll'),
  (206, 'SystemPropertyReadAll'),
  (207, 'SystemPropertyRead'),
  (208, 'LanguageCreate'),
  (209, 'LanguageRead'),
  (210, 'LanguageReadAll'),
  (211, 'ProcessModelVersionRead'),
  (212, 'ProcessModelVersionReadAll'),
  (213, 'SystemPropertyReadValue'),
  (214, 'SystemPropertyWriteValue'),
  (215, 'ProcessModelDelete'),
  (216, 'ProcessModelRead'),
  (217, 'ProcessModelCreate'),
  (218, 'ApplicationReadActivityOperationState'),
  (219, 'ApplicationReadActivityState'),
  (220, 'ApplicationReadAttribute'),
  (221, 'ApplicationReadAttributeNames'),
  (222, 'ApplicationDeleteAttribute'),
  (223, 'ApplicationWriteAttribute'),
  (224, 'ApplicationReadDescription'),
  (225, 'ApplicationReadSecuritySystemName'),
  (226, 'ApplicationReadFileAreaDirectory'),
  (227, 'LibraryReadAll'),
  (228, 'ApplicationReadName'),
  (229, 'ApplicationReadOwnerName'),
  (230, 'ApplicationWriteDescription'),
  (231, 'ApplicationWriteDownloadPassword'),
  (232, 'ApplicationWriteFileAreaDirectory'),
  (233, 'ApplicationWriteOwnerName'),
  (234, 'ApplicationWriteOwnerPassword'),
  (235, 'ExternalDatabaseConfigurationRead'),
  (236, 'ExternalDatabaseConfigurationDelete'),
  (237, 'ExternalDatabaseConfigurationCreate'),
  (238, 'ApplicationActivate'),
  (239, 'ApplicationDeactivate'),
  (240, 'ApplicationLock'),
  (241, 'ExternalDatabaseConfigurationReadAccessFlags'),
  (242, 'ExternalDatabaseConfigurationWriteAccessFlags'),
  (243, 'ExternalDatabaseConfigurationReadDatabaseConnectionConfiguration'),
  (244, 'ExternalDatabaseConfigurationWriteDatabaseConnectionConfiguration'),
  (245, 'ExternalDatabaseConfigurationReadMaxConnections'),
  (246, 'ExternalDatabaseConfigurationWriteMaxConnections'),
  (247, 'ExternalDatabaseConfigurationReadUserFriendlyName'),
  (248, 'ExternalDatabaseConfigurationWriteUserFriendlyName'),
  (249, 'ProcessModelReadName'),
  (250, 'ProcessModelReadDescription'),
  (251, 'ProcessModelWriteDescription'),
  (252, 'ProcessModelReadProjectDirectory'),
  (253, 'ProcessModelReadFileDirectory'),
  (254, 'ProcessModelVersionCreate'),
  (257, 'ProcessModelReadActivityState'),
  (258, 'ProcessModelReadInheritedActivityState'),
  (259, 'ProcessModelReadActivityOperationState'),
  (260, 'ProcessModelActivate'),
  (261, 'ProcessModelDeactivate'),
  (262, 'ProcessModelLock'),
  (263, 'ProcessModelVersionReadName'),
  (264, 'ProcessModelVersionReadVersionName'),
  (265, 'ProcessModelVersionReadDescription'),
  (266, 'ProcessModelVersionReadVersionNumber'),
  (267, 'ProcessModelVersionReadActivityState'),
  (268, 'ProcessModelVersionReadInheritedActivityState'),
  (269, 'ProcessModelVersionReadActivityOperationState'),
  (270, 'ProcessModelVersionReadReleaseState'),
  (271, 'ProcessModelVersionReadNumberOfElements'),
  (272, 'ProcessModelVersionReadLastChangeDate'),
  (273, 'ProcessModelVersionReadLastChangeBy'),
  (274, 'ProcessModelVersionReadLastChangeFromHost'),
  (275, 'ProcessModelVersionReadReleaseTimestamp'),
  (276, 'ProcessModelVersionReadScheduledReleaseTimestamp'),
  (277, 'ProcessModelVersionReadProjectDirectory'),
  (278, 'ProjectRead'),
  (279, 'ProjectReadName'),
  (280, 'ProcessModelVersionWriteUpdate'),
  (281, 'ProcessModelVersionActivate'),
  (282, 'ProcessModelVersionDeactivate'),
  (283, 'ProcessModelVersionLock'),
  (284, 'ProcessModelVersionRelease'),
  (285, 'ProcessModelVersionDelete'),
  (286, 'ProcessModelVersionReadAllRunningCasesFinished'),
  (287, 'LibraryCreate'),
  (288, 'LibraryDelete'),
  (289, 'LibraryRead'),
  (290, 'LibraryReadId'),
  (291, 'LibraryWriteId'),
  (292, 'LibraryReadName'),
  (293, 'LibraryWriteName'),
  (294, 'LibraryReadProvider'),
  (295, 'LibraryWriteProvider'),
  (296, 'LibraryReadVersion'),
  (297, 'LibraryWriteVersion'),
  (298, 'LibraryReadDescription'),
  (299, 'LibraryWriteDescription'),
  (300, 'LibrarySpecificationCreate'),
  (301, 'LibrarySpecificationDelete'),
  (302, 'LibrarySpecificationRead'),
  (303, 'LibrarySpecificationReadAll'),
  (304, 'LibraryReadDependent'),
  (305, 'LibraryReadAllDependent'),
  (306, 'LibraryReadRequired'),
  (307, 'LibraryReadAllRequired'),
  (308, 'LibraryReadCircularDependent'),
  (309, 'LibraryReadResolved'),
  (310, 'LibrarySpecificationReadId'),
  (311, 'LibrarySpecificationWriteId'),
  (312, 'LibrarySpecificationReadResolved'),
  (313, 'LibraryVersionSpecificationRead'),
  (314, 'LibraryVersionSpecificationCreate'),
  (315, 'LibraryVersionSpecificationDelete'),
  (320, 'LibrarySpecificationReadResolvedLibraryResolved'),
  (321, 'LibraryVersionSpecificationReadVersion'),
  (322, 'LibraryVersionSpecificationWriteVersion'),
  (323, 'LibraryVersionSpecificationReadInclusive'),
  (324, 'LibraryVersionSpecificationWriteInclusive'),
  (325, 'ProcessModelReadAll'),
  (326, 'ApplicationReadFileDirectory'),
  (327, 'TaskRead'),
  (328, 'CaseDelete'),
  (329, 'CaseReadAll'),
  (330, 'CaseRead'),
  (331, 'CaseCategoryReadAll'),
  (332, 'TaskReadAll'),
  (333, 'TaskCategoryReadAll'),
  (334, 'WorkflowEventReadAll'),
  (335, 'IntermediateEventReadAll'),
  (336, 'IntermediateEventFire'),
  (337, 'IntermediateEventElementReadAll'),
  (338, 'IntermediateEventElementRead'),
  (339, 'IntermediateEventElementDelete'),
  (340, 'IntermediateEventElementCreate'),
  (341, 'StartEventElementRead'),
  (342, 'StartEventElementReadAll'),
  (343, 'StartEventElementDelete'),
  (344, 'StartEventElementCreate'),
  (345, 'StartElementRead'),
  (346, 'StartElementReadAll'),
  (347, 'StartElementDelete'),
  (348, 'StartElementCreate'),
  (349, 'ProcessStartReadAll'),
  (350, 'ProcessStartRead'),
  (351, 'StartElementReadActivator'),
  (352, 'StartElementReadVisible'),
  (353, 'StartEventElementReadEventBeanClassName'),
  (354, 'StartEventElementReadEventBeanConfiguration'),
  (355, 'StartEventElementReadEventBeanEnabled'),
  (356, 'StartEventElementWriteEventBeanEnabled'),
  (357, 'TaskElementRead'),
  (358, 'TaskStartReadUserFriendlyStartRequestPath'),
  (359, 'TaskStartReadStartRequestPath'),
  (360, 'TaskEndReadJoinPathId'),
  (361, 'TaskEndReadJoinRequestPath'),
  (362, 'TaskEndReadFullJoinRequestPath'),
  (363, 'TaskElementReadJoinPathes'),
  (364, 'TaskElementReadKind'),
  (365, 'TaskStartReadAll'),
  (366, 'TaskEndReadAll'),
  (367, 'TaskElementReadProcessElementId'),
  (368, 'TaskElementReadName'),
  (369, 'TaskElementReadDescription'),
  (370, 'TaskSwitchEventReadAll'),
  (371, 'TaskReadOwnCaseTasks'),
  (372, 'CaseReadOwnCaseOfTask'),
  (373, 'IntermediateEventWriteTimeoutTimestamp'),
  (374, 'IntermediateEventReadTimeoutTimestamp'),
  (375, 'IntermediateEventReadTimeoutTaskStartElementId'),
  (376, 'IntermediateEventReadTimeoutAction'),
  (377, 'IntermediateEventReadState'),
  (378, 'IntermediateEventReadResultObject'),
  (380, 'IntermediateEventReadEventTimestamp'),
  (381, 'IntermediateEventReadEventIdentifier'),
  (382, 'IntermediateEventReadAdditionalInformation'),
  (383, 'IntermediateEventElementWriteEventBeanConfiguration'),
  (384, 'IntermediateEventElementWriteEventBeanClassName'),
  (385, 'IntermediateEventElementWriteEventBeanEnabled'),
  (386, 'IntermediateEventElementReadEventBeanEnabled'),
  (387, 'IntermediateEventElementReadEventBeanConfiguration'),
  (388, 'IntermediateEventElementReadEventBeanClassName'),
  (390, 'TaskReadAllOwnWorking'),
  (391, 'TaskReadAllOwnLocked'),
  (392, 'CaseReadAllOwnRoleStarted'),
  (393, 'CaseReadAllOwnStarted'),
  (394, 'TaskReadAllOwnWork'),
  (395, 'TaskReadAllOwnWorkedOn'),
  (396, 'TaskReadAllOwnRoleWorkedOn'),
  (397, 'ProcessStartReadAllOwnStartable'),
  (398, 'TaskParkOwnWorkingTask'),
  (399, 'TaskResetOwnWorkingTask'),
  (400, 'CaseCategoriesReadAllOwnStarted'),
  (401, 'TaskCategoriesReadAllOwnWork'),
  (402, 'TaskCategoriesReadAllWorkedOn'),
  (403, 'CaseReadCreatorUser'),
  (404, 'CaseDestroy'),
  (405, 'CaseReadStartTimestamp'),
  (406, 'CaseReadEndTimestamp'),
  (407, 'CaseReadName'),
  (408, 'CaseWriteName'),
  (409, 'CaseReadDescription'),
  (410, 'CaseWriteDescription'),
  (411, 'CaseReadState'),
  (412, 'NoteCreate'),
  (413, 'NoteReadAll'),
  (414, 'NoteDelete'),
  (415, 'CaseWriteAdditionalProperty'),
  (416, 'CaseReadAdditionalProperty'),
  (417, 'CaseReadAllAdditionalPropertyNames'),
  (418, 'CaseReadBusinessCorrespondentId'),
  (419, 'CaseWriteBusinessCorrespondentId'),
  (420, 'CaseReadBusinessCreatorUser'),
  (421, 'CaseWriteBusinessCreatorUser'),
  (422, 'CaseReadBusinessMainContactDocumentDatabaseCode'),
  (423, 'CaseWriteBusinessMainContactDocumentDatabaseCode'),
  (424, 'CaseReadBusinessMainContactFolderId'),
  (425, 'CaseWriteBusinessMainContactFolderId'),
  (426, 'CaseReadBusinessMainContactId'),
  (427, 'CaseWriteBusinessMainContactId'),
  (428, 'CaseReadBusinessMainContactName'),
  (429, 'CaseWriteBusinessMainContactName'),
  (430, 'CaseReadBusinessMainContactType'),
  (431, 'CaseWriteBusinessMainContactType'),
  (432, 'CaseReadBusinessMilestoneTimestamp'),
  (433, 'CaseWriteBusinessMilestoneTimestamp'),
  (434, 'CaseReadBusinessObjectCode'),
  (435, 'CaseWriteBusinessObjectCode'),
  (436, 'CaseReadBusinessObjectDocumentDatabaseCode'),
  (437, 'CaseWriteBusinessObjectDocumentDatabaseCode'),
  (438, 'CaseReadBusinessObjectFolderId'),
  (439, 'CaseWriteBusinessObjectFolderId'),
  (440, 'CaseReadBusinessObjectName'),
  (441, 'CaseWriteBusinessObjectName'),
  (442, 'CaseReadBusinessPriority'),
  (443, 'CaseWriteBusinessPriority'),
  (444, 'CaseReadBusinessStartTimestamp'),
  (445, 'CaseWriteBusinessStartTimestamp'),
  (446, 'CaseReadCreatorUserName'),
  (447, 'CaseReadCustomDecimalField1'),
  (448, 'CaseWriteCustomDecimalField1'),
  (449, 'CaseReadCustomDecimalField2'),
  (450, 'CaseWriteCustomDecimalField2'),
  (451, 'CaseReadCustomDecimalField3'),
  (452, 'CaseWriteCustomDecimalField3'),
  (453, 'CaseReadCustomDecimalField4'),
  (454, 'CaseWriteCustomDecimalField4'),
  (455, 'CaseReadCustomDecimalField5'),
  (456, 'CaseWriteCustomDecimalField5'),
  (457, 'CaseReadCustomTimestampField1'),
  (458, 'CaseWriteCustomTimestampField1'),
  (459, 'CaseReadCustomTimestampField2'),
  (460, 'CaseWriteCustomTimestampField2'),
  (461, 'CaseReadCustomTimestampField3'),
  (462, 'CaseWriteCustomTimestampField3'),
  (463, 'CaseReadCustomTimestampField4'),
  (464, 'CaseWriteCustomTimestampField4'),
  (465, 'CaseReadCustomTimestampField5'),
  (466, 'CaseWriteCustomTimestampField5'),
  (467, 'CaseReadCustomVarCharField1'),
  (468, 'CaseWriteCustomVarCharField1'),
  (469, 'CaseReadCustomVarCharField2'),
  (470, 'CaseWriteCustomVarCharField2'),
  (471, 'CaseReadCustomVarCharField3'),
  (472, 'CaseWriteCustomVarCharField3'),
  (473, 'CaseReadCustomVarCharField4'),
  (474, 'CaseWriteCustomVarCharField4'),
  (475, 'CaseReadCustomVarCharField5'),
  (476, 'CaseWriteCustomVarCharField5'),
  (477, 'CaseReadDisplayDescriptionTemplate'),
  (478, 'CaseReadDisplayNameTemplate'),
  (479, 'CaseReadPriority'),
  (480, 'CaseWritePriority'),
  (481, 'CaseReadProcessCategoryCode'),
  (482, 'CaseReadProcessCategoryName'),
  (483, 'CaseWriteProcessCategory'),
  (484, 'CaseReadProcessCode'),
  (485, 'CaseReadProcessName'),
  (486, 'CaseWriteProcess'),
  (487, 'CaseReadTypeCode'),
  (488, 'CaseReadTypeName'),
  (489, 'CaseWriteType'),
  (490, 'CaseReadSubTypeCode'),
  (491, 'CaseReadSubTypeName'),
  (492, 'CaseWriteSubType'),
  (493, 'TaskSwitchEventRead'),
  (494, 'IntermediateEventRead'),
  (495, 'TaskReadWorkerSession'),
  (496, 'TaskReadState'),
  (497, 'TaskReadRequestPath'),
  (498, 'TaskReadName'),
  (499, 'TaskWriteName'),
  (500, 'TaskReadDescription'),
  (501, 'TaskWriteDescription'),
  (502, 'TaskReadPriority'),
  (503, 'TaskReadExpiryPriority'),
  (504, 'TaskWriteExpiryPriority'),
  (505, 'TaskReadOriginalPriority'),
  (506, 'TaskWriteOriginalPriority'),
  (507, 'TaskReadActivator'),
  (508, 'TaskReadActivatorName'),
  (509, 'TaskWriteActivator'),
  (510, 'TaskReadExpiryActivator'),
  (511, 'TaskReadExpiryActivatorName'),
  (512, 'TaskWriteExpiryActivator'),
  (513, 'TaskReadOriginalActivator'),
  (514, 'TaskReadOriginalActivatorName'),
  (515, 'TaskWriteOriginalActivator'),
  (516, 'TaskReadDelayTimestamp'),
  (517, 'TaskWriteDelayTimestamp'),
  (518, 'TaskReadExpiryTimestamp'),
  (520, 'TaskReadWorkerUser'),
  (521, 'TaskReadStartTimestamp'),
  (522, 'TaskReadEndTimestamp'),
  (523, 'TaskReadBusinessMilestoneTimestamp'),
  (524, 'TaskWriteBusinessMilestoneTimestamp'),
  (525, 'TaskReadDisplayDescriptionTemplate'),
  (526, 'TaskReadExpiryTaskStartElementPid'),
  (527, 'TaskReadKindCode'),
  (528, 'TaskReadKindName'),
  (529, 'TaskWriteKind'),
  (530, 'TaskReadDisplayNameTemplate'),
  (531, 'TaskReadWorkerUserName'),
  (532, 'TaskReadCustomDecimalField1'),
  (533, 'TaskWriteCustomDecimalField1'),
  (534, 'TaskReadCustomDecimalField2'),
  (535, 'TaskWriteCustomDecimalField2'),
  (536, 'TaskReadCustomDecimalField3'),
  (537, 'TaskWriteCustomDecimalField3'),
  (538, 'TaskReadCustomDecimalField4'),
  (539, 'TaskWriteCustomDecimalField4'),
  (540, 'TaskReadCustomDecimalField5'),
  (541, 'TaskWriteCustomDecimalField5'),
  (542, 'TaskReadCustomTimestampField1'),
  (543, 'TaskWriteCustomTimestampField1'),
  (544, 'TaskReadCustomTimestampField2'),
  (545, 'TaskWriteCustomTimestampField2'),
  (546, 'TaskReadCustomTimestampField3'),
  (547, 'TaskWriteCustomTimestampField3'),
  (548, 'TaskReadCustomTimestampField4'),
  (549, 'TaskWriteCustomTimestampField4'),
  (550, 'TaskReadCustomTimestampField5'),
  (551, 'TaskWriteCustomTimestampField5'),
  (552, 'TaskReadCustomVarCharField1'),
  (553, 'TaskWriteCustomVarCharField1'),
  (554, 'TaskReadCustomVarCharField2'),
  (555, 'TaskWriteCustomVarCharField2'),
  (556, 'TaskReadCustomVarCharField3'),
  (557, 'TaskWriteCustomVarCharField3'),
  (558, 'TaskReadCustomVarCharField4'),
  (559, 'TaskWriteCustomVarCharField4'),
  (560, 'TaskReadCustomVarCharField5'),
  (561, 'TaskWriteCustomVarCharField5'),
  (562, 'TaskReadIsExpiry'),
  (563, 'TaskReset'),
  (564, 'TaskDestroy'),
  (565, 'TaskWriteAdditionalProperty'),
  (566, 'TaskReadAdditionalProperty'),
  (567, 'TaskReadAllAdditionalPropertyNames'),
  (568, 'TaskStartRead'),
  (569, 'TaskEndRead'),
  (570, 'CaseReadAllOwnInvolved'),
  (571, 'CaseCategoriesReadAllOwnInvolved'),
  (572, 'CaseReadAllOwnRoleInvolved'),
  (573, 'CaseCategoriesReadAllOwnRoleInvolved'),
  (574, 'ApplicationReadConfigurationProperty'),
  (575, 'ApplicationReadAllConfigurationProperties'),
  (576, 'ApplicationConfigurationPropertyReadValue'),
  (577, 'ApplicationConfigurationPropertyWriteValue'),
  (578, 'PageArchiveReadAll'),
  (579, 'TaskPageArchiveReadAll'),
  (580, 'TaskReadProcessData'),
  (581, 'RolePropertyRead'),
  (582, 'RolePropertyWrite'),
  (583, 'LibrarySpecificationWriteResolved'),
  (584, 'ApplicationCustomPropertyRead'),
  (585, 'ApplicationCustomPropertyWrite'),
  (586, 'DocumentRead'),
  (587, 'DocumentWrite'),
  (588, 'DocumentOfInvolvedCaseRead'),
  (589, 'DocumentOfInvolvedCaseWrite'),
  (590, 'CaseAttachToBusinessCase'),
  (591, 'CaseReadSubCases'),
  (592, 'CaseReadCategory'),
  (593, 'CaseWriteCategory'),
  (594, 'TaskReadCategory'),
  (595, 'TaskWriteCategory'),
  (596, 'TaskWriteExpiryTimestamp');

-- Permission groups: group 1 holds the personal permissions (DefaultPermissions reads it as the
-- defaults of top-level roles); it is a child of the root group of both descriptor types.
INSERT INTO IWA_PermissionGroup (PermissionGroupId, ParentPermissionGroupId, Name) VALUES
  (1, 2, 'PersonalPermissions'),
  (2, NULL, 'WellKnownPermissions');

-- Group 1: the user's and session's OWN permissions; group 2: all others.
INSERT INTO IWA_PermissionGroupPermission (PermissionId, PermissionGroupId) VALUES
  (101, 1), (103, 1), (105, 1), (107, 1), (109, 1), (111, 1), (113, 1), (115, 1),
  (117, 1), (119, 1), (121, 1), (123, 1), (125, 1), (127, 1), (131, 1), (133, 1),
  (135, 1), (137, 1), (139, 1), (141, 1), (143, 1), (145, 1), (147, 1), (186, 1),
  (188, 1), (190, 1), (192, 1),
  (0, 2), (1, 2), (2, 2), (3, 2), (4, 2), (5, 2), (6, 2), (7, 2),
  (8, 2), (9, 2), (10, 2), (100, 2), (102, 2), (104, 2), (106, 2), (108, 2),
  (110, 2), (112, 2), (114, 2), (116, 2), (118, 2), (120, 2), (122, 2), (124, 2),
  (126, 2), (128, 2), (129, 2), (130, 2), (132, 2), (134, 2), (136, 2), (138, 2),
  (140, 2), (142, 2), (144, 2), (146, 2), (148, 2), (149, 2), (150, 2), (151, 2),
  (152, 2), (153, 2), (154, 2), (155, 2), (156, 2), (157, 2), (158, 2), (159, 2),
  (160, 2), (161, 2), (162, 2), (163, 2), (164, 2), (165, 2), (166, 2), (167, 2),
  (168, 2), (169, 2), (170, 2), (171, 2), (172, 2), (173, 2), (174, 2), (175, 2),
  (176, 2), (177, 2), (178, 2), (179, 2), (180, 2), (181, 2), (182, 2), (183, 2),
  (184, 2), (185, 2), (187, 2), (189, 2), (191, 2), (193, 2), (194, 2), (195, 2),
  (196, 2), (197, 2), (198, 2), (199, 2), (200, 2), (201, 2), (202, 2), (203, 2),
  (204, 2), (205, 2), (206, 2), (207, 2), (208, 2), (209, 2), (210, 2), (211, 2),
  (212, 2), (213, 2), (214, 2), (215, 2), (216, 2), (217, 2), (218, 2), (219, 2),
  (220, 2), (221, 2), (222, 2), (223, 2), (224, 2), (225, 2), (226, 2), (227, 2),
  (228, 2), (229, 2), (230, 2), (231, 2), (232, 2), (233, 2), (234, 2), (235, 2),
  (236, 2), (237, 2), (238, 2), (239, 2), (240, 2), (241, 2), (242, 2), (243, 2),
  (244, 2), (245, 2), (246, 2), (247, 2), (248, 2), (249, 2), (250, 2), (251, 2),
  (252, 2), (253, 2), (254, 2), (257, 2), (258, 2), (259, 2), (260, 2), (261, 2),
  (262, 2), (263, 2), (264, 2), (265, 2), (266, 2), (267, 2), (268, 2), (269, 2),
  (270, 2), (271, 2), (272, 2), (273, 2), (274, 2), (275, 2), (276, 2), (277, 2),
  (278, 2), (279, 2), (280, 2), (281, 2), (282, 2), (283, 2), (284, 2), (285, 2),
  (286, 2), (287, 2), (288, 2), (289, 2), (290, 2), (291, 2), (292, 2), (293, 2),
  (294, 2), (295, 2), (296, 2), (297, 2), (298, 2), (299, 2), (300, 2), (301, 2),
  (302, 2), (303, 2), (304, 2), (305, 2), (306, 2), (307, 2), (308, 2), (309, 2),
  (310, 2), (311, 2), (312, 2), (313, 2), (314, 2), (315, 2), (320, 2), (321, 2),
  (322, 2), (323, 2), (324, 2), (325, 2), (326, 2), (327, 2), (328, 2), (329, 2),
  (330, 2), (331, 2), (332, 2), (333, 2), (334, 2), (335, 2), (336, 2), (337, 2),
  (338, 2), (339, 2), (340, 2), (341, 2), (342, 2), (343, 2), (344, 2), (345, 2),
  (346, 2), (347, 2), (348, 2), (349, 2), (350, 2), (351, 2), (352, 2), (353, 2),
  (354, 2), (355, 2), (356, 2), (357, 2), (358, 2), (359, 2), (360, 2), (361, 2),
  (362, 2), (363, 2), (364, 2), (365, 2), (366, 2), (367, 2), (368, 2), (369, 2),
  (370, 2), (371, 2), (372, 2), (373, 2), (374, 2), (375, 2), (376, 2), (377, 2),
  (378, 2), (380, 2), (381, 2), (382, 2), (383, 2), (384, 2), (385, 2), (386, 2),
  (387, 2), (388, 2), (390, 2), (391, 2), (392, 2), (393, 2), (394, 2), (395, 2),
  (396, 2), (397, 2), (398, 2), (399, 2), (400, 2), (401, 2), (402, 2), (403, 2),
  (404, 2), (405, 2), (406, 2), (407, 2), (408, 2), (409, 2), (410, 2), (411, 2),
  (412, 2), (413, 2), (414, 2), (415, 2), (416, 2), (417, 2), (418, 2), (419, 2),
  (420, 2), (421, 2), (422, 2), (423, 2), (424, 2), (425, 2), (426, 2), (427, 2),
  (428, 2), (429, 2), (430, 2), (431, 2), (432, 2), (433, 2), (434, 2), (435, 2),
  (436, 2), (437, 2), (438, 2), (439, 2), (440, 2), (441, 2), (442, 2), (443, 2),
  (444, 2), (445, 2), (446, 2), (447, 2), (448, 2), (449, 2), (450, 2), (451, 2),
  (452, 2), (453, 2), (454, 2), (455, 2), (456, 2), (457, 2), (458, 2), (459, 2),
  (460, 2), (461, 2), (462, 2), (463, 2), (464, 2), (465, 2), (466, 2), (467, 2),
  (468, 2), (469, 2), (470, 2), (471, 2), (472, 2), (473, 2), (474, 2), (475, 2),
  (476, 2), (477, 2), (478, 2), (479, 2), (480, 2), (481, 2), (482, 2), (483, 2),
  (484, 2), (485, 2), (486, 2), (487, 2), (488, 2), (489, 2), (490, 2), (491, 2),
  (492, 2), (493, 2), (494, 2), (495, 2), (496, 2), (497, 2), (498, 2), (499, 2),
  (500, 2), (501, 2), (502, 2), (503, 2), (504, 2), (505, 2), (506, 2), (507, 2),
  (508, 2), (509, 2), (510, 2), (511, 2), (512, 2), (513, 2), (514, 2), (515, 2),
  (516, 2), (517, 2), (518, 2), (520, 2), (521, 2), (522, 2), (523, 2), (524, 2),
  (525, 2), (526, 2), (527, 2), (528, 2), (529, 2), (530, 2), (531, 2), (532, 2),
  (533, 2), (534, 2), (535, 2), (536, 2), (537, 2), (538, 2), (539, 2), (540, 2),
  (541, 2), (542, 2), (543, 2), (544, 2), (545, 2), (546, 2), (547, 2), (548, 2),
  (549, 2), (550, 2), (551, 2), (552, 2), (553, 2), (554, 2), (555, 2), (556, 2),
  (557, 2), (558, 2), (559, 2), (560, 2), (561, 2), (562, 2), (563, 2), (564, 2),
  (565, 2), (566, 2), (567, 2), (568, 2), (569, 2), (570, 2), (571, 2), (572, 2),
  (573, 2), (574, 2), (575, 2), (576, 2), (577, 2), (578, 2), (579, 2), (580, 2),
  (581, 2), (582, 2), (583, 2), (584, 2), (585, 2), (586, 2), (587, 2), (588, 2),
  (589, 2), (590, 2), (591, 2), (592, 2), (593, 2), (594, 2), (595, 2), (596, 2);

-- Descriptor types by the names in ISecurityDescriptorType, and the one descriptor of type System
-- (SecurityManager reads it; the security systems create their Application descriptors).
INSERT INTO IWA_SecurityDescriptorType (SecurityDescriptorTypeId, RootPermissionGroupId, Name) VALUES
  (1, 2, 'Application'),
  (2, 2, 'System');
INSERT INTO IWA_SecurityDescriptor (SecurityDescriptorId, SecurityDescriptorTypeId) VALUES
  (1, 2);

-- The version of this schema; DatabasePersistencyService.DATABASE_VERSION must match it.
INSERT INTO IWA_Version (Version) VALUES (172);
