/*
 * Exposes static Java entry points that forward one-to-one to javadtiJNI and return its int status
 * unchanged, covering server connection, client and file monitoring, settings, database and DSN
 * management, and dictionary work. Every JPv method is static synchronized, so calls through this
 * class run one at a time on the javadti class monitor. Values other than the status travel
 * through caller-allocated arrays and through struct wrappers reduced to their getCPtr value. The
 * class keeps no state: handles such as hServer, fileHandle and handle are produced by earlier
 * calls and must be passed back by the caller.
 */
package com.altevio.psql.utilities.javadti;

/**
 * Implementing javadtiConstants only makes its constants reachable by simple name here and through
 * this class; there are no fields, and the class gets the default public constructor.
 */
public class javadti implements javadtiConstants {
   /**
    * Neither encoding method is synchronized, unlike every JPv method, so either can run while
    * another thread holds the class monitor inside a native call.
    */
   public static void setJajpEncoding(boolean enable) {javadtiJNI.setJajpEncoding(enable);}
  public static boolean isJajpEncoding() {return javadtiJNI.isJajpEncoding();}

  /**
   * JPvStart and JPvStop only forward the call; nothing on this side records a started state, so
   * any needed pairing with the other calls is left to the caller and native code.
   */
  public static final synchronized int JPvStart() {return javadtiJNI.JPvStart();}

  public static final synchronized int JPvStop() {return javadtiJNI.JPvStop();}

  /**
   * hServer is an array because an array is the only argument type here through which the native
   * call can pass a value back; that int is the hServer taken by the server methods below.
   */
  public static final synchronized int JPvConnectServer(String serverName, String dsName, String dsPassword, int[] hServer) {return javadtiJNI.JPvConnectServer(serverName, dsName, dsPassword, hServer);}

  public static final synchronized int JPvDisconnect(int hServer) {return javadtiJNI.JPvDisconnect(hServer);}

  /**
   * The size and the byte buffer both come from the caller and go across unchecked; the same
   * bufferSize/buffer pairing recurs in the string getters below.
   */
  public static final synchronized int JPvGetServerName(int hServer, long[] bufferSize, byte[] buffer) {return javadtiJNI.JPvGetServerName(hServer, bufferSize, buffer);}

  public static final synchronized int JPvGetMkdeClientsData(int hServer, long[] clientCount) {return javadtiJNI.JPvGetMkdeClientsData(hServer, clientCount);}

  /**
   * Struct arguments never cross as Java objects: each is reduced with its class's static getCPtr
   * before the native call, and the same conversion is used for every struct parameter in this
   * class.
   */
  public static final synchronized int JPvGetMkdeClientId(int hServer, long index, PVCLIENTID clientId) {return javadtiJNI.JPvGetMkdeClientId(hServer, index, PVCLIENTID.getCPtr(clientId));}

  public static final synchronized int JPvGetMkdeClientInfo(int hServer, PVCLIENTID clientId, PVMKDECLIENTINFO clientInfo) {return javadtiJNI.JPvGetMkdeClientInfo(hServer, PVCLIENTID.getCPtr(clientId), PVMKDECLIENTINFO.getCPtr(clientInfo));}

  public static final synchronized int JPvGetMkdeClientHandlesData(int hServer, PVCLIENTID clientId, long[] fileHandlesCount) {return javadtiJNI.JPvGetMkdeClientHandlesData(hServer, PVCLIENTID.getCPtr(clientId), fileHandlesCount);}

  public static final synchronized int JPvGetMkdeClientHandleInfo(int hServer, PVCLIENTID clientId, long index, PVMKDECLIENTHDLINFO fileHandleInfo) {return javadtiJNI.JPvGetMkdeClientHandleInfo(hServer, PVCLIENTID.getCPtr(clientId), index, PVMKDECLIENTHDLINFO.getCPtr(fileHandleInfo));}

  /**
   * Like the other Free*Data calls, this takes only the server handle; the wrapper does not check
   * that a matching Get*Data call came first or that index values passed in between are in range.
   */
  public static final synchronized int JPvFreeMkdeClientsData(int hServer) {return javadtiJNI.JPvFreeMkdeClientsData(hServer);}

  public static final synchronized int JPvDisconnectMkdeClient(int hServer, PVCLIENTID clientId) {return javadtiJNI.JPvDisconnectMkdeClient(hServer, PVCLIENTID.getCPtr(clientId));}

  public static final synchronized int JPvGetMkdeCommStatEx(int hServer, PVCOMMSTATEX elementBuffer) {return javadtiJNI.JPvGetMkdeCommStatEx(hServer, PVCOMMSTATEX.getCPtr(elementBuffer));}

  public static final synchronized int JPvGetMkdeUsageEx(int hServer, PVMKDEUSAGEEX elementBuffer) {return javadtiJNI.JPvGetMkdeUsageEx(hServer, PVMKDEUSAGEEX.getCPtr(elementBuffer));}

  public static final synchronized int JPvGetMkdeVersion(int hServer, PVVERSION elementBuffer) {return javadtiJNI.JPvGetMkdeVersion(hServer, PVVERSION.getCPtr(elementBuffer));}

  public static final synchronized int JPvGetSQLConnectionsData(int hServer, long[] connectionsCount) {return javadtiJNI.JPvGetSQLConnectionsData(hServer, connectionsCount);}

  /**
   * This takes PVSQLCONNINFO; the overload further down takes PVSQLCONNINFO2, and the argument's
   * static type picks between them at compile time.
   */
  public static final synchronized int JPvGetSQLConnectionInfo(int hServer, long index, PVSQLCONNINFO connectionInfo) {return javadtiJNI.JPvGetSQLConnectionInfo(hServer, index, PVSQLCONNINFO.getCPtr(connectionInfo));}

  public static final synchronized int JPvFreeSQLConnectionsData(int hServer) {return javadtiJNI.JPvFreeSQLConnectionsData(hServer);}

  public static final synchronized int JPvDisconnectSQLConnection(int hServer, PVSQLCONNID connectionId) {return javadtiJNI.JPvDisconnectSQLConnection(hServer, PVSQLCONNID.getCPtr(connectionId));}

  public static final synchronized int JPvGetOpenFilesData(int hServer, long[] openFilesCount) {return javadtiJNI.JPvGetOpenFilesData(hServer, openFilesCount);}

  public static final synchronized int JPvGetFileHandleInfo(int hServer, String pvfsFileName, long index, PVFILEHDLINFO fileHandleInfo) {return javadtiJNI.JPvGetFileHandleInfo(hServer, pvfsFileName, index, PVFILEHDLINFO.getCPtr(fileHandleInfo));}

  /**
   * This takes PVFILEINFO; an overload further down takes PVFILEINFO2, so a plain null argument
   * would not compile without a cast.
   */
  public static final synchronized int JPvGetFileInfo(int hServer, String pvfsName, PVFILEINFO fileInfo) {return javadtiJNI.JPvGetFileInfo(hServer, pvfsName, PVFILEINFO.getCPtr(fileInfo));}

  public static final synchronized int JPvGetOpenFileName(int hServer, long index, long[] bufferSize, byte[] fileName) {return javadtiJNI.JPvGetOpenFileName(hServer, index, bufferSize, fileName);}

  public static final synchronized int JPvFreeOpenFilesData(int hServer) {return javadtiJNI.JPvFreeOpenFilesData(hServer);}

  public static final synchronized int JPvGetFileHandlesData(int hServer, String pvfsFileName, long[] totalHandles) {return javadtiJNI.JPvGetFileHandlesData(hServer, pvfsFileName, totalHandles);}

  public static final synchronized int JPvGetCategoryList(int hServer, long[] categoryIdList, long[] maxCategoryCount) {return javadtiJNI.JPvGetCategoryList(hServer, categoryIdList, maxCategoryCount);}

  public static final synchronized int JPvGetCategoryListCount(int hServer, long[] categoryTotal) {return javadtiJNI.JPvGetCategoryListCount(hServer, categoryTotal);}

  public static final synchronized int JPvGetCategoryInfo(int hServer, long categoryId, PVCATEGORYINFO categoryInfo) {return javadtiJNI.JPvGetCategoryInfo(hServer, categoryId, PVCATEGORYINFO.getCPtr(categoryInfo));}

  /**
   * enabled is a short array while onDisk is a plain int flag; both reach native code with no
   * conversion or range check.
   */
  public static final synchronized int JPvGetBooleanValue(int hServer, long settingId, short[] enabled, int onDisk) {return javadtiJNI.JPvGetBooleanValue(hServer, settingId, enabled, onDisk);}

  public static final synchronized int JPvGetLongValue(int hServer, long settingId, int[] value, int onDisk) {return javadtiJNI.JPvGetLongValue(hServer, settingId, value, onDisk);}

  public static final synchronized int JPvGetStringValue(int hServer, long settingId, long[] bufferSize, byte[] buffer, int onDisk) {return javadtiJNI.JPvGetStringValue(hServer, settingId, bufferSize, buffer, onDisk);}

  public static final synchronized int JPvGetStringValueSize(int hServer, long settingId, long[] bufferSize, int onDisk) {return javadtiJNI.JPvGetStringValueSize(hServer, settingId, bufferSize, onDisk);}

  public static final synchronized int JPvGetSelectionValue(int hServer, long selectionSettingId, long[] selectedItems, int[] selectedCount, int onDisk) {return javadtiJNI.JPvGetSelectionValue(hServer, selectionSettingId, selectedItems, selectedCount, onDisk);}

  /**
   * enable is an int, while JPvGetBooleanValue hands back a short array, so callers convert
   * between the two representations themselves.
   */
  public static final synchronized int JPvSetBooleanValue(int hServer, long booleanSettingId, int enable, int onDisk) {return javadtiJNI.JPvSetBooleanValue(hServer, booleanSettingId, enable, onDisk);}

  public static final synchronized int JPvSetLongValue(int hServer, long longSettingId, int longValue, int onDisk) {return javadtiJNI.JPvSetLongValue(hServer, longSettingId, longValue, onDisk);}

  public static final synchronized int JPvSetStringValue(int hServer, long stringSettingId, String newString, int onDisk) {return javadtiJNI.JPvSetStringValue(hServer, stringSettingId, newString, onDisk);}

  /**
   * numberOfUpdates is passed separately from settingIdentifiers, and nothing here checks that it
   * matches the array's length.
   */
  public static final synchronized int JPvSetSelectionValue(int hServer, long selectionSettingId, long numberOfUpdates, int[] settingIdentifiers, int onDisk) {return javadtiJNI.JPvSetSelectionValue(hServer, selectionSettingId, numberOfUpdates, settingIdentifiers, onDisk);}

  public static final synchronized int JPvGetValueLimit(int hServer, long longSettingId, int[] minimumValue, int[] maximumValue) {return javadtiJNI.JPvGetValueLimit(hServer, longSettingId, minimumValue, maximumValue);}

  public static final synchronized int JPvCountSelectionItems(int hServer, long selectionSettingId, long[] totalItems) {return javadtiJNI.JPvCountSelectionItems(hServer, selectionSettingId, totalItems);}

  public static final synchronized int JPvGetAllPossibleSelections(int hServer, long selectionSettingId, long[] selectedItem, long[] numberOfItems) {return javadtiJNI.JPvGetAllPossibleSelections(hServer, selectionSettingId, selectedItem, numberOfItems);}

  public static final synchronized int JPvGetSelectionString(int hServer, long selectionSettingId, long selectedItem, long[] bufferSize, byte[] selectedItemString) {return javadtiJNI.JPvGetSelectionString(hServer, selectionSettingId, selectedItem, bufferSize, selectedItemString);}

  public static final synchronized int JPvGetSelectionStringSize(int hServer, long selectionSettingId, long selectedItem, long[] bufferSize) {return javadtiJNI.JPvGetSelectionStringSize(hServer, selectionSettingId, selectedItem, bufferSize);}

  public static final synchronized int JPvGetStringType(int hServer, long stringSettingId, long[] stringType) {return javadtiJNI.JPvGetStringType(hServer, stringSettingId, stringType);}

  public static final synchronized int JPvGetSettingList(int hServer, long categoryId, long[] settingList, long[] maxSettingCount) {return javadtiJNI.JPvGetSettingList(hServer, categoryId, settingList, maxSettingCount);}

  public static final synchronized int JPvGetSettingInfo(int hServer, long settingId, PVSETTINGINFO settingInfo) {return javadtiJNI.JPvGetSettingInfo(hServer, settingId, PVSETTINGINFO.getCPtr(settingInfo));}

  public static final synchronized int JPvGetSettingListCount(int hServer, long categoryId, long[] settingTotal) {return javadtiJNI.JPvGetSettingListCount(hServer, categoryId, settingTotal);}

  public static final synchronized int JPvIsSettingAvailable(int hServer, long settingId) {return javadtiJNI.JPvIsSettingAvailable(hServer, settingId);}

  /**
   * Unlike the other setting calls, this one and the two help calls below take no server handle,
   * so they can be made without a connection from JPvConnectServer.
   */
  public static final synchronized int JPvGetSettingMap(long settingId, int[] file1, int[] file2) {return javadtiJNI.JPvGetSettingMap(settingId, file1, file2);}

  public static final synchronized int JPvGetSettingHelp(long settingId, long[] bufferSize, byte[] settingHelp) {return javadtiJNI.JPvGetSettingHelp(settingId, bufferSize, settingHelp);}

  /**
   * Takes bufferSize with no byte buffer, unlike JPvGetSettingHelp, which takes both; the other
   * *Size methods follow the same shape.
   */
  public static final synchronized int JPvGetSettingHelpSize(long settingId, long[] bufferSize) {return javadtiJNI.JPvGetSettingHelpSize(settingId, bufferSize);}

  public static final synchronized int JPvGetSettingUnits(int hServer, long settingId, PVSETTINGUNIT settingUnit) {return javadtiJNI.JPvGetSettingUnits(hServer, settingId, PVSETTINGUNIT.getCPtr(settingUnit));}

  public static final synchronized int JPvGetSettingUnitsSize(int hServer, long settingId, long[] nameBufferSize, long[] units) {return javadtiJNI.JPvGetSettingUnitsSize(hServer, settingId, nameBufferSize, units);}

  public static final synchronized int JPvGetBooleanStrings(int hServer, long settingId, PVBOOLSTR booleanStrings) {return javadtiJNI.JPvGetBooleanStrings(hServer, settingId, PVBOOLSTR.getCPtr(booleanStrings));}

  public static final synchronized int JPvGetDbNamesData(int hServer, long[] databaseCount) {return javadtiJNI.JPvGetDbNamesData(hServer, databaseCount);}

  public static final synchronized int JPvFreeDbNamesData(int hServer) {return javadtiJNI.JPvFreeDbNamesData(hServer);}

  public static final synchronized int JPvGetDbName(int hServer, long index, long[] dbNameLength, byte[] dbName) {return javadtiJNI.JPvGetDbName(hServer, index, dbNameLength, dbName);}

  public static final synchronized int JPvCreateDatabase(int hServer, String dbName, String dictionaryPath, String dataPath, long dwFlags) {return javadtiJNI.JPvCreateDatabase(hServer, dbName, dictionaryPath, dataPath, dwFlags);}

  /**
   * deleteFiles, like the countFlags of the DSN listing calls, is a Java char passed across
   * unconverted.
   */
  public static final synchronized int JPvDropDatabase(int hServer, String dbName, char deleteFiles) {return javadtiJNI.JPvDropDatabase(hServer, dbName, deleteFiles);}

  public static final synchronized int JPvModifyDatabase(int hServer, String oldDbName, String newDbName, String dictionaryPath, String dataPath, long dwSetFlags) {return javadtiJNI.JPvModifyDatabase(hServer, oldDbName, newDbName, dictionaryPath, dataPath, dwSetFlags);}

  public static final synchronized int JPvCheckDbInfo(int hServer, String dbName, long dwOptions) {return javadtiJNI.JPvCheckDbInfo(hServer, dbName, dwOptions);}

  public static final synchronized int JPvGetDbServerName(int hServer, String dbName, long[] bufferSize, byte[] buffer, short[] dbEnabled) {return javadtiJNI.JPvGetDbServerName(hServer, dbName, bufferSize, buffer, dbEnabled);}

  public static final synchronized int JPvGetDbFlags(int hServer, String dbName, long[] flags) {return javadtiJNI.JPvGetDbFlags(hServer, dbName, flags);}

  public static final synchronized int JPvGetDbDictionaryPath(int hServer, String dbName, long[] bufferSize, byte[] dictionaryPathBuffer) {return javadtiJNI.JPvGetDbDictionaryPath(hServer, dbName, bufferSize, dictionaryPathBuffer);}

  public static final synchronized int JPvGetDbDataPath(int hServer, String dbName, long[] bufferSize, byte[] dataPathBuffer) {return javadtiJNI.JPvGetDbDataPath(hServer, dbName, bufferSize, dataPathBuffer);}

  public static final synchronized int JPvGetDSN(int hServer, String dsName, PVDSNINFO dsnInfo) {return javadtiJNI.JPvGetDSN(hServer, dsName, PVDSNINFO.getCPtr(dsnInfo));}

  /**
   * JPvGetDSNEx and JPvGetDSNEx2 fill the same PVDSNINFO type but forward to distinct native
   * methods; Ex2 adds engineFileType and languageBinds arrays.
   */
  public static final synchronized int JPvGetDSNEx(int hServer, String dsName, PVDSNINFO dsnInfo, int[] driverType) {return javadtiJNI.JPvGetDSNEx(hServer, dsName, PVDSNINFO.getCPtr(dsnInfo), driverType);}

  public static final synchronized int JPvCountDSNs(int hServer, long[] dsCount, char countFlags) {return javadtiJNI.JPvCountDSNs(hServer, dsCount, countFlags);}

  /**
   * The parameter is spelled buffersize here but plays the same size role as bufferSize elsewhere.
   */
  public static final synchronized int JPvListDSNs(int hServer, long[] buffersize, byte[] dsnBuffer, char countFlags) {return javadtiJNI.JPvListDSNs(hServer, buffersize, dsnBuffer, countFlags);}

  public static final synchronized int JPvCreateDSN(int hServer, String dsnName, String dbName, String dsnDescription, int flags) {return javadtiJNI.JPvCreateDSN(hServer, dsnName, dbName, dsnDescription, flags);}

  public static final synchronized int JPvModifyDSN(int hServer, String dsnName, String dbName, String dsnDescription, int flags) {return javadtiJNI.JPvModifyDSN(hServer, dsnName, dbName, dsnDescription, flags);}

  public static final synchronized int JPvDeleteDSN(int hServer, String dsnName) {return javadtiJNI.JPvDeleteDSN(hServer, dsnName);}

  /**
   * Here the buffer comes before bufferSize, the reverse of the other string getters, so argument
   * order must be kept when editing callers.
   */
  public static final synchronized int JPvGetEngineInformation(int hServer, byte[] buffer, long[] bufferSize, long[] majorVersion, long[] minorVersion, long[] buildNumber) {return javadtiJNI.JPvGetEngineInformation(hServer, buffer, bufferSize, majorVersion, minorVersion, buildNumber);}

  /**
   * The *2 DSN and database variants add a language-binds int and call their own native methods
   * rather than the originals with an extra argument.
   */
  public static final synchronized int JPvCreateDSN2(int hServer, String dsnName, String dbName, String dsnDescription, int flags, int languageBinds) {return javadtiJNI.JPvCreateDSN2(hServer, dsnName, dbName, dsnDescription, flags, languageBinds);}

  public static final synchronized int JPvModifyDSN2(int hServer, String dsnName, String dbName, String dsnDescription, int flags, int languageBinds) {return javadtiJNI.JPvModifyDSN2(hServer, dsnName, dbName, dsnDescription, flags, languageBinds);}

  public static final synchronized int JPvGetDSNEx2(int hServer, String dsName, PVDSNINFO dsnInfo, int[] engineFileType, int[] languageBinds) {return javadtiJNI.JPvGetDSNEx2(hServer, dsName, PVDSNINFO.getCPtr(dsnInfo), engineFileType, languageBinds);}

  /**
   * dwFlags is a long, while the constants meant for it are ints, so they widen on the way in.
   */
  public static final synchronized int JPvCreateDatabase2(int hServer, String dbName, String dictionaryPath, String dataPath, long dwFlags, int createLanguageBinds) {return javadtiJNI.JPvCreateDatabase2(hServer, dbName, dictionaryPath, dataPath, dwFlags, createLanguageBinds);}

  public static final synchronized int JPvModifyDatabase2(int hServer, String oldDbName, String newDbName, String dictionaryPath, String dataPath, long dwSetFlags, int modifyLanguageBinds) {return javadtiJNI.JPvModifyDatabase2(hServer, oldDbName, newDbName, dictionaryPath, dataPath, dwSetFlags, modifyLanguageBinds);}

  public static final synchronized int JPvGetDbCodePage(int hServer, String pszDbName, int[] pnCodePage) {return javadtiJNI.JPvGetDbCodePage(hServer, pszDbName, pnCodePage);}

  /**
   * The dictionary methods take no server handle; the int written into fileHandle is what
   * JPvCloseDictionary, the table lookups and JPvOpenDatabase expect.
   */
  public static final synchronized int JPvOpenDictionary(String ddfPath, int[] fileHandle, String username, String password) {return javadtiJNI.JPvOpenDictionary(ddfPath, fileHandle, username, password);}

  public static final synchronized int JPvCreateDictionary(String ddfPath, int[] fileHandle, String username, String password) {return javadtiJNI.JPvCreateDictionary(ddfPath, fileHandle, username, password);}

  public static final synchronized int JPvCloseDictionary(int fileHandle) {return javadtiJNI.JPvCloseDictionary(fileHandle);}

  /**
   * name precedes nameLen here, while JPvCobolSchemaExec puts the length first, so positional
   * arguments differ between similar calls.
   */
  public static final synchronized int JPvGetTableName(int fileHandle, int tableIndex, byte[] name, int[] nameLen) {return javadtiJNI.JPvGetTableName(fileHandle, tableIndex, name, nameLen);}

  public static final synchronized int JPvGetFileName(int fileHandle, String tableName, byte[] name, int[] nameLen) {return javadtiJNI.JPvGetFileName(fileHandle, tableName, name, nameLen);}

  public static final synchronized int JPvGetTableCount(int fileHandle, int[] numTables) {return javadtiJNI.JPvGetTableCount(fileHandle, numTables);}

  /**
   * Converts a dictionary fileHandle into the separate handle taken by JPvCloseDatabase, the
   * security calls, JPvCobolSchemaExec, JPvGetTableStat and JPvGetBtrvFileList.
   */
  public static final synchronized int JPvOpenDatabase(int fileHandle, String owner, String ownerName, String ownerPassword, int[] handle) {return javadtiJNI.JPvOpenDatabase(fileHandle, owner, ownerName, ownerPassword, handle);}

  public static final synchronized int JPvCloseDatabase(int handle) {return javadtiJNI.JPvCloseDatabase(handle);}

  public static final synchronized int JPvSecureDatabase(int handle, String name, String ownerName, String ownerPassword) {return javadtiJNI.JPvSecureDatabase(handle, name, ownerName, ownerPassword);}

  public static final synchronized int JPvUnSecureDatabase(int handle, String name, String owner, String password) {return javadtiJNI.JPvUnSecureDatabase(handle, name, owner, password);}

  public static final synchronized int JPvIsDatabaseSecured(int handle, String name, long[] optionsBits) {return javadtiJNI.JPvIsDatabaseSecured(handle, name, optionsBits);}

  /**
   * schemaNameLen comes before schemaName here, opposite to JPvGetTableName.
   */
  public static final synchronized int JPvCobolSchemaExec(int handle, String ddfFileName, int[] schemaNameLen, byte[] schemaName) {return javadtiJNI.JPvCobolSchemaExec(handle, ddfFileName, schemaNameLen, schemaName);}

  public static final synchronized int JPvGetTableStat(int handle, String tableName, TABLESTAT2 tsp) {return javadtiJNI.JPvGetTableStat(handle, tableName, TABLESTAT2.getCPtr(tsp));}

  /**
   * subDirsToo is an int flag rather than a boolean; fileList and fileListLen are the caller's
   * buffer and its length.
   */
  public static final synchronized int JPvGetBtrvFileList(int handle, String locationPath, int subDirsToo, byte[] fileList, int[] fileListLen) {return javadtiJNI.JPvGetBtrvFileList(handle, locationPath, subDirsToo, fileList, fileListLen);}

  /**
   * Takes no handle, so it reads whatever error state the native side holds, not one tied to a
   * particular server or dictionary.
   */
  public static final synchronized int JPvGetError(byte[] errorMessage, int[] len) {return javadtiJNI.JPvGetError(errorMessage, len);}

  public static final synchronized int JPvGetFileHandleInfoEx(int hServer, String pvfsFileName, long index, PVFILEHDLINFOEX fileHandleInfo) {return javadtiJNI.JPvGetFileHandleInfoEx(hServer, pvfsFileName, index, PVFILEHDLINFOEX.getCPtr(fileHandleInfo));}

  /**
   * Forwards to the same javadtiJNI method name as the PVFILEINFO version, differing only in which
   * class's getCPtr supplies the argument.
   */
  public static final synchronized int JPvGetFileInfo(int hServer, String pvfsName, PVFILEINFO2 fileInfo) {return javadtiJNI.JPvGetFileInfo(hServer, pvfsName, PVFILEINFO2.getCPtr(fileInfo));}

  public static final synchronized int JPvGetSQLConnectionInfo(int hServer, long index, PVSQLCONNINFO2 connectionInfo) {return javadtiJNI.JPvGetSQLConnectionInfo(hServer, index, PVSQLCONNINFO2.getCPtr(connectionInfo));}

  /**
   * Although this overloads JPvGetMkdeUsageEx, it forwards to the separate native
   * JPvGetMkdeUsageEx2, so the static type of elementBuffer decides which native routine runs; a
   * bare null argument is ambiguous and does not compile.
   */
  public static final synchronized int JPvGetMkdeUsageEx(int hServer, PVMKDEUSAGEEX2 elementBuffer) {return javadtiJNI.JPvGetMkdeUsageEx2(hServer, PVMKDEUSAGEEX2.getCPtr(elementBuffer));}

}
