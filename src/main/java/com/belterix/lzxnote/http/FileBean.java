/*
 * Holds one upload file with its form key and the name sent for it.
 */
package com.belterix.lzxnote.http;

import java.io.File;

public class FileBean {

	public File file;
	public String fileName;
	public String key;

}
