package com.raltatia.sdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Every read and write in this class goes to the single private preference file named by
 * PREFERENCE_FILE. Readers never throw: a null context or any exception gives back the default. An
 * exception also raises the logger's preference-error flag, so a stored value and a fallback
 * cannot be told apart from the return value alone.
 */
class TNAT_INTERNAL_Preference
{
	static String TAG = "TNAT_INTERNAL_Pref";

	/*Constants for Shared Preference*/
	 static final String SDK_STATE_STARTING = "STARTING";
	 /**
	  * Values written under SDK_STATE by setSDKRunStatus. NOT_STARTED is also the value returned
	  * when nothing has been stored.
	  */
	 static final String SDK_STATE_STARTED = "STARTED";
	 static final String SDK_STATE_STOP = "STOP";
	 static final String SDK_STATE_NOT_STARTED = "NOT_STARTED";

	public TNAT_INTERNAL_Preference()
	{
	}

	public static boolean getDBCleanupPending(Context context)
	{
		boolean dbCleanupPending = getNATBooleanPreference(context, DB_CLEANUP_PENDING_PREFERENCE);
		return dbCleanupPending;
	}

	public static boolean getDBFailureFlag(Context context)
	{
		boolean dbFlag = getNATBooleanPreference(context, DB_FAILURE_PREFERENCE);
		return dbFlag;
	}

	public static int getErrorCount(Context context)
	{
		// A missing count falls back to the configured daily error count default, not 0.
		int errorCount = getNATIntPreference(context, TNAT_INTERNAL_Preference.errorCount, T_StaticDefaultValues.getDefaultDailyErrorCount());
		return errorCount;
	}

	public static boolean getIsFromFirstSuccessfulExportAfterFail(Context context)
	{
		boolean isFirstExportPostFail = getNATBooleanPreference(context, FIRST_SUCCESS_EXPORT_AFTER_FAIL);
		return isFirstExportPostFail;
	}

	public static boolean getKillFlag(Context context)
	{
		boolean killFlag = getNATBooleanPreference(context, killSwitchFlag);
		return killFlag;
	}

	public static long getLastErrorCountTimer(Context context)
	{
		long lastStartTime = getNATLongPreference(context, TNAT_INTERNAL_Preference.errorPeriodStartTime);
		return lastStartTime;
	}

	public static boolean getLastExportFailedPreference(Context context)
	{
		boolean dbFlag = getNATBooleanPreference(context, LAST_EXPORT_FAILED);
		return dbFlag;
	}

	public static int getLastLocationServerResponseTestCounter(Context context)
	{
		int lastLocationServerResponseTest = getNATIntPreference(context, locationServerResponseTestCounter);
		return lastLocationServerResponseTest;
	}

	public static int getLastLocationThroughputTestCounter(Context context)
	{
		int lastLocationPingTest = getNATIntPreference(context, locationThroughputTestCounter);
		return lastLocationPingTest;
	}

	public static ArrayList<Double[]> getNATArrayListDoubleArrayPreference(Context context, String key, ArrayList<Double[]> defaultListOfDoubleArrays)
	{
		ArrayList<Double[]> arrayList = null;

		if(context == null)
			return defaultListOfDoubleArrays;

		try
		{
			final String preferenceFileName = getNATSDKPreferenceFile();

			SharedPreferences preference = context.getSharedPreferences(preferenceFileName, Context.MODE_PRIVATE);

			String defaultArrayString = null;

			// A null default makes a missing key distinguishable from any stored string, so only a
			// missing key falls through to the caller's default list.
			String arrayString = preference.getString(key, defaultArrayString);

			if(arrayString == null)
			{
				arrayList = defaultListOfDoubleArrays;
			}
			else
			{
				final JSONArray jsonArray = new JSONArray(arrayString);

				// An empty stored array gives back the caller's default rather than an empty list.
				if(jsonArray.length() == 0)
				{
					arrayList = defaultListOfDoubleArrays;
				}
				else
				{
					// A non-empty stored array is handed to the helper, which builds the Double[]
					// entries.
					arrayList = TUUtilityFunctions.getLocationArrayFromJSONString(jsonArray);
				}
			}

		}
		catch (Exception e)
		{
			String errorString = "Error getting the " + key + " preference";
			TNAT_SDK_Logger.setIsPreferenceError(true);
			TNAT_SDK_Logger.e(TAG, errorString, e);
			arrayList = defaultListOfDoubleArrays;
		}

		return arrayList;
	}

	public static ArrayList<String> getNATArrayListStringPreference(Context context, String key, ArrayList<String> defaultListOfStrings)
	{
		ArrayList<String> arrayList = null;

		if(context == null)
			return defaultListOfStrings;

		try
		{
			final String preferenceFileName = getNATSDKPreferenceFile();

			SharedPreferences preference = context.getSharedPreferences(preferenceFileName, Context.MODE_PRIVATE);

			// The default list is serialized so that a missing key still goes through the same
			// parse path. The caller then receives a list produced by the helper rather than the
			// default object itself. Unlike the Double[] reader, an empty stored array is not
			// replaced by the default.
			final String defaultArrayString = new JSONArray(defaultListOfStrings).toString();

			String arrayString = preference.getString(key, defaultArrayString);

			final JSONArray jsonArray = new JSONArray(arrayString);

			arrayList = TUUtilityFunctions.getArrayFromJSONString(jsonArray);
		}
		catch (Exception e)
		{
			String errorString = "Error getting the " + key + " preference";
			TNAT_SDK_Logger.setIsPreferenceError(true);
			TNAT_SDK_Logger.e(TAG, errorString, e);
			arrayList = defaultListOfStrings;
		}

		return arrayList;
	}

	/**
	 * Read a boolean value from the standard NAT TUT Preference file
	 *
	 * @param context
	 * @param key The key of the value to read from the preference file
	 * @return The stored value, or false if it is missing or could not be read
	 */
	private static boolean getNATBooleanPreference(Context context, String key)
	{
		// Missing key, null context and read failure all yield false.
		Boolean preferenceStatus = false;

		if (context == null)
		{ return false; }

		try
		{
			String fileName = getNATSDKPreferenceFile();
			SharedPreferences preference = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);

			preferenceStatus = preference.getBoolean(key, false);
		}
		catch (Exception e)
		{
			String errorString = "Error getting the " + key + " preference";
			TNAT_SDK_Logger.setIsPreferenceError(true);
			TNAT_SDK_Logger.e(TAG, errorString, e);
		}

		return preferenceStatus;
	}

	/**
	 * getNATIntPreference loads the SharedPreference into an int value. When called
	 * it uses the supplied key to look up and return the stored int value.
	 *
	 * @param context Current context of the application (the caller of the method).
	 * @param key Key String value used to correspond and load the desired SharedPreference.
	 * @return The stored value, or 0 if it is missing or could not be read
	 */
	private static int getNATIntPreference(Context context, String key)
	{
		// A missing key and a failed read both give 0. The public overload below takes an explicit
		// default.
		int value = 0;

		if (context == null)
		{ return 0; }

		try
		{
			final String preferenceFileName = getNATSDKPreferenceFile();

			SharedPreferences preference = context.getSharedPreferences(preferenceFileName, Context.MODE_PRIVATE);

			value = preference.getInt(key, 0);
		}
		catch (Exception e)
		{
			String errorString = "Error getting the " + key + " preference";
			TNAT_SDK_Logger.setIsPreferenceError(true);
			TNAT_SDK_Logger.log(TUBaseLogCode.ERROR.low, TAG, errorString, e);
		}

		return value;
	}

	/**
	 * get the value in the long shared preference object
	 * @param key the key for long preference
	 * @return the long value for preference key
	 */
	public static long getNATLongPreference(Context context, String key)
	{
		// As with the int reader, a missing key and a failed read both give 0.
		long value = 0;

		if (context == null)
		{ return 0; }

		try
		{
			String fileName = getNATSDKPreferenceFile();

			SharedPreferences preference = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);

			value = preference.getLong(key, 0);
		}
		catch (Exception e)
		{
			String errorString = "Error getting the " + key + " preference";
			TNAT_SDK_Logger.setIsPreferenceError(true);
			TNAT_SDK_Logger.log(TUBaseLogCode.ERROR.low, TAG, errorString, e);
		}

		return value;
	}

	public static boolean getNATBooleanPreference(Context context, String key, boolean defaultValue)
	{
		if (context == null)
		{ return defaultValue; }

		try
		{
			String fileName = getNATSDKPreferenceFile();
			SharedPreferences preference = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);

			return preference.getBoolean(key, defaultValue);
		}
		catch (Exception e)
		{
			String errorString = "Error getting the " + key + " preference";
			TNAT_SDK_Logger.setIsPreferenceError(true);
			TNAT_SDK_Logger.e(TAG, errorString, e);
		}

		return defaultValue;
	}

	public static int getNATIntPreference(Context context, String key, int defaultValue)
	{
		if (context == null)
		{ return defaultValue; }

		try
		{
			String fileName = getNATSDKPreferenceFile();
			SharedPreferences preference = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);

			return preference.getInt(key, defaultValue);
		}
		catch (Exception e)
		{
			String errorString = "Error getting the " + key + " preference";
			TNAT_SDK_Logger.setIsPreferenceError(true);
			TNAT_SDK_Logger.e(TAG, errorString, e);
		}

		return defaultValue;
	}

	public static long getNATLongPreference(Context context, String key, long defaultValue)
	{
		if (context == null)
		{ return defaultValue; }

		try
		{
			String fileName = getNATSDKPreferenceFile();
			SharedPreferences preference = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);

			return preference.getLong(key, defaultValue);
		}
		catch (Exception e)
		{
			String errorString = "Error getting the " + key + " preference";
			TNAT_SDK_Logger.setIsPreferenceError(true);
			TNAT_SDK_Logger.e(TAG, errorString, e);
		}

		return defaultValue;
	}

	public static String getNATStringPreference(Context context, String key, String defaultValue)
	{
		if (context == null)
		{ return defaultValue; }

		try
		{
			String fileName = getNATSDKPreferenceFile();

			SharedPreferences preference = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);

			return preference.getString(key, defaultValue);
		}

		catch (Exception e)
		{
			String errorString = "Error getting the " + key + " preference. " + defaultValue + " will be used as the supplied default instead.";
			TNAT_SDK_Logger.setIsPreferenceError(true);
			TNAT_SDK_Logger.e(TAG, errorString, e);
		}

		return defaultValue;
	}

	public static String getResettableId(Context context)
	{
		// When no ID is stored or the read fails, the fixed string "-16384" is returned.
		String resettableDeviceID = getNATStringPreference(context, RESETTABLE_ID, "-16384");
		return resettableDeviceID;
	}

	public static long getSDKInstallTimestamp(Context context)
	{
		//first get raw time
		long returnTime = TUConfiguration.getSDKInstallTime(context);

		//if no time return default
		if (returnTime <= 0)
		{ return T_StaticDefaultValues.getDefaultErrorCode(); }

		//otherwise floor the install time to the configured interval
		final long installInterval = TNAT_INTERNAL_Globals.getConfiguration().tutFloorInstallInSeconds;
		if (installInterval > 0)
		{
			// Floors the install time to a whole multiple of the interval. For example, 7,250 with
			// an interval of 3,600 becomes 7,200. An interval of zero or less leaves the time
			// unchanged.
			returnTime = (returnTime / installInterval) * installInterval;
		}

		//make sure it is not 0
		if (returnTime == 0)
		{ return T_StaticDefaultValues.getDefaultErrorCode(); }

		return returnTime;
	}

	public static String getSDKStatus(Context context)
	{
		// A missing or unreadable state reads as NOT_STARTED.
		String status = getNATStringPreference(context, SDK_STATE, SDK_STATE_NOT_STARTED);

		return status;
	}

	private static final String ARCHIVING_IN_PROGRESS = "ARCHIVING_IN_PROGRESS";

	/**
	 * These strings are the keys as stored on the device. Some carry a "tut:" prefix and some do
	 * not, and renaming any of them hides its previously saved value.
	 */
	private static final String DB_FAILURE_PREFERENCE = "tut:DB_FAILURE_PREFERENCE";

	private static final String DB_CLEANUP_PENDING_PREFERENCE = "tut:DB_CLEANUP_PENDING_PREFERENCE";

	private static final String LAST_DK_CHECK_TIME_PREFERENCE = "LAST_DK_CHECK_TIME_PREFERENCE";

	private static final String FIRST_SUCCESS_EXPORT_AFTER_FAIL = "FIRST_SUCCESS_EXPORT_AFTER_FAIL";

	private static final String errorCount = "tut_Error_Count_In_Period";
	private static final String errorPeriodStartTime = "tut_Error_Period_StartTime";

	private static final String killSwitchFlag = "tut_Kill_Switch_Activated";

	private static final String LAST_EXPORT_FAILED = "LAST_EXPORT_FAILED";

	private static final String LAST_EXPORT_ATTEMPT = "Last_Export_Attempt";

	private static final String LAST_EXPORT_TIME_PREFERENCE = "Last_Export_Time";

	private static final String locationServerResponseTestCounter = "locationServerResponseTestCounter";

	private static final String locationThroughputTestCounter = "locationThroughputTestCounter";

	private static final String PENDING_EXPORT = "Pending_Export";

	/*Name of the preference file*/
	private static final String PREFERENCE_FILE = "TUConfigurationV2";

	private static final String passiveTestCounter = "passiveTestCounter";

	/** Constant for the RESETTABLE_ID */
	private static final String RESETTABLE_ID = "dev_config_r1";

	/* Constants for SDK running state*/
	private static final String SDK_STATE = "tut_sdk_state";

	/**
	 * clear all NAT preferences
	 */
	public static void clearNATDSCPreferences(Context context)
	{
		String fileName = getNATSDKPreferenceFile();
		SharedPreferences pref = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		// Removes every key in the file, including the resettable ID, SDK state and kill flag.
		// There is no null check on context here, unlike the other accessors. commit() writes
		// synchronously.
		pref.edit().clear().commit();
	}

	/**
	 * Execute a query on the Shared Preference to determine whether or not archiving is in progress
	 *
	 * @param context
	 * @return Boolean value concerning whether or not archiving is in progress
	 */
	public static boolean getArchivingInProgressPreference(Context context)
	{
		boolean preferenceStatus = getNATBooleanPreference(context, getArchivingInProgressPreferenceString());

		return preferenceStatus;
	}

	private static String getArchivingInProgressPreferenceString()
	{
		return ARCHIVING_IN_PROGRESS;
	}

	/**
	 * An accessor method.
	 *
	 * @param context the Context in which we are operating
	 * @return the long value of the last export attempt
	 */
	public static long getLastExportAttemptPreference(Context context)
	{
		long preferenceStatus = getNATLongPreference(context, getLastExportAttemptPreferenceString());

		return preferenceStatus;
	}

	private static String getLastExportAttemptPreferenceString()
	{
		return LAST_EXPORT_ATTEMPT;
	}

	/**
	 * An accessor method.
	 *
	 * @param context the Context in which we are operating
	 * @return the long value of the last export completes preference
	 */
	public static long getLastExportTimePreference(Context context)
	{
		long preferenceStatus = getNATLongPreference(context, getLastExportTimePreferenceString());

		return preferenceStatus;
	}

	private static String getLastExportTimePreferenceString()
	{
		return LAST_EXPORT_TIME_PREFERENCE;
	}

	/**
	 * The accessor method for the last passive test counter preference
	 *
	 * @return long value stored for the last passive test counter
	 */
	public static long getLastPassiveTestCounter(Context context)
	{
		// The passive test counter is read as a long, while the location counters are int. A key
		// must be read with the type it was written with. A mismatched getter throws
		// ClassCastException, which is caught, so the read gives 0 and sets the error flag.
		long preferenceStatus = getNATLongPreference(context, getPassiveTestCounterPreference());

		return preferenceStatus;
	}

	private static String getLastTimeDKCheckedPreferenceString()
	{
		return LAST_DK_CHECK_TIME_PREFERENCE;
	}

	/**
	 * The accessor method for the time the DK preference was last checked
	 *
	 * @return long value stored for the last DK check time
	 */
	public static long getLastTimeDKPreferenceChecked(Context context)
	{
		long preferenceStatus = getNATLongPreference(context, getLastTimeDKCheckedPreferenceString());

		return preferenceStatus;
	}

	/**
	 * @return the preference file value
	 */
	public static String getNATSDKPreferenceFile()
	{
		return PREFERENCE_FILE;
	}

	private static String getPassiveTestCounterPreference()
	{
		return passiveTestCounter;
	}

	/**
	 * @param context the Context in which we are operating
	 * @return the boolean value of the pending export preference
	 */
	public static boolean getPendingExportFlagPreference(Context context)
	{
		Boolean preferenceStatus = getNATBooleanPreference(context, getPendingExportPreferenceString());

		return preferenceStatus;
	}

	private static String getPendingExportPreferenceString()
	{
		return PENDING_EXPORT;
	}

	/**
	 * When called, this method sets the preference of the key ARCHIVING IN PROGRESS to true or false depending on whether or not the device is
	 * archiving data.
	 *
	 * @param context
	 * @param isArchiving Boolean value representing the status of the associated key-value pair in the app's Shared Preference.
	 */
	public static boolean setArchivingInProgressPreference(Context context, boolean isArchiving)
	{
		// The in-memory flag is updated before the write. It therefore changes even when context
		// is null or the write fails.
		TNAT_INTERNAL_Globals.setIsArchivePending(isArchiving);

		boolean preferenceStatus = setNATBooleanPreference(context, getArchivingInProgressPreferenceString(), isArchiving);

		return preferenceStatus;
	}

	public static void setDBCleanupPending(Context context, boolean cleanupPending)
	{
		setNATBooleanPreference(context, DB_CLEANUP_PENDING_PREFERENCE, cleanupPending);
	}

	public static void setDBFailureFlag(Context context, boolean dbFailureFlag)
	{
		setNATBooleanPreference(context, DB_FAILURE_PREFERENCE, dbFailureFlag);
	}

	public static int setErrorCount(Context context, int count)
	{
		setNATIntPreference(context, errorCount, count);

		// Returns the value read back from the file. If the write failed, this is the previously
		// stored count or the configured default, not the count passed in.
		return getErrorCount(context);
	}

	public static void setIsFromFirstSuccessfulExportAfterFail(Context context, boolean fromFailedExport)
	{
		setNATBooleanPreference(context, FIRST_SUCCESS_EXPORT_AFTER_FAIL, fromFailedExport);
	}

	public static void setKillFlag(Context context, boolean killFlag)
	{
		setNATBooleanPreference(context, killSwitchFlag, killFlag);
	}

	public static void setLastErrorCountTimer(Context context, long startTime)
	{
		setNATLongPreference(context, errorPeriodStartTime, startTime);
	}

	public static void setLastExportFailedPreference(Context context, boolean failed)
	{
		setNATBooleanPreference(context, LAST_EXPORT_FAILED, failed);
	}

	public static void setLastLocationServerResponseTestCounter(Context context, int iterator)
	{
		setNATIntPreference(context, locationServerResponseTestCounter, iterator);
	}

	public static void setLastLocationThroughputTestCounter(Context context, int iterator)
	{
		setNATIntPreference(context, locationThroughputTestCounter, iterator);
	}

	/**
	 * Save an array list in the standard NAT TUT Preference file
	 *
	 * @param context
	 * @param key The key of the key-value pair to save in the preference file
	 * @param arrayList The ArrayList to save in the preference file
	 * @return Success or Failure of whether or not the arrray-value pair was saved in the preference file
	 */
	public static boolean setNATArrayListDoubleArrayPreference(Context context, String key, ArrayList<Double[]> arrayList)
	{
		if (context == null)
		{ return false; }

		try
		{
			// get the string
			JSONArray array = new JSONArray();

			// An empty list is stored as "[]". The reader maps an empty stored array back to the
			// caller's default, so an empty list does not survive a round trip.
			if(arrayList.size() != 0)
			{
				array = new JSONArray(arrayList);


				// Only the first element's string form is inspected. If it contains "Double", the
				// whole list is rebuilt with explicit nested JSON arrays.
				String arrString = String.valueOf(array.get(0));

				// if the inner arrays were not serialized as JSON arrays, build them explicitly
				if(arrString.contains("Double"))
				{
					array = new JSONArray();
					for(Double[] dArr : arrayList)
					{
						JSONArray innerArray = new JSONArray();

						// Each inner array must hold at least four values, and only the first four
						// are stored. A shorter array throws here, which is caught, so nothing is
						// written and false is returned.
						innerArray.put(dArr[0]);
						innerArray.put(dArr[1]);
						innerArray.put(dArr[2]);
						innerArray.put(dArr[3]);

						array.put(innerArray);
					}

				}
			}


			String arrayString = array.toString();

			// save to preferences
			String fileName = getNATSDKPreferenceFile();
			SharedPreferences preference = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
			SharedPreferences.Editor preferenceEditor = preference.edit();

			preferenceEditor.putString(key, arrayString);

			preferenceEditor.commit();

			return true;
		}
		catch (Exception e)
		{
			String errorString = "Error setting the " + key + " Preference with: " + arrayList;
			TNAT_SDK_Logger.setIsPreferenceError(true);
			TNAT_SDK_Logger.e(TAG, errorString, e);
			return false;
		}

	}

	/**
	 * Save an array list in the standard NAT TUT Preference file
	 *
	 * @param context
	 * @param key The key of the key-value pair to save in the preference file
	 * @param arrayList The ArrayList to save in the preference file
	 * @return Success or Failure of whether or not the arrray-value pair was saved in the preference file
	 */
	public static boolean setNATArrayListStringPreference(Context context, String key, ArrayList<String> arrayList)
	{
		if (context == null)
		{ return false; }

		// The list is converted to JSON before the try block. Any exception from that conversion
		// reaches the caller instead of being logged and turned into false.
		String arrayString = new JSONArray(arrayList).toString();

		SharedPreferences.Editor preferenceEditor = null;

		try
		{
			// get the preference
			String fileName = getNATSDKPreferenceFile();
			SharedPreferences preference = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);

			// set the preferences
			preferenceEditor = preference.edit();

			preferenceEditor.putString(key, arrayString);
			preferenceEditor.commit();

			return true;
		}
		catch (Exception e)
		{
			String errorString = "Error setting the " + key + " Preference with: " + arrayList;
			TNAT_SDK_Logger.setIsPreferenceError(true);
			TNAT_SDK_Logger.e(TAG, errorString, e);
			return false;
		}

	}

	/**
	 * Save a key-value pair in the standard NAT TUT Preference file
	 *
	 * @param context
	 * @param key The key of the key-value pair to save in the preference file
	 * @param value The Boolean value to assign to the key
	 * @return Success or Failure of whether or not the key-value pair was saved in the preference file
	 */
	public static boolean setNATBooleanPreference(Context context, String key, boolean value)
	{
		if (context == null)
		{ return false; }

		SharedPreferences.Editor preferenceEditor = null;

		try
		{
			// get the preference
			String fileName = getNATSDKPreferenceFile();
			SharedPreferences preference = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);

			// set the preferences
			preferenceEditor = preference.edit();
			preferenceEditor.putBoolean(key, value);

			preferenceEditor.commit();

			// True means no exception was thrown; the boolean result of commit() is not consulted.
			// The int, long, string and list setters behave the same way.
			return true;
		}
		catch (Exception e)
		{
			String errorString = "Error setting the " + key + " Preference with: " + value;
			TNAT_SDK_Logger.setIsPreferenceError(true);
			TNAT_SDK_Logger.log(TUBaseLogCode.ERROR.low, TAG, errorString, e);
			return false;
		}
	}

	/**
	 * setNatIntPreference lets the user store a specified int under a specified key.
	 *
	 * @param context current context of the application (the caller of the method)
	 * @param key a key String value for the shared preference object
	 * @param value the primitive int which will be stored under the key
	 */
	public static boolean setNATIntPreference(Context context, String key, int value)

	{
		if (context == null)
		{ return false; }

		SharedPreferences.Editor preferenceEditor = null;

		try
		{
			// get the preference
			String fileName = getNATSDKPreferenceFile();
			SharedPreferences preference = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);

			// set the preferences
			preferenceEditor = preference.edit();
			preferenceEditor.putInt(key, value);

			preferenceEditor.commit();

			return true;
		}
		catch (Exception e)
		{
			String errorString = "Error setting the " + key + " Preference with: " + value;
			TNAT_SDK_Logger.setIsPreferenceError(true);
			TNAT_SDK_Logger.log(TUBaseLogCode.ERROR.low, TAG, errorString, e);

			return false;
		}
	}

	/**
	 * put the value in the long shared preference object
	 * @param key the key for long preference
	 * @param value the value to put in preference
	 * @return true if the value is saved; false otherwise
	 */
	public static boolean setNATLongPreference(Context context, String key, long value)
	{
		if (context == null)
		{ return false; }

		SharedPreferences.Editor preferenceEditor = null;

		try
		{
			// get the preference
			String fileName = getNATSDKPreferenceFile();
			SharedPreferences preference = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);

			// set the preferences
			preferenceEditor = preference.edit();
			preferenceEditor.putLong(key, value);

			preferenceEditor.commit();

			return true;
		}
		catch (Exception e)
		{
			String errorString = "Error setting the " + key + " Preference with: " + value;
			TNAT_SDK_Logger.setIsPreferenceError(true);
			TNAT_SDK_Logger.log(TUBaseLogCode.ERROR.low, TAG, errorString, e);
			return false;
		}
	}

	public static boolean setNATStringPreference(Context context, String key, String value)
	{
		if (context == null)
		{ return false; }

		SharedPreferences.Editor preferenceEditor = null;

		try
		{
			String fileName = getNATSDKPreferenceFile();

			SharedPreferences preference = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);

			preferenceEditor = preference.edit();
			preferenceEditor.putString(key, value);

			preferenceEditor.commit();

			return true;
		}
		catch (Exception e)
		{
			String errorString = "Error setting the " + key + " Preference with: " + value;
			TNAT_SDK_Logger.setIsPreferenceError(true);
			TNAT_SDK_Logger.e(TAG, errorString, e);
			return false;
		}
	}

	/**
	 * Sets the RESETTABLE ID.
	 *
	 * @param context the Context in which we are operating
	 * @param resettableId the resettableId
	 */
	public static void setResettableId(Context context, String resettableId)
	{
		setNATStringPreference(context, RESETTABLE_ID, resettableId);
	}

	/**
	 * The mutator method for the SDK running state.
	 *
	 * @param state String representation of the SDK running state
	 */
	public static void setSDKRunStatus(Context context, String state)
	{
		// Any string is stored as given. It is not checked against the SDK_STATE_* constants.
		setNATStringPreference(context, SDK_STATE, state);
	}

	public static void setSDKInstallTimestamp(Context context)
	{
		// The stored install time comes from getCurrentTimeSecondsRounded. getSDKInstallTimestamp
		// floors it further with the configured interval.
		TUConfiguration.setSDKInstallTime(context, TUUtilityFunctions.getCurrentTimeSecondsRounded(System.currentTimeMillis()));
	}


}
