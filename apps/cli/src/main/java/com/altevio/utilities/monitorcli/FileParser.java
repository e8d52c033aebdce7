package com.altevio.utilities.monitorcli;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.zip.DataFormatException;

/**
 * FileParser   (FileParser.java)
 * This class is responsible for extracting the relevant data from a configuration file. It extends the base class and provides specific methods and implementations for 
 * handling the interface.<P>
 * The File Parser will read the following information from the config file as well as the type of detail to display:<BR>
 *  <TABLE>
 *  <TR><TD>SERV</TD><TD>DTI Database Server</TD></TR>
 *  <TR><TD>USER</TD><TD>Username to gain access to the server</TD></TR>
 *  <TR><TD>PASS</TD><TD>Password to gain access to the server</TD></TR>
 *  <TR><TD>REFR</TD><TD>Refresh rate in seconds</TD></TR>
 *  <TR><TD>LIMI</TD><TD>Refresh limit - set to 0 for no limit, anything else is the number of times to execute</TD></TR>
 *  <TR><TD>OUTP</TD><TD>Output method</TD></TR>
 *  <TR><TD>NAME</TD><TD>Name of the output file to write out to</TD></TR>
 *  <TR><TD>FILE</TD><TD>Flag indicating whether to dump file information or not to the file or console</TD></TR>
 *  <TR><TD>USER</TD><TD>Show list of current users (also accepted as SESS)</TD></TR>
 *  <TR><TD>CONN</TD><TD>Flag indicating whether to dump the information to the file or console</TD></TR>
 *  <TR><TD>RESO</TD><TD>Flag indicating whether to dump the information to the file or console</TD></TR>
 *  <TR><TD>COMM</TD><TD>Flag indicating whether to dump the information to the file or console</TD></TR>
 *  <TR><TD>HAND</TD><TD>Flag indicating whether to include the handle level detail for the file in the log file</TD></TR>
 *  </TABLE>
 * If any comments are entered in the file they start with the // sequence.
 */
class FileParser extends ConfigurationData {
	private final String EMPTY_STR = new String("");

	/**
	 * Obtain the parameters from the configuration file.
	 * 
	 * @throws DataFormatException
	 */
	public void InitializeMembers() throws java.util.zip.DataFormatException {
		String strTmp;
		
		try {
			// Tags are read strictly in this order, one non-comment line each: SERV, USER, PASS,
			// REFR, LIMI, OUTP, NAME, FILE, USER or SESS, CONN, RESO, COMM, HAND. A line whose
			// first four characters name a different tag throws DataFormatException, and so does
			// an early end of file.
			m_file = new BufferedReader(new FileReader(in_filename));
			server = ExtractValue(m_file, "SERV");
			// An empty server value is the only field rejected outright.
			if( 0 == server.length() ) {
				String strErr = Messages.getString("ConfigurationData.ERR_INVALID_SERVER");
				throw new DataFormatException(strErr);
			}

			username = ExtractValue(m_file, "USER");
			password = ExtractValue(m_file, "PASS");

			// Refresh rate in seconds; non-zero values below 5 are raised to 5
			strTmp = ExtractValue(m_file, "REFR");
			if( 0 == strTmp.length() ) refreshrate = 0;
			else {
				// Non-numeric text throws NumberFormatException, which is converted to
				// DataFormatException. Examples: REFR=2 becomes 5, REFR=-3 becomes 0 and REFR=30
				// stays 30.
				refreshrate = Integer.parseInt(strTmp);
				if (refreshrate < 0)
					refreshrate = 0;
				else if( (refreshrate > 0) && (refreshrate < 5) )
					refreshrate = 5;
			}

			strTmp = ExtractValue(m_file, "LIMI");
			if( 0 == strTmp.length() ) refreshlimit = 0;
			else {
				// A negative limit is treated as no limit (0).
				refreshlimit = Integer.parseInt(strTmp);
				if (refreshlimit < 0) {
					refreshlimit = 0;
				}
			}

			// Stored as written. getOutputMode later reads only its first four characters.
			outputMode = ExtractValue(m_file, "OUTP");
			
			out_filename = ExtractValue(m_file, "NAME");
			if( 0 == out_filename.length() ) out_filename = "monitor.log";

			strTmp = ExtractValue(m_file, "FILE");
			// Any value other than NO enables the section, so "FILE=" with nothing after it also
			// turns it on.
			if ( 0 != strTmp.compareToIgnoreCase("NO")) {
				monitor |= Files;
			}

			// The line is read once and tried against both tags, because a second ExtractValue
			// call would consume the next line. If the line matches neither tag, the SESS attempt
			// throws.
			String strNext = IgnoreComments(m_file);
			if (strNext == null) {
				throw new java.util.zip.DataFormatException(Messages.get("ConfigurationData.ERR_TAG_NOT_FOUND", "USER"));
			}
			try {
				strTmp = ExtractLineValue(strNext, "USER");
			} catch (java.util.zip.DataFormatException dfe) {
				strTmp = ExtractLineValue(strNext, "SESS");
			}

			if (0 != strTmp.compareToIgnoreCase("NO")) {
				monitor |= Users;
			}
			try {
				// The line is consumed even when its tag does not match. The error is ignored, and
				// RESO is then read from the following line.
				strTmp = ExtractValue(m_file, "CONN");
				if (0 != strTmp.compareToIgnoreCase("NO")) {
					monitor |= Connections;
				}
			} catch(java.util.zip.DataFormatException dfe) {
				// Skip and continue reading the file
			}

			strTmp = ExtractValue(m_file, "RESO");
			if ( 0 != strTmp.compareToIgnoreCase("NO")) {
				monitor |= ResourceStats;
			}

			strTmp = ExtractValue(m_file, "COMM");
			if ( 0 != strTmp.compareToIgnoreCase("NO")) {
				monitor |= CommunicationStats;
			}

			strTmp = ExtractValue(m_file, "HAND");
			if( 0 == strTmp.compareToIgnoreCase("NO") ) bHandleDetail = false;
		} catch (FileNotFoundException fnfe) {
			// Both I/O failures are reported as DataFormatException carrying only the original
			// message, so callers handle a single checked type.
			throw new java.util.zip.DataFormatException(fnfe.getMessage());
		} catch (IOException ios) {
			throw new java.util.zip.DataFormatException(ios.getMessage());
		} catch (NumberFormatException nfe) {
			throw new java.util.zip.DataFormatException(nfe.getMessage());
		} finally {
			if (m_file != null) {
				try {
					m_file.close();
				} catch (IOException ioe) {
					// Nothing more can be done with the file here
				}
			}
		}

	} // End of InitializeMembers()

	/**
	 * The initialization file may contain comments indicated by '//'. If found continue reading more lines from the file until EOF or DATA is found.
	 * Lines shorter than 5 characters are skipped as well.
	 * 
	 * @param m_file BufferedReader - Reading a <I>CONFIG</I> file.
	 * @return String - The string associated with the line, or null at end of file
	 * @throws IOException
	 */
	private String IgnoreComments(BufferedReader m_file) throws IOException {
		boolean isData = false;
		String strData = null;

		while (isData != true) {
			strData = m_file.readLine();

			if( strData == null ) return strData;
			else {
				strData = strData.trim(); // Remove spaces etc..

				// A usable line needs a four-character tag plus '='. Anything shorter after
				// trimming, including a blank line, is skipped: "SERV=" (5) is kept and "SERV" (4)
				// is not. This also keeps the two-character comment check below in range.
				if ( strData.length() < 5 ) continue;

				else if (0 != strData.substring(0, 2).compareToIgnoreCase("//")) {
					isData = true;
				}
			}
		}
		return strData;
	} // End of IgnoreComments()


	/**
	 * Extract the value from the file associated with the keyword specified. The tag information is the first <I>n</I> characters on the line.<BR/>
	 * i.e: <PRE>KEYWORD=value</PRE> The '<I>=</I>' is used as a delimiter.
	 * 
	 * @param f BufferedReader - Reading a <I>CONFIG</I> file.
	 * @param tag String - An INDIVIDUAL keyword/mnemonic.
	 * @return String - The string associated with the keyword
	 * @throws IOException
	 * @throws java.util.zip.DataFormatException
	 */
	private String ExtractValue(BufferedReader f, String tag) 
	   throws IOException, java.util.zip.DataFormatException {
			
		String key; // The line containing the keyword used to identify the token in the file
		String value = EMPTY_STR;

    // A null here means the end of file came before this tag.
    if( (key = IgnoreComments(f)) != null )
			return ExtractLineValue(key, tag);
		else {
			String strMessage = Messages.get("ConfigurationData.ERR_TAG_NOT_FOUND", tag);
			throw new java.util.zip.DataFormatException( strMessage );
		}
	} // End of ExtractValue()




	/**
	 * Read actual data from the non-comment line.
	 * 
	 * @param key String - The line read from the file
	 * @param tag String - The actual 'mnemonic'
	 * @return String - The tag's value
	 * @throws java.util.zip.DataFormatException
	 */
	private String ExtractLineValue(String key, String tag) throws java.util.zip.DataFormatException {
		assert (tag.length() == 4) : tag;

		String value = EMPTY_STR;
		// IgnoreComments only returns lines of five or more characters, so this substring stays in
		// range.
		String keytag = key.substring(0, 4); // Extract the keyword, the first four chars.

		if (0 == keytag.compareToIgnoreCase(tag) ) { // It matches. Do something about this
			// Find the part in the string after the '=' which marks the actual value
			int nPos = key.indexOf('=');

			// Text between the tag and '=' is ignored: "SERVER = host" yields "host". A line
			// without '=' yields an empty value.
			if( nPos > 0 ) {
				value = key.substring(nPos + 1);
				value = value.trim();
			}
		} else {
			String strMessage = Messages.get("ConfigurationData.ERR_FILE_FORMAT", new Object[]{key, "\r\n", tag } );
			throw new java.util.zip.DataFormatException( strMessage );
		}
		return value;
	} // End of ExtractLineValue()



} // End of FileParser class
