/*
 * Sends log messages to Android logcat in pieces so that long text is not cut off. Each public
 * level method checks the shared enabled flag and skips null or empty messages. logChunked then
 * slices the text, and dispatchLog maps a one-letter code to the logcat priority. The one-argument
 * overloads build a tag from the calling class, method and line number before they hand off to the
 * tag-taking overloads.
 */
package com.example.jinhaigang.util;

import android.text.TextUtils;
import android.util.Log;

/**
 * This is not intended to be a full-featured logging facility. It simply pushes messages to logcat.
 */
public class AppLog
{
	/**
	 * Every public method checks this flag first, and while it is false nothing reaches logcat.
	 */
	static private boolean enabled = true;

	static public void verbose(String tag, String message)
	{
		if(enabled && !TextUtils.isEmpty(message))
		{
			logChunked("v", tag, message);
		}
	}

	static private void logChunked(String priority, String tag, String message)
	{
		if(TextUtils.isEmpty(message))
		{
			return;
		}

		// The chunk length shrinks as the tag grows, and the tag must not be null here. A
		// 10-character tag gives pieces of 1991 characters, so a 4000-character message goes out
		// as 1991, 1991 and 18.
		final int chunkSize = 2001 - tag.length();

		while(message.length() > chunkSize)
		{
			String chunk = message.substring(0, chunkSize);
			dispatchLog(priority, tag, chunk);

			message = message.substring(chunkSize);
		}

		dispatchLog(priority, tag, message);
	}

	static private void dispatchLog(String priority, String tag, String message)
	{
		// Codes other than v, d, i, e and w match no case and are dropped without output.
		switch(priority)
		{
			case "v":
				Log.v(tag, message);
				break;

			case "d":
				Log.d(tag, message);
				break;

			case "i":
				Log.i(tag, message);
				break;

			case "e":
				Log.e(tag, message);
				break;

			case "w":
				Log.w(tag, message);
				break;
		}
	}

	static public void info(String tag, String message)
	{
		if(enabled && !TextUtils.isEmpty(message))
		{
			logChunked("i", tag, message);
		}
	}

	static public void warn(String tag, String message)
	{
		if(enabled && !TextUtils.isEmpty(message))
		{
			logChunked("w", tag, message);
		}
	}

	static public void error(String tag, String message)
	{
		if(enabled && !TextUtils.isEmpty(message))
		{
			logChunked("e", tag, message);
		}
	}

	static public void debug(String tag, String message)
	{
		if(enabled && !TextUtils.isEmpty(message))
		{
			logChunked("d", tag, message);
		}
	}


	static private String getCallerTag()
	{
		// Index 0 is getCallerTag itself and index 1 is the one-argument overload, so index 2 is
		// the code that called info, debug or error.
		StackTraceElement caller = new Throwable().fillInStackTrace().getStackTrace()[2];
		StringBuffer tag = new StringBuffer()
				   .append("==").append(caller.getClassName())
				   .append(".").append(caller.getMethodName())
				   .append("():").append(caller.getLineNumber());

		String packageName = "com.example.jinhaigang.";
		// Removing the package prefix shortens com.example.jinhaigang.util.DateUtil to
		// util.DateUtil inside the tag.
		return tag.toString().replace(packageName, "");
	}

	static public void info(String message)
	{
		if(enabled)
		{
			String tag = getCallerTag();
			info(tag, message);
		}
	}

	static public void debug(String message)
	{
		if(enabled)
		{
			String tag = getCallerTag();
			debug(tag, message);
		}
	}

	static public void error(String message)
	{
		if(enabled)
		{
			String tag = getCallerTag();
			error(tag, message);
		}
	}

}
