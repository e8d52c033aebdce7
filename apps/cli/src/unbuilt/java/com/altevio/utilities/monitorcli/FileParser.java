package com.altevio.utilities.monitorcli;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.zip.DataFormatException;

/**
* Parses the configuration file and fills in the configuration values
* used by the monitor CLI.
*
*/
class FileParser extends ConfigurationData {
    /**
     * Value a tag takes when its line has no '='.
     */
    private final String EMPTY_STR = "";
	/** 
     * Checks that the next non-comment line starts with the tag name
     * and extracts the text after '='.
     * @param in_reader BufferedReader file to be scanned. 
     * @param tagName four character tag expected at the start of the line.
     * @exception IOException In the event of an I/O error.
     * @exception DataFormatException In the event of failed matching.
     */    
    private String ExtractValue(BufferedReader in_reader, String tagName)
    throws IOException, DataFormatException {
        String curLine = null; 
        String matchStr = EMPTY_STR;
        // Only checked when assertions are enabled with -ea; ExtractValue compares exactly the
        // first four characters either way.
        assert (tagName.length() == 4): tagName;
        // Each call consumes the next significant line, so the tags must appear in the file in
        // exactly the order InitializeMembers asks for them.
        curLine = IgnoreComments(in_reader); 
		
        if (curLine != null) {
            // IgnoreComments returns only lines of five or more characters, so substring(0,4)
            // cannot go out of range.
            if (curLine.substring(0,4).compareToIgnoreCase(tagName) == 0) {
                int indx = curLine.indexOf('=');
                // Without '=' the line is accepted and the value stays empty; the tag text itself
                // is never checked past four characters.
                if (indx > 0) {
                    matchStr = curLine.substring(indx + 1);
                    matchStr = matchStr.trim();
                }
            } //end - if tag name exists
			else
                throw new DataFormatException(Messages.get("ConfigurationData.ERR_FILE_FORMAT", 
                    new Object[] { curLine, "\r\n", tagName}));		
        } //end - if current line not null 
        else
            throw new DataFormatException(Messages.get("ConfigurationData.ERR_TAG_NOT_FOUND", tagName));
        
        return matchStr; 
    }

    /** 
     * Skips comment lines and lines shorter than five characters.
     * @param in_reader BufferedReader file to be scanned. 
     * @exception IOException In the event of an I/O error.
     */    
    private String IgnoreComments(BufferedReader in_reader) throws IOException {
        boolean bSkip = true;
        String line = null;
        // Stops at the first kept line; at end of file readLine gives null, which is returned and
        // reported by the caller as a missing tag.
        while(bSkip && (line = in_reader.readLine()) != null) {
            line = line.trim();
            // Lines are trimmed first, so indented "//" comments and short or blank lines are all
            // skipped.
            if ( line.length() < 5 || line.substring(0,2).compareToIgnoreCase("//") == 0)
                continue;
            bSkip = false;
        }
        return line;
    }

    /** 
     * Parses and extracts the Parameters from the configuration file. 
     */    
    public void InitializeMembers() throws DataFormatException {
		try {
			BufferedReader reader = null;
			m_file = new BufferedReader(new FileReader(in_filename));
            String strRefresh;
			server = ExtractValue(m_file, "SERV");
			// The server is the only value that may not be empty.
			if (server.length() == 0) 
				throw new DataFormatException(Messages.getString("ConfigurationData.ERR_INVALID_SERVER"));
		
            // This USER is the login name; the later USER tag is the user-monitoring switch.
            username = ExtractValue(m_file, "USER");
            password = ExtractValue(m_file, "PASS");
		
			strRefresh = ExtractValue(m_file, "REFR");
            if (strRefresh.length() == 0)
                refreshrate = 0;
            else {
                // A non-numeric value makes parseInt throw NumberFormatException, which this
                // method turns into DataFormatException.
                refreshrate = Integer.parseInt(strRefresh);
                // Negative values become 0 and 1 to 4 become 5; for example "3" gives 5, "-2"
                // gives 0, and "30" stays 30.
                if (refreshrate < 0) 
                    refreshrate = 0;
                else 
                    if (refreshrate > 0 && refreshrate < 5)
                        refreshrate = 5;
            }
            outputMode = ExtractValue(m_file, "OUTP");
            
            out_filename = ExtractValue(m_file, "NAME");
            if (out_filename.length() == 0)
				out_filename = "monitor.log";
            
            // Any value but "NO", in any case and including an empty value, turns the flag on. The
            // flags add up; for example all on except CONN gives 1|2|8|0x10 = 27.
            String cur_val = ExtractValue(m_file, "FILE");
            if (cur_val.compareToIgnoreCase("NO") != 0) {
                //Files are to be monitored
                monitor |= 1;
            }
            
            cur_val = ExtractValue(m_file, "USER");
            if (cur_val.compareToIgnoreCase("NO") != 0) {
                //Users are to be monitored
                monitor |= 2;
            }
            
            cur_val = ExtractValue(m_file, "CONN");
            if (cur_val.compareToIgnoreCase("NO") != 0) {
                //Connection is to be monitored
                monitor |= 4;
            }
            
            cur_val = ExtractValue(m_file, "RESO");
            if (cur_val.compareToIgnoreCase("NO") != 0) {
                //Resourses are to be monitored
                monitor |= 8;
            }
            
            cur_val = ExtractValue(m_file, "COMM");
            if (cur_val.compareToIgnoreCase("NO") != 0) {
                //Communications are to be monitored
                monitor |= 0x10;
            }
            
			// Only an explicit "NO" changes bHandleDetail; any other value leaves it as it was.
			cur_val = ExtractValue(m_file, "HAND");
			if (cur_val.compareToIgnoreCase("NO") == 0) {
				//Do not monitor handles
				bHandleDetail = false;
			}
		}
		catch (FileNotFoundException fne) {
			// FileNotFoundException must be caught before its superclass IOException; both become
			// DataFormatException so callers handle one type.
			throw new DataFormatException(fne.getMessage());
		}
		catch (IOException e) {
			throw new DataFormatException(e.getMessage());
		}
		catch (NumberFormatException nfe) {
			throw new DataFormatException(nfe.getMessage());
		}
	}
}
