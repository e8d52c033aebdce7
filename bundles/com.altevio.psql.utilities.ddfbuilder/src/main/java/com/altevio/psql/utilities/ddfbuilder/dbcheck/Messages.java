/*
 * Holds localised text for the database check as public static fields. Eclipse NLS fills each
 * field from the properties entry whose key equals the field name. The static block runs on first
 * access to the class, so every field is set before any is read. Renaming a field without its key
 * leaves that field without its text. Callers in MetaTestRunner use some fields as plain labels
 * and one as an NLS.bind pattern.
 */
package com.altevio.psql.utilities.ddfbuilder.dbcheck;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle. NLS resolves it to messages.properties in this package,
	 * plus any locale-specific variants.
	 */
	private static final String BUNDLE_NAME = "com.altevio.psql.utilities.ddfbuilder.dbcheck.messages"; //$NON-NLS-1$

	public static String ResultsModel_ErrorTag;
	public static String ResultsModel_WarningTag;
	public static String ResultsModel_DBLabel;
	public static String ResultsModel_DBLocLabel;
	public static String ResultsModel_3;

	public static String SaveModelAction_0;
	public static String SaveModelAction_1;
	public static String SaveModelAction_2;
	public static String SaveModelAction_3;
	public static String SaveModelAction_4;

	/**
	 * Mostly A/B pairs per number. Numbers 3, 5, 7, 14 and 16 have only an A key, so any new key
	 * needs a field here under the exact same name.
	 */
	public static String TestMsgBundle_1A;
	public static String TestMsgBundle_1B;
	public static String TestMsgBundle_2A;
	public static String TestMsgBundle_2B;
	public static String TestMsgBundle_3A;
	public static String TestMsgBundle_4A;
	public static String TestMsgBundle_4B;
	public static String TestMsgBundle_5A;
	public static String TestMsgBundle_6A;
	public static String TestMsgBundle_6B;
	public static String TestMsgBundle_7A;
	public static String TestMsgBundle_8A;
	public static String TestMsgBundle_8B;
	public static String TestMsgBundle_9A;
	public static String TestMsgBundle_9B;
	public static String TestMsgBundle_10A;
	public static String TestMsgBundle_10B;
	public static String TestMsgBundle_11A;
	public static String TestMsgBundle_11B;
	public static String TestMsgBundle_12A;
	public static String TestMsgBundle_12B;
	public static String TestMsgBundle_13A;
	public static String TestMsgBundle_13B;
	public static String TestMsgBundle_14A;
	public static String TestMsgBundle_15A;
	public static String TestMsgBundle_15B;
	public static String TestMsgBundle_16A;
	public static String TestMsgBundle_17A;
	public static String TestMsgBundle_17B;
	public static String TestMsgBundle_18A;
	public static String TestMsgBundle_18B;
	public static String TestMsgBundle_19A;
	public static String TestMsgBundle_19B;
	public static String TestMsgBundle_20A;
	public static String TestMsgBundle_20B;
	public static String TestMsgBundle_21A;
	public static String TestMsgBundle_21B;
	public static String TestMsgBundle_22A;
	public static String TestMsgBundle_22B;
	public static String TestMsgBundle_23A;
	public static String TestMsgBundle_23B;
	public static String TestMsgBundle_24A;
	public static String TestMsgBundle_24B;
	public static String TestMsgBundle_25A;
	public static String TestMsgBundle_25B;
	public static String TestMsgBundle_26A;
	public static String TestMsgBundle_26B;
	public static String TestMsgBundle_27A;
	public static String TestMsgBundle_27B;
	public static String TestMsgBundle_28A;
	public static String TestMsgBundle_28B;
	public static String TestMsgBundle_29A;
	public static String TestMsgBundle_29B;
	public static String TestMsgBundle_30A;
	public static String TestMsgBundle_30B;
	public static String TestMsgBundle_31A;
	public static String TestMsgBundle_31B;
	public static String TestMsgBundle_32A;
	public static String TestMsgBundle_32B;
	
	public static String TestUtils_Err_Invalid_1;
	public static String TestUtils_Err_Invalid_2;
	public static String TestUtils_Err_Invalid_3;
	public static String TestUtils_Err_Invalid_4;	
	public static String TestUtils_Err_Invalid_Label_Illegal;
	
	public static String StatusType_0;
	public static String StatusType_1;
	public static String StatusType_2;
	public static String StatusType_3;	
	
	public static String TestMsgBundle_Label_No_Info;
	
	public static String DBCheckView_Action_Filter_Passed;
	public static String DBCheckView_Action_Filter_Warning;
	
	public static String DBCheckMetaData_1;
	
	/**
	 * Matches the name of the single test that DBTestBuilder registers.
	 */
	public static String DBTest_DDFVersion_Desc;
	
	public static String StatusModel_1;
	
	/**
	 * The Test_…_Desc keys share their names with the sixteen tests in MetaTestBuilder. Two more
	 * exist, IDExists and CheckForFileInDict, that MetaTestBuilder does not register.
	 */
	public static String Test_AbsolutePath_Desc;
	
	public static String Test_OneValidColumn_Desc;

	public static String Test_ValidColumnNames_Desc;
	
	public static String Test_StatInfoCheck_Desc;
	
	public static String Test_IndexColumnMismatch_Desc;
	
	public static String Test_IndexColumnMismatch_1;
	
	public static String Test_IndexColumnMismatch_3;
	
	public static String Test_IndexColumnMismatch_7;
	
	public static String Test_IndexColumnMismatch_8;
	
	public static String Test_IndexColumnMismatch_9;
	
	public static String Test_IndexAttributeMismatch_Desc;
	
	public static String Test_IndexAttributeMismatch_1;
	
	public static String Test_IndexAttributeMismatch_3;
	
	public static String Test_IndexAttributeMismatch_8;
	
	public static String Test_IndexAttributeMismatch_9;
	
	public static String Test_IndexAttributeMismatch_10;
	
	public static String Test_IndexAttributeMismatch_11;
	
	public static String Test_IndexAttributeMismatch_12;
	
	public static String Test_IndexAttributeMismatch_13;
	
	public static String Test_IndexAttributeMismatch_14;
	
	public static String Test_IndexAttributeMismatch_15;
	
	public static String Test_IndexAttributeMismatch_17;
	
	public static String Test_VerifyIndexInfo_Desc;
	
	public static String Test_BtrieveFileExists_Desc;
	
	public static String Test_ValidTableName_Desc;
	
	public static String Test_IDExists_Desc;

	public static String Test_OverlappingFields_Desc;
	
	public static String Test_VarField_Desc;
	
	public static String Test_RecordLengthMisMatch_Desc;
	
	public static String Test_ValidColumnDataSize_Desc;
	
	public static String Test_MissingSQLIndexes_Desc;
	
	public static String Test_ExtraSQLIndexes_Desc;
	
	public static String Test_ValidIndexNames_Desc;
	
	public static String Test_CheckForFileInDict_Desc;
	
	/**
	 * Used in MetaTestRunner. 0 is an NLS.bind pattern that receives the failing test's
	 * description, 2 and 3 fill the error TestResult, 6 names the progress task, and 7 prefixes
	 * each table's subtask.
	 */
	public static String MetaTestRunner_0;
	public static String MetaTestRunner_2;
	public static String MetaTestRunner_3;
	public static String MetaTestRunner_6;
	public static String MetaTestRunner_7;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Only the static fields are used, so no instance is ever made.
	 */
	private Messages() {
	}
}
