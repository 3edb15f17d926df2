/*
 * Buffers log lines per file tag and writes them to files from one background thread. log()
 * formats a line, appends it to the FileLogInfo for its tag and starts the writer if none is
 * running. The writer drains each buffer into that tag's SimpleFileLog about once a second and
 * stops after a minute with nothing to write. mHasPendingMessage, guarded by the class lock, makes
 * the writer restart instead of stopping when a line arrives meanwhile. The level and enable flags
 * here are separate from those in Log.
 */
package com.pelsarix.cricommonlibrary.log;

import com.pelsarix.cricommonlibrary.util.CommonUtils;
import com.pelsarix.cricommonlibrary.util.DateTimeUtils;
import com.pelsarix.cricommonlibrary.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class FileLogHelper {
	
	private static final String TAG = "FileLogHelper";
	
    /**
     * One FileLogInfo per file tag, created on first use and never removed. The map's own lock
     * guards it.
     */
    private static Map<String, FileLogInfo> mFileLogInfoMap = new HashMap<String, FileLogInfo>();
    /**
     * True from the moment log() starts a writer until that writer decides, under the class lock,
     * to stop.
     */
    private static Boolean mIsRunning = false;
    private static Thread mWriteFileThread;
    // Guarded by FileLogHelper.class; set when a message was queued after the writer's last pass began.
    private static boolean mHasPendingMessage = false;
    
    private static int mMinLogLevel = android.util.Log.VERBOSE;
    
    private static boolean mEnable = true;
    
    private static Runnable mWriteFileRunnable = new Runnable() {
		@Override
		public void run() {
			Log.d(TAG, "mWriteFileRunnable Start");
			int idleLoopCount = 0;
			int MAX_IDLE_LOOP_SIZE = 60;
			
			FileLogInfo fli = null;
			String message;
			// Each pass sleeps one second. A write sets the count to 0, the sleep raises it to 1,
			// and 59 more empty passes reach 60, so the writer ends about a minute after its last
			// write.
			while(mIsRunning && idleLoopCount < MAX_IDLE_LOOP_SIZE) {
				synchronized(FileLogHelper.class) {
					// Cleared before draining, so a flag still set at the end points to a line
					// that may have arrived after this pass began.
					mHasPendingMessage = false;
				}
				synchronized(mFileLogInfoMap) {
					for(String fileTag  : mFileLogInfoMap.keySet()) {
						fli = mFileLogInfoMap.get(fileTag);
						// putMessage takes and empties the buffer in one locked step, so lines
						// appended meanwhile go to the next pass.
						message = fli.putMessage();
						if(!StringUtils.isNullOrEmpty(message)) {
							//write to file
							fli.SimpleFileLogObj.addLog(message);
							idleLoopCount = 0;
						}
					}
				}
				
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					android.util.Log.d(TAG, "File Log sleep exception", e);
				}				
				idleLoopCount++;
			}
			
			Log.d(TAG, "mWriteFileRunnable END");
			
			// log() sets the flag and reads mIsRunning under this same lock. A line logged while
			// the writer is ending either sees it still running and sets the flag that restarts
			// it, or sees it stopped and starts a new writer.
			synchronized(FileLogHelper.class) {
				if(mHasPendingMessage) {
					// Restarting leaves mIsRunning true, so log() won't start a second writer.
					mWriteFileThread = new Thread(this);
					mWriteFileThread.start();
				} else {
					mIsRunning = false;
					mWriteFileThread = null;
				}
			}
		}
	};    
	 
	public static boolean getEnable() {
		return mEnable;
	}

	public static void setEnable(boolean enable) {
		android.util.Log.i(TAG, "setEnable=" + enable);
		mEnable = enable;
	}      
	    
    // The following is for file log
    public static void setLogLevel(int level) {
		mMinLogLevel = level;
	}
	
	public static int getLogLevel() {
		return mMinLogLevel;
	}

	public static int log(int logLevel, String tag, String fileTag, String msg, Throwable tr) {
	    int result = -1;
	    // Returns -1 without buffering when the level is below the minimum, file logging is off,
	    // or fileTag is null or empty. Returns 0 once the line is queued.
	    if (isLoggable(logLevel) && mEnable && (!StringUtils.isNullOrEmpty(fileTag))) {
	    	FileLogInfo fli = getFileLogInfo(fileTag);
	    	fli.appendMessage(generateLogMessage(fli, getLogLevelString(logLevel), tag, msg, tr));
	        
	        // The line is already in the buffer when the flag is raised, so the writer can pick it
	        // up on its next pass.
	        synchronized(FileLogHelper.class) {
	        	mHasPendingMessage = true;
	        	if(!mIsRunning) {
	        		mIsRunning = true;
	        		mWriteFileThread = new Thread(mWriteFileRunnable);
	        		mWriteFileThread.start();
	        	}
	        }
	        
	        result = 0;
	    }
	    return result;
	}
	
	public static int v(String tag, String fileTag, String msg, Throwable tr) {
		return log(android.util.Log.VERBOSE, tag, fileTag, msg, tr);
	}
	
	public static int d(String tag, String fileTag, String msg, Throwable tr) {
		return log(android.util.Log.DEBUG, tag, fileTag, msg, tr);
	}
	
	public static int i(String tag, String fileTag, String msg, Throwable tr) {
		return log(android.util.Log.INFO, tag, fileTag, msg, tr);
	}
	
	public static int w(String tag, String fileTag, String msg, Throwable tr) {
		return log(android.util.Log.WARN, tag, fileTag, msg, tr);
	}
	
	public static int e(String tag, String fileTag, String msg, Throwable tr) {
		return log(android.util.Log.ERROR, tag, fileTag, msg, tr);
	}
	
	public static int v(String tag, String fileTag, String msg) {
		return v (tag, fileTag, msg, null);
	}
	
	public static int d(String tag, String fileTag, String msg) {
		return d(tag, fileTag, msg, null);
	}
	
	public static int i(String tag, String fileTag, String msg) {
		return i(tag, fileTag, msg, null);
	}
	
	public static int w(String tag, String fileTag, String msg) {
		return w(tag, fileTag, msg, null);
	}
	
	public static int e(String tag, String fileTag, String msg) {
		return e(tag, fileTag, msg, null);
	}
	
	private static String getLogLevelString(int logLevel) {
		// Any level other than the five standard ones, such as Log.ASSERT, is written as "U".
		return (logLevel == android.util.Log.VERBOSE) ? "V" :
			(logLevel == android.util.Log.DEBUG) ? "D" :
			(logLevel == android.util.Log.INFO) ? "I" :
			(logLevel == android.util.Log.WARN) ? "W" :
			(logLevel == android.util.Log.ERROR) ? "E" : "U";
	}
	
	private static boolean isLoggable(int logLevel) {
		// The default minimum is VERBOSE, the lowest standard level, so every standard level
		// passes until setLogLevel raises it.
		return (logLevel >= mMinLogLevel);
	}
	
	private static String generateLogMessage(FileLogInfo fli, String sLogLevel, String tag, String msg, Throwable tr) {
	    // The constructor already sets startTimeMs, so this branch matters only if the field is
	    // still 0.
	    if(fli.startTimeMs == 0) {
	    	fli.startTimeMs = DateTimeUtils.currentTimeMillis();
	    }
	    long currentTimeMs = DateTimeUtils.currentTimeMillis();
	    //format (tab-separated): time, second of day, uptime in seconds, level, tag, message

	    int iSec = DateTimeUtils.getSecondOfDay();
	    // Whole seconds since the tag's first use, truncated; for example, 2,500 ms gives 2.
	    int iUptime = (int)((currentTimeMs - fli.startTimeMs)/1000);
	    String message = DateTimeUtils.getTimeString() + "\t" + iSec + "\t" + iUptime + "\t" + sLogLevel + "\t" + tag + "\t" + msg;
		
		if(tr != null) {
			// The throwable's text follows the message with no separator.
			message = message + CommonUtils.ThrowableToString(tr);
		}
		
		// Each line ends with CRLF, and lines pile up in the buffer until the writer drains them.
		message = message + "\r\n";
		return message;
	}
	
	private static FileLogInfo getFileLogInfo(String fileTag) {
        FileLogInfo fi;
        synchronized (mFileLogInfoMap) {
        	// Lookup and insert share one lock, so two threads logging to a new tag get the same
        	// FileLogInfo.
        	fi= mFileLogInfoMap.get(fileTag);
            if(fi != null) {
                return fi;
            }
            fi = new FileLogInfo(fileTag);
            mFileLogInfoMap.put(fileTag, fi);
        }

        return fi;
    }
	
	private static class FileLogInfo {
        public String fileTag;
        public StringBuilder sbLogContent;
        public long startTimeMs = 0;
        public SimpleFileLog SimpleFileLogObj;

        public FileLogInfo(String fileTag) {
            this.fileTag = fileTag;
            sbLogContent = new StringBuilder();
            startTimeMs = System.currentTimeMillis();
            SimpleFileLogObj = new SimpleFileLog(fileTag);
        }

        public void appendMessage(String message) {
            // Appending takes only the buffer lock, so logging doesn't wait for the map lock that
            // the writer holds during a pass.
            synchronized(sbLogContent) {
                sbLogContent.append(message);
            }
        }

        public String putMessage() {
            String sContent = "";
            synchronized(sbLogContent) {
                sContent = sbLogContent.toString();
                sbLogContent.setLength(0);
            }

            return sContent;
        }

        @Override
        public boolean equals(Object object) {
            if(object == null)
            {
                return false;
            }

            FileLogInfo fi = (FileLogInfo) object; //class cast
            return this.fileTag.equals(fi.fileTag);
        }

    }

}
