/*
 * Gives the builder its user-visible text as localized strings held in public static fields. On
 * first use of the class, the static initializer passes the bundle base name and this class to
 * Eclipse NLS. NLS reads the matching properties file for the current locale and writes each value
 * into the field with the same name. Other code then reads the fields directly, passing any value
 * that carries {0}-style placeholders through NLS.bind. Field names and properties keys must match
 * exactly, including case, in every locale file.
 */
package com.altevio.psql.utilities.ddfbuilder;

import org.eclipse.osgi.util.NLS;

/**
 * Subclassing NLS is the usual Eclipse pattern for a message holder. The class keeps no instance
 * state, and each lookup is a plain static field read, so there is no per-call cost once loading
 * has finished.
 */
public class Messages extends NLS
{
    /**
     * This is a base name, not a file path: dots become directory separators, so NLS looks for
     * messages.properties in this package. It tries locale-suffixed variants first, such as
     * messages_de_CH.properties and then messages_de.properties, before the unsuffixed file. The
     * trailing marker tells the Eclipse string externalization tooling to leave this literal
     * alone, and it is a compile-time constant, so it already holds its value when the static
     * block runs.
     */
    private static final String BUNDLE_NAME = "com.altevio.psql.utilities.ddfbuilder.messages"; //$NON-NLS-1$

    /**
     * Every field here must stay public, static and non-final, because NLS assigns the fields by
     * reflection and a final field could not be filled. The field name is the lookup key, so
     * renaming a field without renaming its key in each properties file leaves the field holding
     * the missing-message placeholder instead of real text.
     */
    public static String ActionBuilder_Clear_Log_File;
    public static String ActionBuilder_Help_Builder;
    public static String ActionBuilder_View_DDF_Log;
    /**
     * Keys without a prefix, like these two, load exactly the same way as the prefixed groups. The
     * prefix is only part of the key name and has no meaning to NLS.
     */
    public static String BtrieveKeySegmentNumber;
    public static String BtrieveType;
	/**
	 * The mixed tab and space indentation in these declarations has no effect. Declaration order
	 * does not matter either, because NLS matches each key by name, not by position.
	 */
	public static String ChangeDataFileDlg_DlgMsg;
	public static String ChangeDataFileDlg_DlgTitle;
	public static String ChangeDataFileDlg_Error_Drive;
	public static String ChangeDataFileDlg_Error_InvalidFile;
	public static String ChangeDataFileDlg_Error_IncompatiblePathFormat;
	public static String ChangeDataFileDlg_Error_Path;
	public static String ChangeDataFileDlg_label_newFile;
	public static String Column;
	public static String CreateColumn_id;
	public static String CreateNullableColumn_id;
	public static String DDFBuilderProductHelpBlock_Getting_Started;
	public static String DDFBuilderProductHelpBlock_Tutorials;
	/**
	 * Each numbered key is an independent entry; the number is only part of the name. Adding a new
	 * numbered field still needs its own line in each properties file, with nothing inferred from
	 * its neighbours.
	 */
	public static String DDFDetection_Messages_0;
	public static String DDFDetection_Messages_1;
	public static String DDFDetection_Messages_2;
	public static String DDFDetection_Messages_3;
	public static String DDFEditing_Messages_0;
	public static String DDFEditing_Messages_1;
	public static String DDFEditing_Messages_10;
	public static String DDFEditing_Messages_11;
	public static String DDFEditing_Messages_12;
    public static String DDFEditing_Messages_13;
    public static String DDFEditing_Messages_14;
    public static String DDFEditing_Messages_15;
    public static String DDFEditing_Messages_16;
    public static String DDFEditing_Messages_17;
    public static String DDFEditing_Messages_18;
    public static String DDFEditing_Messages_19;
	public static String DDFEditing_Messages_2;
	public static String DDFEditing_Messages_21;
	public static String DDFEditing_Messages_3;
	public static String DDFEditing_Messages_4;
	public static String DDFEditing_Messages_5;
	public static String DDFEditing_Messages_6;
	public static String DDFEditing_Messages_7;
	public static String DDFEditing_Messages_8;
	public static String DDFEditing_Messages_9;
	public static String DDFGridTableViewer_Action_AddVarColumn;
	public static String DDFGridTableViewer_Action_DelVarColumn;
	public static String DDFGridTableViewer_SizeHint_Msg1;
	public static String DDFGridTableViewer_SizeHint_Msg2;	
    /**
     * field and Field are two distinct keys, because both Java identifiers and properties keys are
     * case sensitive. Each one needs its own entry in every locale file.
     */
    public static String field;
    public static String File;
    public static String Browse;
	public static String IncompatibleKeys_message;
	/**
	 * The properties key must match this field name letter for letter. Correcting the spelling of
	 * one without the other would leave this field showing the missing-message placeholder.
	 */
	public static String IncompatbileNullKey;
	public static String IncompatibleKeys_title;
	public static String IncompatibleKeysFormating;
	public static String IncompatibleKeysFormatingEllipses;
	public static String IncompatibleKeysOverlappingCaseError;
	public static String IncompatibleKeysOverlappingTypeError;
	public static String IncompatibleKeysTypeSizeError;
	/**
	 * index and Index, like field and Field above, are separate keys that differ only in case.
	 */
	public static String index;
	public static String Index;
	/**
	 * As with the other numbered groups, these keys are looked up one by one. Their sort order in
	 * the file (1, 10, 11, and so on) changes nothing about loading.
	 */
	public static String IssueBundle_1;
	public static String IssueBundle_10;
	public static String IssueBundle_11;
	public static String IssueBundle_12;
	public static String IssueBundle_13;
	public static String IssueBundle_2;
	public static String IssueBundle_3;
	public static String IssueBundle_4;
	public static String IssueBundle_5;
	public static String IssueBundle_6;
	public static String IssueBundle_7;
	public static String IssueBundle_8;
	public static String IssueBundle_9;
	public static String Left;
	public static String MergeColumn_id;
	public static String Offset;
	public static String Ok;
	public static String Pre6xBtrieveFilesFoundDialog_text;
	public static String Pre6xBtrieveFilesFoundDialog_title;
	public static String Pre6xBtrieveFilesFoundLog_text;
	public static String Preview_label;
	public static String RecordLength;
	public static String SaveTableDefinitionAs_text;
	public static String SaveTableDefinitionAs_title;
	public static String ScalableSQL3Warning_text;
	public static String ScalableSQL3Warning_title;
	public static String Size;
	public static String SplitColumn_id;
	public static String SQLType;
	public static String TableDefinitionUpdates_text;
	public static String TableDefinitionCreateUpdates_text;
	public static String TableDefinitionUpdates_title;
	public static String ViewDefinitionErrors_id;
	public static String ViewExistingDefinition_id;
	/**
	 * Short button-style words are loaded like any other key. A translation can change their
	 * length, so layouts showing them cannot assume a fixed width.
	 */
	public static String Yes;
	public static String No;
    public static String UnknownError;
    public static String Copy;
    public static String Print;
    public static String Save;
    public static String Refresh;
    public static String Table;
    public static String Indexes;
    public static String Preview;
    public static String Statistics;
    public static String Sql_Text;
    public static String Included;
    public static String Field;
    public static String Databases;
    public static String DataPaths;
    public static String Dictionaries;
    public static String SQLTables;
    public static String Engines;
    /**
     * Comma, Colon and Tab get their values from the properties file like every other field. Each
     * locale file therefore decides their exact text rather than this class fixing a character.
     */
    public static String Comma;
    public static String Colon;
    public static String Tab;
    /**
     * A value containing {0}, {1} and so on is a template that callers fill with NLS.bind. For
     * example, a value of "Error {0}" bound with "42" yields "Error 42". Adding a placeholder to a
     * translated value without changing the matching call leaves the braces visible.
     */
    public static String DdfController_Save_SQL_Syntax;
    public static String DdfController_Error;
    public static String DdfController_IO_Error;
    public static String DdfController_Database_Error;
    public static String DdfController_SQL_Error;
    public static String DdfController_FileStatistics;
    public static String DdfController_Edit;
    public static String DdfController_Create_Btrieve;
    public static String ProductName;
    public static String CreateDataFileDirectoryAction_Add_Data_Path;
    public static String BtrieveAccess_user_count;
    public static String BtrieveAccess_invalid_owner;
    public static String BtrieveAccess_open_failed;
    public static String BtrieveMgr_Btrieve_Error;
    public static String BtrieveMgr_Owner_Login;
    public static String BtrieveMgr_Owner_Name;
    public static String BtrieveKeyConfigComposite_Add;
    public static String BtrieveKeyConfigComposite_Delete;
    public static String BtrieveKeyConfigComposite_KeyDetails;
    public static String BtrieveKeyConfigComposite_Apply;
    public static String BtrieveKeyConfigComposite_SegmentDetails;
    public static String BtrieveKeyConfigComposite_Keys;
    public static String BtrieveKeyConfigComposite_Segments;
    /**
     * Error and label strings for one screen share a prefix only for grouping. A key used by two
     * screens can be declared once and read from both.
     */
    public static String BtrieveTargetCfgComposite_PageSizeError;
    public static String BtrieveTargetCfgComposite_PreallocPagesError;
    public static String BtrieveTargetCfgComposite_Page;
    public static String BtrieveTargetCfgComposite_PageSize;
    public static String BtrieveTargetCfgComposite_PreallocPages;
    public static String BtrieveTargetCfgComposite_VariableRecords;
    public static String BtrieveTargetCfgComposite_TruncateBlanks;
    public static String BtrieveTargetCfgComposite_IncludeVATS;
    public static String BtrieveTargetCfgComposite_FreeSpaceThreshold;
    public static String BtrieveTargetCfgComposite_Security;
    public static String BtrieveTargetCfgComposite_OwnerName;
    public static String BtrieveTargetCfgComposite_ReadWrite;
    public static String BtrieveTargetCfgComposite_Encrypt;
    public static String BtrieveTargetCfgComposite_SystemData;
    public static String BtrieveTargetCfgComposite_UseEngineSetting;
    public static String BtrieveTargetCfgComposite_NoSystemData;
    public static String BtrieveTargetCfgComposite_ForceSystemData;
    public static String BtrieveTargetCfgComposite_Index;
    public static String BtrieveTargetCfgComposite_ReservedDuplicates;
    public static String BtrieveTargetCfgComposite_IndexBalancing;
    public static String BtrieveTargetCfgComposite_SpecifyKeyNumbers;
    public static String BtrieveTargetCfgComposite_FileTarget;
    public static String BtrieveTargetCfgComposite_FileName;
    public static String BtrieveTargetCfgComposite_FileVersion;
    public static String BtrieveTargetCfgComposite_RecordLength;
    public static String BtrieveTargetCfgComposite_Compressed;
    public static String BtrieveTargetCfgComposite_KeyOnly;
    public static String BtrieveTargetCfgComposite_EmptyRecordLength;
    public static String BtrieveTargetCfgComposite_CreateBtrieveFile;
    public static String BtrieveTargetCfgComposite_RecordLengthError;
    public static String EditACSComposite_AltCollatingSequence;
    public static String EditACSComposite_ISR;
    public static String EditACSComposite_ACSFile;
    public static String EditKeyComposite_Modifiable;
    public static String EditKeyComposite_Duplicates;
    public static String EditKeyComposite_NullKey;
    public static String EditKeyComposite_AnySegment;
    public static String EditKeyComposite_AllSegments;
    public static String EditKeyComposite_LinkedDuplicates;
    public static String EditKeyComposite_RepeatingDuplicates;
    public static String EditSegmentComposite_DataType;
    public static String EditSegmentComposite_CaseSensitive;
    public static String EditSegmentComposite_Offset;
    public static String EditSegmentComposite_Descending;
    public static String EditSegmentComposite_Length;
    public static String EditSegmentComposite_NullValue;
    public static String EditSegmentComposite_PosNumericError;
    public static String EditSegmentComposite_LenNumericError;
    public static String EditSegmentComposite_NullValueError;
    public static String EditSegmentComposite_HexNullValueError;
    public static String FileSpecComposite_Statistics;
    public static String FileSpecComposite_Keys;
    public static String FileSpecStatsComposite_PagePreallocation;
    public static String FileSpecStatsComposite_Extended;
    public static String FileSpecStatsComposite_TotalRecords;
    public static String FileSpecStatsComposite_RecordCompression;
    public static String FileSpecStatsComposite_PageCompression;
    public static String FileSpecStatsComposite_LinkedDupKeys;
    public static String FileSpecStatsComposite_BalancedKey;
    public static String FileSpecStatsComposite_TotalKeys;
    public static String FileSpecStatsComposite_TotalSegments;
    public static String HexAsciiComposite_Navigate;
    public static String HexAsciiComposite_CreateColumn;
    public static String HexAsciiComposite_Create;
    public static String HexAsciiComposite_FilePosition;
    public static String JCLComposite_GetFirst;
    public static String JCLComposite_GetPrevious;
    public static String JCLComposite_GetNext;
    public static String JCLComposite_GetLast;
    public static String SqlIndexDefnComposite_SQLIndex;
    public static String SqlIndexDefnComposite_SQLSegment;
    public static String SqlIndexFlagsComposite_SQLSegFlagDetail;
    public static String SqlIndexFlagsComposite_ModifyKeyValues;
    public static String SqlIndexFlagsComposite_DefaultACS;
    public static String SqlIndexFlagsComposite_NullKeyAllSegments;
    public static String SqlIndexFlagsComposite_SegmentedIndex;
    public static String SqlIndexFlagsComposite_CaseInsensitiveKey;
    public static String SqlIndexFlagsComposite_DescSortOrder;
    public static String SqlIndexFlagsComposite_ExtendedType;
    public static String SqlIndexFlagsComposite_NamedIndex;
    public static String SqlIndexFlagsComposite_ForeignKey;
    public static String SqlIndexFlagsComposite_PrimaryKey;
    public static String SqlTableDefnComposite_TableColError;
    public static String SqlTableDefnComposite_ColDataTypeError;
    public static String SqlTableDefnComposite_TableNameError;
    public static String SqlTableDefnComposite_LongTableNameError;
    public static String SqlTableDefnComposite_TableExistsError;
    public static String SqlTableDefnComposite_EditTableDefn;
    public static String SqlTableDefnComposite_TableDefnError;
    /**
     * Fields below this point follow the same rules. Any new key added here needs a matching entry
     * in the default properties file at minimum, or it falls back to the placeholder in every
     * locale.
     */
    public static String DDFAccess_PathExistsError;
    public static String DDFAccess_DeletedDataPathError;
    public static String DDFAccess_StartPervasiveBlock;
    public static String DDFAccess_EndPervasiveBlock;
    public static String BtrvFileDefnEditor_FileSpecifications;
    public static String BtrvFileDefnEditor_KeySpecifications;
    public static String BtrvFileDefnEditorInput_EditBtrieveFile;
    public static String COBOLTblDefnEditorInput_Name;
    public static String SQLTblDefnEditorInput_Name;
    public static String DDFDatabase_OpenEditorError;
    public static String DDFDatabase_Loading;
    public static String DDFDatabaseSet_PathError;
    public static String DDFDatabaseSet_BtrieveError;
    public static String DDFTable_OpenEditorError;
    public static String DDFTable_BtrieveFileErrorDialog_Title;
    public static String DDFTable_BtrieveFileErrorDialog_Message;
    public static String BtrvSegTblViewer_Segment;
    public static String BtrvSegTblViewer_Flags;
    public static String BtrvSegTblViewer_ACS;
    public static String TableDefinition_Size;
    public static String TableDefinition_BtrieveType;
    public static String TableDefinition_SQLType;
    public static String TableDefinition_Precision;
    public static String TableDefinition_Null;
    public static String TableDefinition_Scale;
    public static String TableDefinition_Case;
    public static String TableDefinition_Preview;
    public static String TableDefinition_Hex;
    public static String TableDefinition_Segment;
    public static String TableDefinition_Column;
    public static String TableDefinition_Number;
    public static String TableDefinition_NullValues;
    public static String TableDefinition_UniqueValues;
    public static String CopyDefnWizard_Title;
    public static String CopyDefnWizard_SyncMetaData;
    public static String CopyDefnWizard_PageTitle;
    public static String CopyDefnWizard_ChooseColumns;
    public static String CopyDefnWizard_SelectColError;
    public static String CopyDefnWizard_TableNameError;
    public static String Wizard_SourceSrvrPageDesc;
    public static String Wizard_SourceDbPageDesc;
    public static String Wizard_SourceTblPageDesc;
    public static String Wizard_SQLColPageDesc;
    public static String Wizard_TargetSrvrPageDesc;
    public static String Wizard_TargetDbPageDesc;
    public static String Wizard_TargetTblPageDesc;
    public static String Wizard_PreviewPageDesc;
    public static String Wizard_TargetFilePageDesc;
    public static String Wizard_TargetFileError;
    public static String Wizard_TargetFileOverwrite;
    public static String Wizard_InvalidDirError;
    public static String Wizard_SrcFilePageDesc;
    public static String Wizard_SrcFileError;
    public static String ExportBtrvWizard_Title;
    public static String ExportBtrvWizard_BtrvSchema;
    public static String ExportBtrvWizard_Desc;
    public static String ExportDataWizard_DelimiterLabel;
    public static String ExportDataWizard_Title;
    public static String ExportDataWizard_Desc;
    public static String ExportDataWizard_OutputFile;
    public static String ImportWizard_ImportFile;
    public static String ImportWizard_InvalidFileError;
    public static String ImportBtrvWizard_Title;
    public static String ImportBtrvWizard_Desc;
    public static String ImportBtrvWizard_PreviewPageDesc;
    public static String ImportBtrvWizard_FileExistsError;
    public static String ImportDataWizard_NullColError;
    public static String ImportDataWizard_Title;
    public static String ImportDataWizard_InvalidFileError;
    public static String ImportDataWizard_ColMatchError;
    public static String CreateTableDefinitionAction_NewTable_DlgTitle;
    public static String CreateTableDefinitionAction_NewTable_Prompt;
    public static String CreateTableDefinitionAction_NewTable_Title;
    /**
     * These fields are filled in the same single pass as all the others. Nothing is loaded lazily
     * per field.
     */
    public static String About_Title;
    public static String About_App_Version;
    public static String DatabasesNotAvailable_Title;
    public static String DatabasesNotAvailable_Msg;

    /**
     * This block sits after all field declarations, and that placement matters. Static
     * initializers run in textual order, so a field with its own initializer declared after this
     * block would overwrite the value NLS just loaded.
     */
    static 
    {
        // This runs once, before any static field is read, because the JVM runs a class's static
        // initializers once per class loader. NLS reflects over Messages.class and assigns each
        // public static field whose name matches a key. For a field with no key, it stores a
        // placeholder message naming that key rather than leaving null. Keys with no matching
        // field are skipped and at most produce a log warning.
        NLS.initializeMessages( BUNDLE_NAME, Messages.class );
    }
    
    /**
     * The constructor is private and empty so the class cannot be instantiated. All access goes
     * through the static fields.
     */
    private Messages()
    {
    }
}
