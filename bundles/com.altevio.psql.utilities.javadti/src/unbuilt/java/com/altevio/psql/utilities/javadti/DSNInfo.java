package com.altevio.psql.utilities.javadti;

import java.util.logging.Logger;

/**
 */
public class DSNInfo
{
	private static long  count = 0;
	private static Connection  conObj = null;
	private static Logger logger = null;
  private static DSNInfo dsnObj = null;
  private static boolean bExists = false;
  private final int	BUFFERSIZE = 255;
  
  /**
   * Default Constructor which initializes the logger
   * 
   * @throws DTIException
   */
  private DSNInfo() 
	throws DTIException 
  {
    // Sets the shared static logger, which stays null until the first instance is created.
    logger = Logger.getLogger( DTIInfo.getLoggerName());
  } 

  /**
   * This method returns the DSNInfo class object. 
   * It instantiates the DSNInfo object and returns it if not instantiated earlier, 
   * otherwise the existing instance is returned.
   * 
   * @param conObj Connection object
   * @return DSNInfo instance
   * @throws DTIException
   */
  public static DSNInfo getObj( Connection conObj) 
	throws DTIException 
  {
	  if( !bExists) 
		{
      dsnObj = new DSNInfo( );
      bExists = true;
    }
    // The connection is static and replaced on every call, so all DSNInfo methods work on the
    // connection passed most recently.
    DSNInfo.conObj = conObj;
    
    return dsnObj;
  }

  /**
   * Returns the number of DSNs
   * 
   * @param current Boolean value, Current name
   * @return long count
   * @throws DTIException
   */
  public long getCount ( boolean current) 
	throws DTIException
  {
  	int     status = 0;
  	long[]  fcount = { 0 };
  	// The native call takes the flag as a character, '1' for current and '0' otherwise, so the
  	// char code is held in an int and cast back at the call.
  	int     defCurrent = (current)?'1':'0';
  	
    // fcount is a one-element array so the native call can write the count into it.
    status = javadti.JPvCountDSNs ( conObj.getHandle(), 
    	                              fcount, 
    	                              (char)( defCurrent));
    
    if ( status == DTICONSTS.P_OK)
    {    
      count = fcount[0];
      logger.finer( "JPvCountDSNs successfull, Count: " + count);
      return count;
    }
    
    logger.finer( "JPvCountDSNs Failed");
    
    throw new DTIException( status);
  }
  
  /**
   * Returns the list of DSN names
   * 
   * @param current Boolean value, Current name
   * @return String DSN names
   * @throws DTIException
   */
  public String getList ( boolean current) 
	throws DTIException
  {
  	int     status = 0;
  	long    dsnCount = getCount( current);
  	// The buffer allows BUFFERSIZE bytes per DSN, counted with the same current flag, e.g. 3 DSNs
  	// give 3 * 255 = 765 bytes; size is an array so the native side can write to it.
  	long[]  size = { BUFFERSIZE*dsnCount };
  	byte[]  pList = new byte[ (int)size[ 0]];
  	int     defCurrent = (current)?'1':'0';
  	String  dsnName = "";
  	
  	status =  javadti.JPvListDSNs ( conObj.getHandle(), size, pList, (char)( defCurrent));
    
    if( status == DTICONSTS.P_OK)
    {
      int len = pList.length;
      while( len > 0 && pList[ len - 1] == 0) len--;
      dsnName = new String( pList, 0, len);
      logger.finer( "JPvListDSNs success, List: " + dsnName);
      
      return dsnName;
    }
  
    logger.finer( "JPvListDSNs failed");
    
    throw new DTIException( status);
  }
  
  /**
   * Returns the Pervasive DSN object of a given DSN
   * 
   * @param dsnName String dsn name
   * @return PVDSNINFO DSN information
   * @throws DTIException
   */
  public PVDSNINFO getDetails ( String dsnName) 
	throws DTIException 
  {
    // dsnInfo is filled in by the native call; engineType is a one-element array the native call
    // writes into.
    int status = 0;
    int[]   engineType = { 0 };
    PVDSNINFO dsnInfo = new PVDSNINFO( );

    status = javadti.JPvGetDSNEx ( conObj.getHandle(), dsnName, dsnInfo, engineType);

    if(status == DTICONSTS.P_OK)    
    {
      logger.finer( "JPvGetDSNEx success Database name: " + dsnInfo.getDsnDBQ());
      return dsnInfo;
    }
    
    logger.finer( "JPvGetDSNEx failed");
    
    throw new DTIException( status);
  }
  
  /**
   * This method returns an object of type ENGINEINFO, 
   * which contains detailed information about the Engine to which you are connected.
   * 
   * @return ENGINEINFO Engineinfo
   * @throws DTIException
   */
  public ENGINEINFO getEngineInfo () 		
	throws DTIException
  {
    int     status;
    byte[]  clientVersion = { 0 };
    long[]  apiVerion = { 0 };
    long[]  majorVer = { 0 };
    long[]  minorVer = { 0 };
    long[]  type = { 0 };
    
    ENGINEINFO engineInfo = new ENGINEINFO( );

    // The native call writes the client version into this 10-byte buffer, which is then decoded
    // whole.
    clientVersion = new byte[ 10];
    
    status = javadti.JPvGetEngineInformation ( conObj.getHandle(), 
      clientVersion, apiVerion, majorVer, minorVer, type );
    
    // On failure the exception carries the native status code and engineInfo is discarded.
    if ( status == DTICONSTS.P_OK )
    {
      engineInfo.setServerClient( new String ( clientVersion ) );
      engineInfo.setApiVer( apiVerion[ 0 ] );
      engineInfo.setMajorVer( majorVer[ 0 ] );
      engineInfo.setMinorVer( minorVer[ 0 ] );
      engineInfo.setType( type[ 0 ] );        
      
      logger.finer( "JPvGetEngineInformation success, Type: " + engineInfo.getType());
      
      return engineInfo;
    }
    
    logger.finer( "JPvGetEngineInformation failed");
    
    throw new DTIException( status );
  }
}
