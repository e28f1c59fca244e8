package com.velretor.spotconnect.sdk.logger;

import android.os.Environment;
import android.util.Log;

import com.velretor.spotconnect.sdk.utils.GlobalConstants;
import com.velretor.spotconnect.sdk.utils.SDKSharedData;

import java.io.File;
import java.io.FilenameFilter;
import java.sql.Date;
import java.util.Arrays;
import java.util.Comparator;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * This class handles log writing for different log levels.
 */
public class SpotSDKLogger {
	
	/**
	 * Created eagerly when the class loads.
	 */
	private static final SpotSDKLogger INSTANCE = new SpotSDKLogger();
	
	private SpotSDKLogger() {  }
	
	/**
	 * This method is used to do singleton of SPOT LOGGER.
	 * @return SPOTLOG INSTANCE.
	 */
	public static SpotSDKLogger getInstance() {
		return INSTANCE;
	}
	
	/**
	 * This method is to logging in the LOGCAT.
	 * @param level
	 * @param sLogTag
	 * @param sLogMsg
	 */
	public void logToConsole(Level level,String sLogTag, String sLogMsg){
		if(SDKSharedData.getInstance().isDebuggerEnable()) {
			if(level.equals(Level.INFO)){
				Log.i(sLogTag, sLogMsg);
			}else if(level.equals(Level.WARNING)){
				Log.w(sLogTag,sLogMsg);
			}else if(level.equals(Level.SEVERE)){
				Log.e(sLogTag,sLogMsg);
			}else{
				Log.d(sLogTag, sLogMsg);
			}
		}
	}
	
	/**
	 * This method is to logging in the Local,SD-Card or an External Storage.
	 * @param level
	 * @param sLogMsg
	 */
	public void logToFile(Level level, String sLogMsg) {
		// Runs only when the debugger flag is set. Each call prunes old rotated files, rotates the
		// current file once it passes 50000 bytes, then opens a handler, appends one line and
		// closes it.
		if(SDKSharedData.getInstance().isDebuggerEnable()) {
			try {
				deleteFileWhenLimitExceeds();
				LogManager lm = LogManager.getLogManager();
				File file = new File(GlobalConstants.LoggerConstants.SPOT_LOG_FILE_PATH);
				if(file.exists()){
					if(file.length() > 50000){
						// The rotated name contains "SPOTLogFile", so deleteFileWhenLimitExceeds
						// counts it toward the limit.
						file.renameTo(new File(GlobalConstants.LoggerConstants.SD_CARD_LOCATION+"/SPOTLogFile"+System.currentTimeMillis()+".txt"));
					}
				}
				FileHandler fh = new FileHandler(GlobalConstants.LoggerConstants.SPOT_LOG_FILE_PATH,true);
				final Logger logger = Logger.getLogger(this.getClass().getName());
				lm.addLogger(logger);
				// Matching the logger level to the message level makes sure this message passes
				// the level check.
				logger.setLevel(level);
				fh.setFormatter(new Formatter() 
				{
					@Override
					public String format(LogRecord record) {
						// Each line is GMT time | level | message.
						return new Date(record.getMillis()).toGMTString() + "  |  " + record.getLevel() + "  |  " + record.getMessage()+"\n";
					}
				});
				logger.addHandler(fh);
				logger.log(level, sLogMsg);
				logger.removeHandler(fh);
				fh.close();
			}catch (Exception e) {
				e.printStackTrace();
			}catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
	}
	
		
	/**
	 * Delete the oldest logger file from sd-card if the number of logger files exceeds the limit.
	 */
	private void deleteFileWhenLimitExceeds() {
		File dir = Environment.getExternalStorageDirectory();
		File[] possibleLogFile = dir.listFiles(new FilenameFilter() {
			
			@Override
			public boolean accept(File dir, String filename) {
				if (filename.contains("SPOTLogFile")) return true;
					return false;
			}
		});
		if (possibleLogFile != null && possibleLogFile.length > 10){                                                                     
			// Sorts ascending by last-modified time, so index 0 is the oldest file.
			Arrays.sort(possibleLogFile, new Comparator()
			{
				public int compare(final Object object1, final Object object2) 
				{                 
					return ((File)object1).lastModified() > ((File)object2).lastModified() ? 1 : ((File)object1).lastModified() < ((File)object2).lastModified() ? -1 : 0;
				}

			});
			possibleLogFile[0].delete();
			possibleLogFile = null;
		}
	}
	
	/**
	 * Deletes the Delivery Confirmation log file if it exists.
	 */
	public void checkDeliveryConfirmationFile() {
		File deliveryConfirmationLog = new File("/sdcard/DeliveryConfirmationLog.txt");
		if(deliveryConfirmationLog.exists()){
			deliveryConfirmationLog.delete();
		}
	}
	
	/**
	 * This method is to logging in the Local,SD-Card or an External Storage.
	 * @param level
	 * @param sLogMsg
	 */
	public void logForDeliveryConfirmation(Level level, String sLogMsg) {
		if(SDKSharedData.getInstance().isDebuggerEnable()) {
			try {
				LogManager lm = LogManager.getLogManager();
				FileHandler fh = new FileHandler("/sdcard/DeliveryConfirmationLog.txt",true);
				final Logger logger = Logger.getLogger(this.getClass().getName());
				lm.addLogger(logger);
				logger.setLevel(level);
				fh.setFormatter(new Formatter() 
				{
					@Override
					public String format(LogRecord record) {
						return new Date(record.getMillis()).toGMTString() + "  |  " + record.getLevel() + "  |  " + record.getMessage()+"\n";
					}
				});
				logger.addHandler(fh);
				logger.log(level, sLogMsg);
				logger.removeHandler(fh);
				fh.close();
			}catch (Exception e) {
				e.printStackTrace();
			}catch (OutOfMemoryError e) {
			e.printStackTrace();
			}
			
		}
	}	
}
