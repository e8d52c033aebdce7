package com.altevio.utilities.configcli;

import com.altevio.psql.utilities.common.io.FormattedOutput;
import com.altevio.psql.utilities.javadti.Category;
import com.altevio.psql.utilities.javadti.Connection;
import com.altevio.psql.utilities.javadti.DTICONSTS;
import com.altevio.psql.utilities.javadti.DTIException;
import com.altevio.psql.utilities.javadti.PVBOOLSTR;
import com.altevio.psql.utilities.javadti.PVCATEGORYINFO;
import com.altevio.psql.utilities.javadti.PVSETTINGINFO;
import com.altevio.psql.utilities.javadti.PVVALUELIMIT;
import com.altevio.psql.utilities.javadti.Setting;
import com.altevio.psql.utilities.javadti.SettingID;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Encapsulates logic for processing objects used to manipulate
 * settings.
 *
 */
public class ConfigProcess
{
	private FormattedOutput cfgFile;  //<-- To write the formatted output
	private Category ctg;
	private Setting stg;
	private SettingID stgID;

	private final String EMPTY_STR = "";
	private final String SPACE_STR = " ";
	private final String logname = "com.altevio.utilities.configcli";


	/**
	* Tags used for read/write
	*/
    private final String TAG_ID = Messages.getString("ConfigProcess.TAG_ID"); //$NON-NLS-1$
    private final String TAG_VALUE = Messages.getString("ConfigProcess.TAG_VALUE"); //$NON-NLS-1$
    private final String TAG_RANGE = Messages.getString("ConfigProcess.TAG_RANGE"); //$NON-NLS-1$
    private final String TAG_OPTIONS = Messages.getString("ConfigProcess.TAG_OPTIONS"); //$NON-NLS-1$
    private final String TAG_DEF_VALUE = Messages.getString("ConfigProcess.TAG_DEF_VALUE"); //$NON-NLS-1$
    private final String TAG_DESC = Messages.getString("ConfigProcess.TAG_DESC"); //$NON-NLS-1$

	

	/**
	 * Retrieve  logger obj.
	 */
	private Logger    logger = Logger.getLogger( logname );

    /**
	 * Constructor for ConfigProcess
	 */
	public ConfigProcess( Connection dbConn ) 
	{
		// All three helpers share the same connection and logger name.
		ctg = new Category ( dbConn,logname );
		stg = new Setting  ( dbConn,logname );
		stgID = new SettingID( dbConn,logname );
	}

	/**
	 * Write the settings detail to the specified file.
	 */
	public void writeConfiguration( String FileName )
		throws DTIException, IOException
	{
		assert (FileName.length() > 0) : "filename cannot be blank";

		logger.finer("Inside writeConfiguration()");

		boolean file_exists = new File(FileName).exists();

		// Create the output file (formatted output)
		//
		if(file_exists)
		{
			System.out.print(
				FileName +
				Messages.getString("ConfigProcess.INFO_OVERWRITE")); //$NON-NLS-1$
			// Reads one character only. Any answer other than n or N, including a bare Enter,
			// overwrites the file.
			char answer = (char) System.in.read();
			if (answer == 'n' || answer == 'N')
			{
				throw new IOException(
					Messages.getString("ConfigProcess.ERR_FILE_NOT_CREATED")); //$NON-NLS-1$
			}
		}
		cfgFile = new FormattedOutput(2, FileName, logname+"_output"); //$NON-NLS-1$
		try {

		// Must be set before printIDDetails runs, so that it writes into this file instead of
		// replacing cfgFile with a new output.
		m_bWritingToFile = true;
		cfgFile.setLevel(Level.ALL);
			
		// Fixed capacities are passed to getList: 20 category IDs, and 50 setting IDs per
		// category.
		long[] ctgID = new long[20];
		long categoryCount = ctg.getList(ctgID);

		long[] stgID_Array = new long[50];
		// Print each category's details sequentially: defaults
		for (int categoryIndex = 0; categoryIndex < categoryCount;
												categoryIndex++)
		{
			// Retrieve specific category details
			printCategoryDetails(ctgID[categoryIndex]);

			long numOfSettings =
				stg.getList(ctgID[categoryIndex], stgID_Array);

			// number of settings in this category
			cfgFile.putData(
				Messages.getString("ConfigProcess.HDR_COUNT")+numOfSettings, //$NON-NLS-1$
				formatFlag);

			for (int stgIndexCount = 0; stgIndexCount < numOfSettings;
													stgIndexCount++)
			{
				// Print the full details of every available setting
				if (stgID.isAvailable(stgID_Array[stgIndexCount]))
					printIDDetails(stgID_Array[stgIndexCount]);
			}
		}

		} finally {
		m_bWritingToFile = false;
		// Close the file stream
		cfgFile.dispose();

		// Removing the lock file that gets created automatically.
		File lock_file = new File( FileName + ".lck"); //$NON-NLS-1$
		// Checked only after dispose has closed the output stream.
		if( lock_file.exists() ) {
			logger.finer( "<WriteConfiguration()> deleting lock file" );
			lock_file.delete();
		}
		}

		//notify the user and return
		System.out.println(Messages.getString("ConfigProcess.INFO_STGS_WRITTEN") + FileName); //$NON-NLS-1$
	}

	/**
	 * Print the details of the ctgID to the file.  Formatting is done.
	 */
	private void printCategoryDetails(long CategoryID)
		throws DTIException
	{
		logger.finer("Inside printCategoryDetails() for ID: "+CategoryID);

		PVCATEGORYINFO myInfo = new PVCATEGORYINFO();
		myInfo = ctg.getInfo(CategoryID);

		cfgFile.putHeader(
			Messages.getString("ConfigProcess.HDR_CATEGORY") + //$NON-NLS-1$
				CategoryID +
				": " + myInfo.getCName() + //$NON-NLS-1$
				Messages.getString("ConfigProcess.HDR_NUM_STG") + //$NON-NLS-1$
				myInfo.getNumOfSettings(), formatFlag);

	}

    private boolean m_bWritingToFile = false;
    private boolean m_bReadingFromFile = false;

	/**
	 * This method prints all details about a setting to a file.
	 */
	public void printIDDetails
		(long stgIDToPrint) throws DTIException
	{
		logger.finer("Inside printIDDetails() for ID: "+stgIDToPrint);

		PVSETTINGINFO myInfo = new PVSETTINGINFO();

		if ( stgID.isAvailable(stgIDToPrint) == false )
			throw new DTIException( DTICONSTS.P_E_ID_NOT_AVAILABLE );
			// to handle unavailable IDs

		stgID.getInfo(stgIDToPrint, myInfo);

		// When called on its own rather than from writeConfiguration, each call opens a new output
		// with an empty file name.
		if (m_bWritingToFile == false)
		{
			try {
				cfgFile = new FormattedOutput(1,EMPTY_STR, logname+"_output"); //$NON-NLS-1$
				} catch (IOException ioe) {}
			
			cfgFile.setLevel(Level.ALL);
		}
		
		// name
		cfgFile.putHeader(myInfo.getSName(), formatFlag);
		// Detail lines sit one level deeper than the setting name, and option entries two levels
		// deeper.
		cfgFile.putData(TAG_ID + SPACE_STR + stgIDToPrint, formatFlag+1);
		
		// value
		String[] cValue = stgID.getValue(stgIDToPrint, DTICONSTS.CURRENT);
		// The current list value keeps its trailing space; only the default below is trimmed.
		if(myInfo.getSType() == DTICONSTS.T_MULTI_SEL) // string list: need to concatenate
		{
			String valString = EMPTY_STR;
			for( int i = 0; i < cValue.length; i++ )
				valString += cValue[i]+SPACE_STR;
			cfgFile.putData(TAG_VALUE + SPACE_STR + valString, formatFlag+1);
		}
		else
			cfgFile.putData(TAG_VALUE + SPACE_STR + cValue[0], formatFlag+1);
		
		// range
		if(myInfo.getSType() == DTICONSTS.T_LONG) // integer
		{
			PVVALUELIMIT myLimit = new PVVALUELIMIT();
			stgID.getValueLimit(stgIDToPrint, myLimit);
			String rangeStr = new Long
            	(myLimit.getMaxValue()).toString();
			
			// symbolic values displayed for the maxLimit
			if (myLimit.getMaxValue() == -129L)
				rangeStr = Messages.getString("ConfigProcess.INFO_MAX_MEM_DISK"); //$NON-NLS-1$

			else if( myLimit.getMaxValue() == -1L )
				rangeStr = Messages.getString("ConfigProcess.INFO_MAX_MEM"); //$NON-NLS-1$

			else if( myLimit.getMaxValue() == -2L )
				rangeStr = Messages.getString("ConfigProcess.INFO_MAX_DISK"); //$NON-NLS-1$

			cfgFile.putData(TAG_RANGE + SPACE_STR +
                      		  myLimit.getMinValue() + 
							  " to "	  + //$NON-NLS-1$
							  rangeStr, formatFlag+1);
		
		}

		// true/false strings
		if(myInfo.getSType() == DTICONSTS.T_BOOLEAN) // boolean
		{
			PVBOOLSTR tf = stgID.getBooleanStrings(stgIDToPrint);
			cfgFile.putData(TAG_OPTIONS + SPACE_STR + tf.getTrueStr() +
											"\t" + tf.getFalseStr(), formatFlag+1); //$NON-NLS-1$
		}

		// options
		if(myInfo.getSType() == DTICONSTS.T_MULTI_SEL ||
			myInfo.getSType() == DTICONSTS.T_SINGLE_SEL) // string list or choice
		{
			String[] poss = stgID.getAllPossibleSelections(stgIDToPrint);

			cfgFile.putData(TAG_OPTIONS + SPACE_STR, formatFlag+1);

			for(int i = 0; i < poss.length; i++)
			{
				// Each selection loses its last character before output, and the returned array is
				// modified in place.
				poss[i] = getTrimmedString(poss[i]);
				cfgFile.putData(poss[i], formatFlag+2);
			}
		}

		// default
		cValue = stgID.getValue(stgIDToPrint, DTICONSTS.DEFAULT);
		if(myInfo.getSType() == DTICONSTS.T_MULTI_SEL)
		{
			// The concatenated values end with a separator,
			// which is trimmed off here.

			String valString = EMPTY_STR;
			for( int i = 0; i < cValue.length; i++ )
                valString += cValue[i]+SPACE_STR;

			// Example: the values "a" and "b" concatenate to "a b ", which trims to "a b".
			valString = getTrimmedString(valString);

			cfgFile.putData(TAG_DEF_VALUE + SPACE_STR + valString, formatFlag+1);
		}
		else
			cfgFile.putData(TAG_DEF_VALUE + SPACE_STR + cValue[0], formatFlag+1);

		// description: the last character of the text is trimmed off
		String fullDESC = EMPTY_STR;
		if (myInfo.getSClientServer() == 0) // client
			fullDESC=Messages.getString("ConfigProcess.HDR_CLIENT"); //$NON-NLS-1$
		else
			fullDESC=Messages.getString("ConfigProcess.HDR_SERVER"); //$NON-NLS-1$

		fullDESC += stgID.getHelp(stgIDToPrint);
		// The last character of the help text is dropped, not just trailing whitespace.
		fullDESC = getTrimmedString(fullDESC);
		cfgFile.putData(TAG_DESC + SPACE_STR + fullDESC, formatFlag+1);
	}

	/**
	 * Returns the text without its final character, whatever that character is, or an empty string
	 * for empty input.
	 */
	private String getTrimmedString(String descStr)
	{
		// drops the last character of the text
		if (descStr.length() <= 0)
			return EMPTY_STR;
		else
			return descStr.substring(0, descStr.length()-1);
		
	}

	/**
	* Method to read settings from a file and then update them
	*/
	public void readConfiguration( String fileToReadFrom )
		throws IOException, DTIException
	{
		logger.finer("Inside readConfiguration, filename: "+fileToReadFrom);
		// Set before any setValue call so that setValue prints no message per setting. The summary
		// below is printed once at the end.
		m_bReadingFromFile = true;

		BufferedReader reader = new BufferedReader ( new FileReader( fileToReadFrom ) );
		try {
		boolean runflag = true;

		// these variables might be passed as parameters to setValue
		long   stgID;
		String[] stgValues = {EMPTY_STR};

		// Read the stgID, then stgValue for that id
		String stgIdStr;
		while (runflag == true )
		{
			// getTagValue consumes lines until it finds a match, so each value comes from the
			// first value tag after its ID and any lines between them are ignored. Null means the
			// end of the file was reached.
			stgIdStr = getTagValue(reader, TAG_ID);

			if (stgIdStr == null)
				runflag = false;
			else //having the ID now
			{
				try
				{
					// stgID here is the local long declared above. It hides the SettingID field
					// for the rest of this method.
					stgID = Integer.parseInt(stgIdStr);
				}
				catch (NumberFormatException exc)
				{
					System.err.println(Messages.getString("ConfigProcess.ERR_SKIP_STG") + stgIdStr); //$NON-NLS-1$
					// The next search for an ID tag reads past this entry's remaining lines.
					continue;
				}

				// retrieve and save the value in the array
				String stgValStr = getTagValue(reader, TAG_VALUE);
				if(stgValStr == null) //check NULL here
				{
					// A missing value ends the whole read, because continue only returns to the
					// loop test, which now fails.
					runflag = false;
					System.err.println(
						Messages.getString("ConfigProcess.ERR_VALUE_NOT_FOUND") + stgID); //$NON-NLS-1$
					continue;
				}
				else
					stgValues = getIDValues(stgValStr);

				//Updating the parameter
				logger.finest("Setting value for ID: "+stgID);
				try
				{
					setValue( stgID, stgValues);
				}
				catch (DTIException dti_exc)
				{ //Catch DTIExc here, others will be thrown upwards
					// An error on one setting is reported and the rest of the file is still
					// applied. The ID is cast to int only for the message.
					System.err.println(Messages.get("ConfigProcess.ERR_STG_VALUE",new Object[]{dti_exc.getMessage(),new Integer((int)stgID)})); //$NON-NLS-1$
				}
				catch (NumberFormatException num_exc)
				{
					System.err.println(Messages.get("ConfigProcess.ERR_INVALID_VALUE",new Object[]{num_exc.getMessage(),new Integer((int)stgID)})); //$NON-NLS-1$
				}
			}
		}

		} finally {
			reader.close();
		}

		//updating config operation successful: printing an "Update ended!" message
		System.out.println(
			Messages.get("ConfigProcess.INFO_STG_UPDATED",fileToReadFrom)); //$NON-NLS-1$

		//instructions for service restart
		System.out.println(
			Messages.get("ConfigProcess.INFO_RESTART")); //$NON-NLS-1$
	}

	/**
	* Extracts the substrings from a continuous string to
	* return as an array of String. Here, the " " is used as the
	* delimiter.
	*
	* @return Array of String objects
	*/
	private String[] getIDValues(String IDString)
	{
		logger.finest("Inside getIDValues() for string line: "+
					IDString);

		String[] arrayOfVals;
		// the value of the token used to break the string
		char indicatorChar=(char)32;
		// The array is sized from this count, so it must never be smaller than the number of
		// non-empty tokens stored below. A blank string still yields 1 slot, which the early
		// return fills.
		int valCount = getValCount(IDString, indicatorChar);
		arrayOfVals = new String[valCount];

		// for running the loops
		int indexCounter = 0;

		// the token String
		String strTok = EMPTY_STR;
		int firstFound = 0;

		int length = IDString.length();
		if(length == 0) 	   // if string is blank
		{
			arrayOfVals[0] = EMPTY_STR;
			return arrayOfVals;
		}

		// loop: to extract tokens from the string
		while(IDString.length() > 0)
		{
			length = IDString.length();
			firstFound = IDString.indexOf(indicatorChar);
			// With no separator left, the rest of the string is the last token, and firstFound =
			// length makes the truncation below leave an empty string, which ends the loop.
			if (firstFound == -1)
			{
				firstFound = length;
				strTok = IDString;
			}
			else
			{
				strTok = IDString.substring(0,firstFound);
			}

			if(strTok.length() > 0 )
			{
				arrayOfVals[indexCounter] = strTok;
				indexCounter++;
			}

			// ensuring the infinite loop does not occur
			if( firstFound < length )
				firstFound++;

			// performing the truncation
			IDString = IDString.substring( firstFound, length);
		}

		return arrayOfVals;
	}

	/**
	* Returns the number of tokens present in the String passed.
	*
	* @return the numerical 'count' of the tokens found in the String
	*/
	private int getValCount(String IDString, char sepChar)
	{
		logger.finest("Inside getValCount() for line: "+IDString);

		int length = IDString.length();

		char[] lineArray = new char[length];
		IDString.getChars(0, IDString.length(), lineArray, 0);

		int count=0;
		int tempMark=-1;

		for (int i=0; i<length; i++)
		{
			if (lineArray[i] == sepChar)
			{
				// A separator right after the previous one, or at index 0, adds nothing, so
				// leading separators and runs of them are not counted. Example: "a  b" has
				// separators at 1 and 2; only index 1 counts, and the method returns 2.
				if ((tempMark+1) != i)
				{
					count++;
				}
				// remember the last separator so runs count only once
				tempMark = i;
			}
		}

		return ++count;   // 'count' is incremented as upon 'n' separators
				         // there are 'n+1' tokens
	}

	/**
	* Returns the "value" of the tag passed.  The value is the rest
	* of the first line that starts with the tag.
	*
	* @return the 'value' as a string for the tag passed
	*/
	private String getTagValue(BufferedReader myReader, String tagType)
		throws IOException
	{
		logger.finest("Inside getTagValue() for tag: "+tagType);

		String line = null; // this variable is shared for the method

		// the following variables play a role in reading the lines
		boolean found = false;
		int length = tagType.length();

		while (found == false && (line =  myReader.readLine()) != null)
		{
			line = line.replace('\t', ' ');
			line = line.trim();

			// A tag matches as a case-insensitive prefix of the line after tabs become spaces and
			// outer blanks are trimmed. The returned value is the trimmed rest of that line.
			if(line.length() >= length &&
				line.substring(0, length).compareToIgnoreCase(tagType)==0)
			{
				found = true;
				line = line.substring(length, line.length());
				line = line.trim();
			}
		}

		// This is null only when the end of the file is reached before any match.
		return line;
	}

	/**
	* Prints the IDs and names of all the settings whose name contains
	* searchStr.  The search is case-insensitive.
	*/
	public void printMatchingIDs(String searchStr) throws DTIException
	{
		logger.finer("Inside printMatchingIDs() for string: "+searchStr);

		// Prepare the placeholders for the IDs
		long[] ctgID = new long[20];
		long categoryCount = ctg.getList(ctgID);

		long[] stgID_Array = new long[50];
		long numOfSettings;

		// Parameters for seachString
		String searchStr_lower = EMPTY_STR;
        searchStr_lower = searchStr.toLowerCase();
		int count = 0;

		// Using the same algorithm as used in the writeConfiguration() function
		for (int categoryIndex = 0; categoryIndex < categoryCount;
											categoryIndex++)
		{
			numOfSettings = stg.getList( ctgID[categoryIndex], stgID_Array);

			for (int stgIndexCount = 0;
					stgIndexCount < numOfSettings; stgIndexCount++)
			{

				// Details of the Settings Info object and parameter name
				if ( stgID.isAvailable(stgID_Array[stgIndexCount]) )
				{
					PVSETTINGINFO stValue = new PVSETTINGINFO();
					stgID.getInfo(stgID_Array[stgIndexCount], stValue);

					if( stValue.getSName().toLowerCase().indexOf(searchStr_lower) >= 0)
					{
						count ++;
						// The header is printed once, just before the first match, and the query
						// is echoed in lowercase.
						if(count == 1) // i.e. first occurrence
						{
							System.out.println(Messages.get("ConfigProcess.HDR_QRY_STRING",new Object[]{searchStr_lower,"\n"})); //$NON-NLS-1$ //$NON-NLS-2$
							System.out.println(Messages.get("ConfigProcess.HDR_MATCH_STG", "\t")); //$NON-NLS-1$ //$NON-NLS-2$
							System.out.println("---------------------"); //$NON-NLS-1$
						}

						System.out.println(stgID_Array[stgIndexCount] + "\t" + stValue.getSName()); //$NON-NLS-1$
					}
				}
			}
		}

		// to be printed if 'no matches' to the query found at all
		if(count == 0)
			System.out.println(Messages.get("ConfigProcess.INFO_NO_MATCH", searchStr_lower)); //$NON-NLS-1$

	}

	public void setValue(long stgID_Num, String[] stgVal) throws DTIException, NumberFormatException
	{
		logger.finer("Inside setValue() for ID: "+stgID_Num+" Value: "+stgVal);

		if ( stgID.isAvailable(stgID_Num) == false )
			throw new DTIException( DTICONSTS.P_E_ID_NOT_AVAILABLE );
			// to handle unavailable IDs

        stgID.setValue(stgID_Num, stgVal, DTICONSTS.CURRENT);

   		// Only direct calls announce the update. Server settings add restart instructions on the
   		// same line, since print is used before println.
   		if( ! m_bReadingFromFile ) {
			PVSETTINGINFO	stg_info;
			stg_info	= new PVSETTINGINFO();

			stgID.getInfo(stgID_Num, stg_info);

			if (stg_info.getSClientServer() == 1) // server
				// IDs 104 to 108 get no restart instructions.
				if( (stgID_Num >= 104 && stgID_Num <= 108) ) {
					System.out.println(Messages.get("ConfigProcess.INFO_STG_UPDATED")); //$NON-NLS-1$
					return;
				}
				else {
					System.out.print(Messages.get("ConfigProcess.INFO_STG_UPDATED")); //$NON-NLS-1$
					System.out.println(Messages.get("ConfigProcess.INFO_RESTART")); //$NON-NLS-1$
				}
			else
				System.out.println(Messages.get("ConfigProcess.INFO_STG_UPDATED")); //$NON-NLS-1$
		}
    }

	final static short formatFlag = 0;
}
