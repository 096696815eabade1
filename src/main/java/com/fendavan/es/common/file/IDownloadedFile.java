/*
 * A downloaded file exposed by name and input stream, which can be deleted; delete may throw.
 */
package com.fendavan.es.common.file;

import java.io.InputStream;

public interface IDownloadedFile {
	public InputStream getInputStream();
	public String getFileName();
	public void delete() throws Exception;
}
