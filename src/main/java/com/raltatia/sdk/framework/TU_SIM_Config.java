/*
 * Captures one SIM's configuration as a value object: MCC, MNC, service provider, carrier ids,
 * group id level 1, APN, SIM state, service type, roaming and physical-versus-eSIM type. The
 * constructors differ in where they read from: the shared default TelephonyManager, a per-slot
 * SubscriptionInfo with a reflection fallback, a per-subscription TelephonyManager on P and later,
 * or values supplied by the caller. String fields start as the not-performed placeholder and are
 * overwritten with read values, or with the error placeholder when a read fails. The reflection
 * helpers find a public TelephonyManager method by name that takes one int argument and call it
 * with the slot index. Getters replace commas before toArrayString serialises eleven of the
 * fields.
 */
package com.raltatia.sdk.framework;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Model the SubscriptionInfo of a given SlotID and the respective configured APN.
 */
class TU_SIM_Config {

    private static final String TAG = "TU_SIM_Config";

    /**
     * Records how the SIM type was determined; simType stores the int value, not the enum, and
     * toArrayString emits that int.
     */
    public enum SIM_TYPE {
        SIM_TYPE_UNKNOWN(0), SIM_TYPE_NOT_PERFORMED(1), SIM_TYPE_ERROR(2), SIM_TYPE_PHYSICAL(3), SIM_TYPE_ESIM(4);

        private int value;

        SIM_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Reflection variable holder.
     */
    private static final String[] MCCMNCmethods = new String[]{
            "getSimOperatorNumericForPhone",
            "getSimOperator",
            "getSimOperatorNumeric"
    };
    /**
     * getSimSpReflection tries these in this order, calling each with the slot index; the first
     * non-empty result wins.
     */
    private static final String[] SIMSPMethods = new String[]{
            "getSimOperatorNameForPhone",
            "getSimOperatorNameForSubscription"
    };
    /**
     * Stays -1 only for the no-argument constructor; every other constructor assigns it.
     */
    private int slotID = -1;
    /**
     * 0 equals TelephonyManager.SIM_STATE_UNKNOWN, so until a state is read, isSIMPresent treats
     * the SIM as missing.
     */
    private int simState = 0;
    /**
     * Holds a SIM_TYPE int; the (simState, slot), no-argument and caller-value constructors leave
     * it at UNKNOWN.
     */
    private int simType = SIM_TYPE.SIM_TYPE_UNKNOWN.getValue();
    /**
     * String fields start as the not-performed placeholder; a skipped read leaves that value,
     * while a failed read usually replaces it with the error placeholder.
     */
    @NonNull
    private String mcc = T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();
    @NonNull
    private String mnc = T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();
    @NonNull
    private String serviceProvider = T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();
    private int carrierId = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int specificCarrierId = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    @NonNull
    private String specificCarrierName = T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();

    @NonNull
    private String groupIdLevel1 = T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();
    @NonNull
    private String apn = T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();
    /**
     * Stays INVALID_SUBSCRIPTION_ID unless one of the two subscription constructors supplies an
     * id, and in that case getAPN adds no subId segment to its query.
     */
    @SuppressLint("InlinedApi")
    private int subId = SubscriptionManager.INVALID_SUBSCRIPTION_ID;
    private boolean hasReadPhonePermission = false;
    private int simServiceType = 0;
    /**
     * -1 means roaming was never read; only a successful SubscriptionInfo read replaces it.
     */
    private int dataRoaming = -1;

    /**
     * Constructor intended to extract SIM configuration without reading the SubscriptionInfo or TelephonyManager.
     *
     * @param simState   SIM state, to determine if the SIM is present or not.
     * @param simSlotIdx Slot index of the access to the SIM configuration.
     */
    public TU_SIM_Config(int simState, int simSlotIdx) {
        // Initializing SIM attributes.
        slotID = simSlotIdx;
        this.simState = simState;
    }

    /**
     * Leaves every field at its default, including slotID -1 and simType UNKNOWN.
     */
    public TU_SIM_Config() {}

    /**
     * Describes the default SIM through the shared TelephonyManager and reports it as slot 0 with
     * no subscription id. If TUTelephonyManager throws, the manager stays null, simState keeps 0,
     * and getAPN therefore skips the query.
     */
    @SuppressLint("MissingPermission")
    public TU_SIM_Config(Context context, boolean hasReadPhonePermission) {
        TelephonyManager telephonyManager = null;

        try {
            telephonyManager = TUTelephonyManager.getInstance().getTelephonyManager();
        } catch (TUTelephonyManagerException e) {
            // Do nothing
        }

        // The returned array is read at index 0 for the MCC and index 1 for the MNC, and both are
        // format-validated.
        String[] tmpMCCMNC = TUConnectionInformation.getSIMMCCandMNC(context, telephonyManager);
        mcc = TUUtilityFunctions.validateMccMncFormat(tmpMCCMNC[0]);
        mnc = TUUtilityFunctions.validateMccMncFormat(tmpMCCMNC[1]);

        serviceProvider = TUConnectionInformation.getSIMServiceProvider(telephonyManager);

        this.hasReadPhonePermission = hasReadPhonePermission;

        carrierId = TUConnectionInformation.getCarrierId(telephonyManager, false, Build.VERSION_CODES.P);
        specificCarrierId = TUConnectionInformation.getCarrierId(telephonyManager, true, Build.VERSION_CODES.Q);
        specificCarrierName = TUConnectionInformation.getSpecificCarrierName(telephonyManager);
        groupIdLevel1 = TUConnectionInformation.getGroupIdLevel1(telephonyManager, hasReadPhonePermission);

        // The slot is not known from the TelephonyManager, so 0 is used here.
        slotID = 0;

        simType = SIM_TYPE.SIM_TYPE_NOT_PERFORMED.getValue();
        if (telephonyManager != null) {
            // simState has to be set before getAPN runs, because getAPN queries only when the SIM
            // counts as present.
            simState = telephonyManager.getSimState();
        }
        // subId is still INVALID_SUBSCRIPTION_ID here, so the APN query carries no subId segment.
        apn = getAPN(context, true, subId, simState);

        // The service is reported as available (7).
        simServiceType = 7;

        // Runs on API 22 and above, since SDK_INT > LOLLIPOP excludes 21.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            try {
                // This runtime permission check gates the SubscriptionManager read independently
                // of the hasReadPhonePermission argument.
                if (TUUtilityFunctions.checkPhonePermissionAvailability(context)) {

                    SubscriptionManager subscriptionManager =
                            (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);

                    if (subscriptionManager != null) {
                        // Reads slot 0 only; if that slot has no active subscription, dataRoaming
                        // stays -1 and simType stays SIM_TYPE_NOT_PERFORMED.
                        SubscriptionInfo subscriptionInfo = SubscriptionInfoUtils.getActiveSubscriptionInfo(subscriptionManager);
                        if (subscriptionInfo != null) {
                            dataRoaming = subscriptionInfo.getDataRoaming();

                            // isEmbedded needs API 28; earlier releases keep
                            // SIM_TYPE_NOT_PERFORMED.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                simType = (subscriptionInfo.isEmbedded())
                                        ? SIM_TYPE.SIM_TYPE_ESIM.getValue()
                                        : SIM_TYPE.SIM_TYPE_PHYSICAL.getValue();
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // Values assigned earlier, including the APN and carrier fields, are kept when
                // this block fails.
                TULog.utilitiesLog(TUBaseLogCode.WARNING.high, TAG, "Ex getting r_data.", ex);
            }
        }
    }

    /**
     * Builds a config from caller-supplied values with no system reads. The APN becomes the error
     * placeholder, and the carrier ids, group id and simType keep their defaults.
     */
    public TU_SIM_Config(String spName,
                         @Nullable String mcc,
                         @Nullable String mnc,
                         int slotID, int simState, int serviceState) {

        // Initializing SIM attributes.
        this.slotID = slotID;
        this.simState = simState;
        simServiceType = serviceState;
        this.mcc = TUUtilityFunctions.validateMccMncFormat(mcc);
        this.mnc = TUUtilityFunctions.validateMccMncFormat(mnc);
        // spName is stored as given, without validation.
        this.serviceProvider = spName;

        apn = T_StaticDefaultValues.getDefaultErrorCodeString();
    }

    /**
     * Reads one slot through SubscriptionInfo when permission allows, and otherwise by reflection
     * on the given TelephonyManager using the slot index. simType stays SIM_TYPE_NOT_PERFORMED in
     * every branch, and the carrier ids and specific carrier name are never set here.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public TU_SIM_Config(Context context,
                  TelephonyManager telephonyManager,
                  SubscriptionInfo subscriptionInfo,
                  int slotID,
                  int subId,
                  int simState, int simServiceType,
                  boolean hasReadPhonePermission) {

        // Initializing SIM attributes.
        this.slotID = slotID;
        this.hasReadPhonePermission = hasReadPhonePermission;
        this.simState = simState;
        this.simServiceType = simServiceType;
        this.subId = subId;
        // Queried with the caller's subId, so a non-negative id adds a subId segment to the APN
        // query.
        apn = getAPN(context, true, subId, this.simState);
        simType = SIM_TYPE.SIM_TYPE_NOT_PERFORMED.getValue();

        // Group id level 1 is read by reflection only for a present SIM with permission; otherwise
        // it keeps the not-performed default.
        if (isSIMPresent(simState) && hasReadPhonePermission) {
            groupIdLevel1 = this.getGroupIdLevel1ForSlot(telephonyManager, slotID);
        }

        /*
            Use SubscriptionManager/SubscriptionInfo when
            User has READ_PHONE_STATE Permission
        */
        if (!hasReadPhonePermission || subscriptionInfo == null) {
            // When the SIM is absent or unknown, mcc, mnc and serviceProvider keep their
            // not-performed defaults.
            if (isSIMPresent(simState)) {
                // Fall back to reflection for the SP and the MCC|MNC strings.
                String[] tmpMCCMNC = getSimMccMncReflection(telephonyManager, slotID);
                mcc = TUUtilityFunctions.validateMccMncFormat(tmpMCCMNC[0]);
                mnc = TUUtilityFunctions.validateMccMncFormat(tmpMCCMNC[1]);
                serviceProvider = getSimSpReflection(telephonyManager, slotID);
            }
        } else {
            try {
                // Any exception in this block sets mcc, mnc and serviceProvider to the error
                // placeholder; dataRoaming is set only if the earlier reads succeed.
                initializeMCCMNC(subscriptionInfo);
                // String.valueOf turns a null display name into the text "null".
                serviceProvider = String.valueOf(subscriptionInfo.getDisplayName());
                dataRoaming = subscriptionInfo.getDataRoaming();
            } catch (Exception ex) {
                TULog.utilitiesLog(TUBaseLogCode.ERROR.low, TAG, "Error trying to retrieve SIM information from SlotID:" + slotID, ex);
                mcc = T_StaticDefaultValues.getDefaultErrorCodeString();
                mnc = T_StaticDefaultValues.getDefaultErrorCodeString();
                serviceProvider = T_StaticDefaultValues.getDefaultErrorCodeString();
            }
        }
    }

    /**
     * On P and later, reads through a TelephonyManager bound to subId. telephonyManager must be
     * non-null, because createForSubscriptionId is called on it unconditionally.
     */
    @TargetApi(Build.VERSION_CODES.P)
    public TU_SIM_Config(Context context,
                  boolean hasReadPhonePermission,
                  TelephonyManager telephonyManager,
                  SubscriptionInfo subscriptionInfo, int slotID, int subId, int simState, int simServiceType) {

        // Initializing SIM attributes.
        this.slotID = slotID;
        this.hasReadPhonePermission = hasReadPhonePermission;
        this.simState = simState;
        this.simServiceType = simServiceType;
        this.subId = subId;
        apn = getAPN(context, true, subId, this.simState);

        TelephonyManager telManager = telephonyManager.createForSubscriptionId(subId);

        // With permission and a SubscriptionInfo, the MCC and MNC come from SubscriptionInfo and
        // the rest from the per-subscription manager; otherwise createSIMInfo reads everything
        // from that manager.
        if (hasReadPhonePermission && subscriptionInfo != null) {
            try {
                initializeMCCMNC(subscriptionInfo);

                if (telManager != null) {
                    serviceProvider = TUConnectionInformation.getSIMServiceProvider(telManager);

                    carrierId = TUConnectionInformation.getCarrierId(telManager, false, Build.VERSION_CODES.P);
                    specificCarrierId = TUConnectionInformation.getCarrierId(telManager, true, Build.VERSION_CODES.Q);
                    specificCarrierName = TUConnectionInformation.getSpecificCarrierName(telManager);
                    groupIdLevel1 = TUConnectionInformation.getGroupIdLevel1(telManager, hasReadPhonePermission);
                }

                // Fall back to the display name when no service provider could be read.
                if (this.serviceProvider.equals(T_StaticDefaultValues.getDefaultErrorCodeString())) {
                    // If telManager was null, serviceProvider is still the not-performed
                    // placeholder, so this fallback does not fire.
                    serviceProvider = String.valueOf(subscriptionInfo.getDisplayName());
                }

                dataRoaming = subscriptionInfo.getDataRoaming();

                // Reached only if every read above succeeded; an exception leaves simType at
                // SIM_TYPE_UNKNOWN.
                simType = (subscriptionInfo.isEmbedded())
                        ? SIM_TYPE.SIM_TYPE_ESIM.getValue()
                        : SIM_TYPE.SIM_TYPE_PHYSICAL.getValue();
            } catch (Exception ex) {
                TULog.utilitiesLog(TUBaseLogCode.ERROR.low, TAG, "Error trying to retrieve SIM information from SlotID:" + slotID, ex);
                mcc = T_StaticDefaultValues.getDefaultErrorCodeString();
                mnc = T_StaticDefaultValues.getDefaultErrorCodeString();
                serviceProvider = T_StaticDefaultValues.getDefaultErrorCodeString();
            }
        } else {
            if (telManager != null) {
                // createSIMInfo also replaces simState with the manager's own reading, overriding
                // the constructor argument.
                createSIMInfo(telManager, hasReadPhonePermission, simServiceType);
            }
        }
    }

    /**
     * Set SIM information.
     *
     * @param telephonyManager       to get the SIM information.
     * @param hasReadPhonePermission if has read phone state permission.
     * @param simServiceType         the service type to store.
     */
    private void createSIMInfo(TelephonyManager telephonyManager,
                               boolean hasReadPhonePermission,
                               int simServiceType) {

        // Getting MCC and MNC.
        String[] tmpMCCMNC = TUConnectionInformation.getSIMMCCandMNC(null, telephonyManager);
        // The context argument is null here; the array is read the same way as in the Context
        // constructor, index 0 for the MCC and 1 for the MNC.
        mcc = TUUtilityFunctions.validateMccMncFormat(tmpMCCMNC[0]);
        mnc = TUUtilityFunctions.validateMccMncFormat(tmpMCCMNC[1]);

        // Getting SP.
        serviceProvider = TUConnectionInformation.getSIMServiceProvider(telephonyManager);

        carrierId = TUConnectionInformation.getCarrierId(telephonyManager, false, Build.VERSION_CODES.P);
        specificCarrierId = TUConnectionInformation.getCarrierId(telephonyManager, true, Build.VERSION_CODES.Q);
        specificCarrierName = TUConnectionInformation.getSpecificCarrierName(telephonyManager);

        groupIdLevel1 = TUConnectionInformation.getGroupIdLevel1(telephonyManager, hasReadPhonePermission);

        this.hasReadPhonePermission = hasReadPhonePermission;
        // Overwrites the caller-supplied simState with the manager's current value.
        this.simState = telephonyManager.getSimState();
        this.simServiceType = simServiceType;
        // With permission, reaching this method means SubscriptionInfo was missing, so the type is
        // marked SIM_TYPE_ERROR; without permission it is SIM_TYPE_NOT_PERFORMED.
        simType = (hasReadPhonePermission)
                ? SIM_TYPE.SIM_TYPE_ERROR.getValue()
                : SIM_TYPE.SIM_TYPE_NOT_PERFORMED.getValue();
    }

    /**
     * Get the APN.
     *
     * @param context Used by the ContentResolver
     * @return APN
     */
    private String getAPN(Context context, boolean hasReadPhonePermission, int subscriptionID, int simState) {
        String apn;

        // On API 30 and above (above Q), or with no SIM present, no query runs and the
        // not-performed placeholder is returned.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q || !isSIMPresent(simState)) {
            apn = T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();
        } else {
            String SUB_ID_QUERY_PARAMETER = "";
            // Every caller passes true for hasReadPhonePermission. For example, subscriptionID 3
            // gives the segment subId/3, making the URI end in preferapn/subId/3, while a negative
            // id leaves the segment empty; Locale.ENGLISH keeps the digits ASCII.
            if (hasReadPhonePermission && subscriptionID >= 0) {
                SUB_ID_QUERY_PARAMETER = String.format(Locale.ENGLISH, "subId/%d", subscriptionID);
            }

            // Starts as the error placeholder, which is what gets returned when the query throws,
            // yields no cursor or yields no row.
            apn = T_StaticDefaultValues.getDefaultErrorCodeString();

            Cursor apnCursor = null;
            try {
                ContentResolver cr = context.getContentResolver();
                Uri uri = Uri.withAppendedPath(Uri.parse("content://telephony/carriers/preferapn"), SUB_ID_QUERY_PARAMETER);

                // The cursor is closed in the finally block.
                apnCursor = cr.query(uri, new String[]{"apn"}, null, null, null);

                if (apnCursor != null && apnCursor.moveToFirst()) {
                    // If the apn column is missing, getColumnIndex returns -1 and getString
                    // throws, so the catch leaves apn as the error placeholder.
                    apn = apnCursor.getString(apnCursor.getColumnIndex("apn"));

                    if (apn == null || "".equals(apn)) {
                        apn = T_StaticDefaultValues.getDefaultErrorCodeString();
                    }
                }
            } catch (Exception e) {
                // Do nothing
            } finally {
                // Runs on every path, including exceptions and a null cursor, so whatever query
                // returned is handed to closeCursor.
                TUDBUtilityFunctions.closeCursor(apnCursor);
            }
        }
        return apn;
    }

    /**
     * Get the group identifier level 1 of the given slot by reflection.
     *
     * @param tm     the {@link TelephonyManager} the reflection is run on.
     * @param slotID the slot passed to the reflected method.
     * @return group_id_level
     */
    private String getGroupIdLevel1ForSlot(TelephonyManager tm, int slotID) {
        // A null TelephonyManager yields the error placeholder without any reflection.
        String groupIdLevel1 = T_StaticDefaultValues.getDefaultErrorCodeString();

        if (tm != null) {
            String reflection;
            try {
                // getOutput logs its own failures and returns null instead of throwing when no
                // matching int-argument method exists; that null is passed on to
                // getValidGroupIdLevel1.
                reflection = getOutput(tm, "getGroupIdLevel1", slotID);
            } catch (Exception ex) {
                TULog.utilitiesLog(TUBaseLogCode.ERROR.low, TAG, "Error#3 while obtaining SIM config for Slot:" + slotID, ex);
                return T_StaticDefaultValues.getDefaultErrorCodeString();
            }
            groupIdLevel1 = TUConnectionInformation.getValidGroupIdLevel1(reflection);
        }
        return groupIdLevel1;
    }

    /**
     * Calls a public no-argument method by name on telephonyObject and unboxes its result. Returns
     * -1 on any exception, including a null or non-Integer result, which fails at the cast.
     */
    public static int getIntReflection(Class<?> telephonyClass, String methodName, Object telephonyObject) {
        int value = -1;
        try {
            Method getIntegerMethod = telephonyClass.getMethod(methodName);
            value = (int) getIntegerMethod.invoke(telephonyObject);
        } catch (NoSuchMethodException e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "NoSuchMethodException in " + methodName + " Reflection method.", e);
        } catch (IllegalAccessException e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "IllegalAccessException in " + methodName + " Reflection method.", e);
        } catch (InvocationTargetException e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "InvocationTargetException in " + methodName + " Reflection method.", e);
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "Exception in " + methodName + " Reflection method.", e);
        }

        return value;
    }

    /**
     * Invokes the public method predictedMethodName(int) on the runtime class of telephonyManager
     * with slotId, and returns the result's toString, or null when the method returns null.
     * Reflection failures propagate as the declared checked exceptions.
     */
    public static String getOpByReflection(TelephonyManager telephonyManager, String predictedMethodName, int slotId)
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        String result = null;

        Class<?> telephonyClass = Class.forName(telephonyManager.getClass().getName());

        Method method = telephonyClass.getMethod(predictedMethodName, int.class);

        Object[] param = new Object[1];
        param[0] = slotId;

        Object invokeValue;
        if (method != null) {
            invokeValue = method.invoke(telephonyManager, param);
            if (invokeValue != null) {
                result = invokeValue.toString();
            }
        }

        return result;
    }


    /**
     * Looks for a public method, inherited ones included, that is named method and takes exactly
     * one int parameter, then calls it through getOpByReflection. Either step failing is logged
     * and yields null, so callers only need to check for null or empty.
     */
    public static String getOutput(TelephonyManager telephonyManager, String method, int slotId) {
        String result = null;
        String reflectionMethod = null;

        try {
            Class<?> telephonyClass = Class.forName(telephonyManager.getClass().getName());

            Method[] methods = telephonyClass.getMethods();

            for (Method method2 : methods) {
                String name = method2.getName();
                if (name.equals(method)) {
                    Class<?>[] parameters = method2.getParameterTypes();
                    if (parameters.length == 1) {
                        // Matches only the primitive int; an Integer parameter is named
                        // java.lang.Integer and is skipped.
                        if (parameters[0].getName().equals("int")) {
                            reflectionMethod = name;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "Error in reflection method getOutput.", e);
        }

        if (reflectionMethod != null) {
            try {
                result = getOpByReflection(telephonyManager, reflectionMethod, slotId);
            } catch (Exception e) {
                TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "Error in reflection method getOpByReflection.", e);
            }
        }

        return result;
    }

    /**
     * Wrapper method to get the MCCMNC combined string by using reflection tactics.
     *
     * @param tm     Reflection to be executed from this {@link TelephonyManager}.
     * @param slotID Used in the reflection section as the {@code int} parameter chosen.
     * @return The MCC and MNC of the SIM in the slot ID obtained {@link TelephonyManager},
     * initial null value. And the pieces are NOT validated neither even an empty string.
     */
    private String[] getSimMccMncReflection(TelephonyManager tm, int slotID) {
        String unifiedMccMnc = null;

        try {
            String partialMethods = null;
            // Tries getSimOperatorNumericForPhone, getSimOperator and getSimOperatorNumeric in
            // that order, each with the slot index; if all of them return null or empty, the last
            // result is kept and rejected below.
            for (String method : MCCMNCmethods) {
                partialMethods = getOutput(tm, method, slotID);
                // STOP ASAP when one reflection method success.
                if (partialMethods != null && partialMethods.length() > 0) {
                    break;
                }
            }

            unifiedMccMnc = partialMethods;
        } catch (Exception ex) {
            TULog.utilitiesLog(TUBaseLogCode.ERROR.low, TAG, "Error#1 while obtaining SIM config for Slot:" + slotID, ex);
        }

        // Splits after three characters, so "310260" gives MCC 310 and MNC 260. A null string, or
        // one of three characters or fewer, gives the error placeholder for both parts; the caller
        // validates the parts.
        return new String[]{
                (unifiedMccMnc != null && unifiedMccMnc.length() > 3) ? unifiedMccMnc.substring(0, 3) : T_StaticDefaultValues.getDefaultErrorCodeString(),
                (unifiedMccMnc != null && unifiedMccMnc.length() > 3) ? unifiedMccMnc.substring(3) : T_StaticDefaultValues.getDefaultErrorCodeString()
        };
    }

    /**
     * Wrapper for the {@link TelephonyManager} Reflection methods defined above.
     *
     * @param tm     Reflection to be executed from this {@link TelephonyManager}.
     * @param slotID Used in the reflection section as the {@code int} parameter chosen.
     * @return {@code String} null or filled it depends. NOT VALIDATED.
     */
    private String getSimSpReflection(TelephonyManager tm, int slotID) {
        String spName = null;

        try {
            String partialMethods = null;
            // Each name is called with the slot index as its int argument, including the
            // ForSubscription variant.
            for (String method : SIMSPMethods) {
                partialMethods = getOutput(tm, method, slotID);
                // STOP ASAP when one reflection method success.
                if (partialMethods != null && partialMethods.length() > 0) {
                    break;
                }
            }

            // A result that is still null or empty after both attempts becomes the error
            // placeholder.
            if (partialMethods != null && !partialMethods.equals("")) {
                spName = partialMethods;
            } else {
                spName = T_StaticDefaultValues.getDefaultErrorCodeString();
            }
        } catch (Exception ex) {
            TULog.utilitiesLog(TUBaseLogCode.ERROR.low, TAG, "Error#2 while obtaining SIM config for Slot:" + slotID, ex);
            spName = T_StaticDefaultValues.getDefaultErrorCodeString();
        }
        return spName;
    }

    /**
     * Initialize the MCC and MNC variables of {@link TU_SIM_Config}.
     *
     * @param subscriptionInfo the SubscriptionInfo to read the MCC and MNC from.
     */
    @SuppressLint("NewApi")
    private void initializeMCCMNC(SubscriptionInfo subscriptionInfo) {
        // On API 29 and above the string getters keep leading zeros and go through validation.
        // Below that, getMcc and getMnc return ints, so an MNC of 01 becomes "1" and is not
        // validated.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            mcc = TUUtilityFunctions.validateMccMncFormat(subscriptionInfo.getMccString());
            mnc = TUUtilityFunctions.validateMccMncFormat(subscriptionInfo.getMncString());
        } else {
            mcc = String.valueOf(subscriptionInfo.getMcc());
            mnc = String.valueOf(subscriptionInfo.getMnc());
        }
    }

    /**
     * Compares only mcc, mnc, service provider and SIM state; slot, subId, APN, carrier ids and
     * SIM type are ignored. A null argument throws NullPointerException.
     */
    public boolean equals(TU_SIM_Config simConfig) {
        boolean sameBehaviour = false;

        if (mcc.equals(simConfig.getMcc()) && mnc.equals(simConfig.getMnc())) {
            if (serviceProvider.equals(simConfig.getServiceProvider())) {
                if (simState == simConfig.getSimState()) {
                    sameBehaviour = true;
                }
            }
        }

        return sameBehaviour;
    }

    /**
     * Emits eleven values in this fixed order, using getters that replace commas in the service
     * provider, specific carrier name and APN. slotID, subId and dataRoaming are not included.
     */
    public String toArrayString() {
        return TUUtilityFunctions.getArrayAsArrayString(
                new Object[]{
                        getServiceProvider(),
                        getMcc(),
                        getMnc(),
                        getSimState(),
                        getSimServiceType(),
                        getCarrierId(),
                        getGroupIdLevel1(),
                        getSpecificCarrierId(),
                        getSpecificCarrierName(),
                        getApn(),
                        getSimType()
                }
        );
    }

    /**
     * Any state other than ABSENT or UNKNOWN counts as present, including locked states such as
     * PIN_REQUIRED.
     */
    private boolean isSIMPresent(int simState) {
        return simState != TelephonyManager.SIM_STATE_ABSENT && simState != TelephonyManager.SIM_STATE_UNKNOWN;
    }

    /**
     * Commas become underscores only on read; the apn field itself is unchanged, and toString
     * prints it as stored.
     */
    public String getApn() {
        return apn.replaceAll(",", "_");
    }

    public int getCarrierId() {
        return carrierId;
    }

    public int getDataRoaming() {
        return dataRoaming;
    }

    public String getGroupIdLevel1() {
        return groupIdLevel1;
    }

    public String getMcc() {
        return mcc;
    }

    public String getMnc() {
        return mnc;
    }

    public String getServiceProvider() {
        return serviceProvider.replaceAll(",", "_");
    }

    public int getSimServiceType() {
        return simServiceType;
    }

    public int getSimState() {
        return simState;
    }

    public int getSimType() {
        return simType;
    }

    public int getSlotID() {
        return slotID;
    }

    public int getSpecificCarrierId() {
        return specificCarrierId;
    }

    public String getSpecificCarrierName() {
        return specificCarrierName.replaceAll(",", "_");
    }

    public int getSubId() {
        return subId;
    }

    public boolean hasReadPhonePermission() {
        return hasReadPhonePermission;
    }

    public boolean isActiveState() {
        // Integer.parseInt throws NumberFormatException when mnc is not a decimal integer string;
        // a negative numeric mnc returns false.
        return Integer.parseInt(mnc) >= 0;
    }

    @Override
    public String toString() {
        // Uses the raw fields, so commas in the service provider or APN are kept here, unlike in
        // the getters.
        return "SlotID: " + slotID + " SP: " + serviceProvider + " mcc|mnc: " + mcc + "|" + mnc +
                " SubID: " + subId + " SIM_STATE: " + simState + " SERVICE_TYPE: " + simServiceType +
                " APN: " + apn;
    }
}
