/*
 * Integer codes from 0 to 9 that name kinds of download failure, from network errors to checksum
 * errors.
 */
package com.velmevo.cloner.upgrade.download;

public interface IDownloadError {

	int OTHER_ERROR = 0;
	
	int NET_ERROR = 1;
	int SERVER_ERROR = 2;
	
	int SDCARD_ERROR = 3;
	int APPLICATOIN_ERROR = 4;
	
	int ASR_ERROR = 5;	
	int IO_ERROR = 6;
	
	int MD5_CHECK_ERROR = 7;
	int SDCARD_OVERFLOW = 8;
	int XDELTA_ERR = 9;
	
}
