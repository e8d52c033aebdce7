/*
 * Holds what is gathered for one open file: its name, the mapped table name, its file info, a
 * handle count and one handle info object per handle. FileData.getData fills each element in
 * order: name, file info, table name, handle count, then initHdlInfoList before setHdlinfo for
 * each handle index.
 */
package com.altevio.psql.utilities.javadti;

public class FileElement {

	private PVFILEINFO2 fileinfo = null;
	private PVFILEHDLINFOEX[] hdlInfoList = null;
	private String tableName = "";
	private String fileName = "";
	private long hdlcount = 0;
	
	public FileElement() {
		
	}

	public PVFILEINFO2 getFileinfo() {
		return fileinfo;
	}
	
	public void dispose(){
		if(fileinfo != null)
			fileinfo.delete();
		if(hdlInfoList != null){
			for(int i=0; i<hdlInfoList.length; i++)
				hdlInfoList[i].delete();
		}
	}

	@Override
	public void finalize(){
		dispose();
	}
	
	public void setFileinfo(PVFILEINFO2 fileinfo) {
		this.fileinfo = fileinfo;
	}

	public long getHdlcount() {
		return hdlcount;
	}

	public void setHdlcount(long hdlcount) {
		this.hdlcount = hdlcount;
	}

	/**
	 * Must run before setHdlinfo or getHdlinfo; size fixes the valid indexes, 0 to size minus one.
	 */
	public void initHdlInfoList(int size) {
		this.hdlInfoList = new PVFILEHDLINFOEX[size];
	}
	
	public PVFILEHDLINFOEX getHdlinfo(int index) {
		return hdlInfoList[index];
	}

	public void setHdlinfo(int index, PVFILEHDLINFOEX hdlinfo) {
		this.hdlInfoList[index] = hdlinfo;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public PVFILEHDLINFOEX[] getHdlInfoList() {
		return hdlInfoList;
	}
}
