/*
 * Holds one open file's name, SQL table name, native file info and per-handle native records, as
 * filled by FileData.getData; dispose deletes those native records, and finalize repeats it.
 */
package com.altevio.psql.utilities.javadti;

public class FileElement {
	private PVFILEINFO fileinfo = null;
	private PVFILEHDLINFO[] hdlInfoList = null;
	private String tableName ="";
	private String fileName = "";
	private long hdlcount = 0;
	
	public FileElement(){
		
	}
	
	public PVFILEINFO getFileinfo() {
		return fileinfo;
	}
	
	public void dispose(){
		if(this.fileinfo != null){
			this.fileinfo.delete();
		}
		if(this.hdlInfoList != null){
			for(int i = 0; i<this.hdlInfoList.length; i++){
				this.hdlInfoList[i].delete();
			}
		}
	}
	
	public void finalize(){
		this.dispose();
	}
	
	public void setFileinfo(PVFILEINFO fileinfo) {
		this.fileinfo = fileinfo;
	}
	
	public long getHdlcount(){
		return this.hdlcount;
	}
	
	/**
	 * hdlcount is stored apart from the array length; getData sets both to the same value.
	 */
	public void setHdlcount(long hdlcount){
		this.hdlcount = hdlcount;
	}
	
	/**
	 * Must run before setHdlinfo, which writes into this array by index; count is the file's
	 * handle total.
	 */
	public void initHdlInfoList(int count){
		this.hdlInfoList = new PVFILEHDLINFO[count];
	}
	
	public PVFILEHDLINFO getHdlinfo(int i){
		return this.hdlInfoList[i];
	}
	
	public void setHdlinfo(int i, PVFILEHDLINFO pvfilehdlinfo){
		this.hdlInfoList[i] = pvfilehdlinfo;
	}
	
	public String getTableName(){
		return this.tableName;
	}
	
	public void setTableName(String tableName){
		this.tableName = tableName;
	}
	
	public String getFileName(){
		return this.fileName;
	}
	
	public void setFileName(String fileName){
		this.fileName = fileName;
	}
	
	public PVFILEHDLINFO[] getHdlInfoList(){
		return this.hdlInfoList;
	}
}
