/*
 * Small helpers shared by the tools.
 */
package es.belravel.nlp.weps;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class Utilities {

	/**
	 * Writes the text to the file as UTF-8, replacing it, and creates missing parent folders.
	 */
	public static void saveToFile(String content, File file) throws IOException {
		FileUtils.writeStringToFile(file, content, "UTF-8");
	}

}
