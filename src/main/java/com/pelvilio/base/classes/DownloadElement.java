/*
 * Holds one downloadable course or activity as a serializable record of its id, kind, download
 * type, status, phase, last error, progress and last update time, with a uniqueId built from kind
 * and id that serves as its lookup key.
 */
package com.pelvilio.base.classes;

import java.io.Serializable;

public class DownloadElement implements Serializable{
	public enum Status {
		READY_TO_DOWNLOAD, UPDATED, NO_UPDATES, WORKING, ERROR, READY_TO_DELETE, DELETING, PAUSED
	}
	public enum Phase {
		UPLOADING, CONNECTING, DOWNLOADING, INSTALLING, MOVING_FILES, DELETING
	}
	public enum ErrorType {
		ERROR_CONNECTION, NO_CONNECTION, ERROR_UNZIP, NO_SPACE, ABORTED, UNKNOWN, ERROR_DELETING
	}
	public enum ElementKind{
		course,activity
	}
	
	public enum DownloadType {
		TRADITIONAL,LIGHT, FULL
	}
	
	public int elemId;
	public int progress;
	public long lastUpdate;
	public DownloadType downloadType;
	public String uniqueId;
	public ElementKind kind;
	public Status status;
	public Phase phase;
	public ErrorType error;
	
	
	public DownloadElement(int elemId, ElementKind kind,DownloadType downloadType, Status status,  Phase phase, ErrorType error, long lastupdate){
		this.elemId = elemId;
		this.kind = kind;
		this.downloadType = downloadType;
		this.status = status;
		this.phase = phase;
		this.error = error;
		this.lastUpdate = lastupdate;
		uniqueId = buildUniqueId(kind, elemId);
		

	}
	/**
	 * Joins the enum name and the id with a hyphen: kind course and id 42 give "course-42", so
	 * equal ids of different kinds stay distinct.
	 */
	public static String buildUniqueId(ElementKind kind, int elemId){
		return kind.toString().concat("-").concat(String.valueOf(elemId));
	}
	

}
