/*
 * Helpers for the crash handler: creating a fresh file, writing a string into it, closing streams
 * quietly, and turning a throwable and its cause chain into text. Every I/O error is swallowed, so
 * callers get no signal that a write failed.
 */
package com.gallatia.deluxe.catchexce;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class FileUtil {

	/**
	 * Writes only when createFile succeeded, and encodes the string with the platform default
	 * charset.
	 */
	public static void writeStringToFile(String str, String path){
		if(createFile(path)){
			FileOutputStream outputStream = null;
			try{
				outputStream = new FileOutputStream(path);
				outputStream.write(str.getBytes());
			}catch (Exception e){
			}finally {
				closeStream(outputStream);
			}
			
		}
	}
	
	public static boolean createFile(String path) {
        File file = new File(path);
        File parentFile = file.getParentFile();
        if (parentFile != null && !parentFile.exists()) {
            parentFile.mkdirs();
        }
        // Any existing file is deleted first, so a write always replaces the old content instead
        // of appending to it.
        if (file.exists()) {
        	file.delete();
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
        }
        return false;
    }

	public static void closeStream(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {

			}
		}
	}
	
	public static String getExceptionMsg(Throwable ex) {
        String msg = null;
        StringWriter sw = null;
        PrintWriter pw = null;
        try {
            sw = new StringWriter();
            pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            // printStackTrace already lists causes as Caused by sections, so each cause's trace
            // appears a second time after them. The result stays null if printing throws.
            Throwable cause = ex.getCause();
            while (cause != null) {
                cause.printStackTrace(pw);
                cause = cause.getCause();
            }
            msg = sw.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeStream(pw);
            closeStream(sw);
        }
        return msg;
    }
	
}
