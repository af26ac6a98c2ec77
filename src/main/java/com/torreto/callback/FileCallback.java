/*
 * Parses a response by streaming its body into a file in the given directory and returns that File
 * as the parsed result. Progress is reported through onProgress, posted on HttpClient's handler.
 */
package com.torreto.callback;

import okhttp3.Response;

import com.torreto.net.http.HttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class FileCallback extends ResultCallback {

	private String directory;
	private String fileName;

	public FileCallback(String directory, String fileName) {
		this.directory = directory;
		this.fileName = fileName;
	}

	@Override
	public Object parseResponse(Response response) throws Exception {
		return parseFile(response);
	}

	public File parseFile(Response response) throws Exception {
		return writeToFile(response);
	}

	/**
	 * Reads in 2048-byte chunks and posts one progress update per chunk with the running byte
	 * count, so updates may arrive after the file is returned. A missing directory is created
	 * first, and an existing file of the same name is overwritten. Both streams are closed in
	 * finally, and close errors are ignored.
	 */
	public File writeToFile(Response response) throws IOException {
		InputStream inputStream = null;
		FileOutputStream outputStream = null;
		byte[] buf = new byte[2048];
		try {
			inputStream = response.body().byteStream();
			// contentLength is -1 when the length is unknown, which suppresses progress in the
			// posted task.
			final long total = response.body().contentLength();
			long sum = 0;

			File dir = new File(directory);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(dir, fileName);
			outputStream = new FileOutputStream(file);
			int len = 0;
			while ((len = inputStream.read(buf)) != -1) {
				sum += len;
				outputStream.write(buf, 0, len);
				// Copied into a final local so each posted task reports the count at its own chunk
				// and not a later total.
				final long finalSum = sum;
				HttpClient.getInstance().getHandler().post(new Runnable() {
					@Override
					public void run() {
						// Fraction written so far, e.g. 1024 of 4096 bytes gives 0.25; none while the
						// length is unknown.
						if (total > 0) {
							onProgress(finalSum * 1.0f / total);
						}
					}
				});
			}
			outputStream.flush();
			return file;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					
				}
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
				}
			}
		}

	}

	public abstract void onProgress(float progress);

}
