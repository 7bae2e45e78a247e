/*
 * Collects the phone's device identifiers and subscriber identifiers from several telephony paths
 * and merges them. getDeviceIds and getSubscriberIds follow the same steps. First they ask
 * TelephonyManagerFactory for a TelephonyManager for each name in serviceNames. Then they call
 * four reflective dual-SIM readers, with type 0 for device IDs or 1 for subscriber IDs. Finally
 * they filter every candidate through isValidNumber and drop duplicates. Each reader tries two
 * slots and returns either a list of valid IDs or null when a hidden class, field or method it
 * needs cannot be used. getSimOperator and getLocaleTag are separate helpers for operator and
 * locale data.
 */
package com.dataeye.telephony;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class PhoneIdentifiers  {
    /**
     * Both collectors try these service names in this order. The last entry is not a service name
     * itself; TelephonyManagerFactory turns it into the second slot's service name through
     * PhoneFactory.
     */
    private static String[] serviceNames = new String[]
            {Context.TELEPHONY_SERVICE, "phone1", "phone2", "SpreadDoubleSim"};

    /**
     * Returns the distinct device IDs found on any path as a raw List of Strings. It is never null
     * but is empty when no path yields a valid ID. The order follows the HashMap's key order, not
     * the order in which the paths were queried.
     */
    public static List getDeviceIds(Context context)
    {

        Map<String, String> activeIdentifierMap = new HashMap<String, String>();
        List<String> returnList = new ArrayList<String>();
        List<String> deviceIds = new ArrayList<String>();

        for (String serviceName : serviceNames) {
            // A missing service, a service that is not a TelephonyManager, or a reflection failure
            // in the factory all come back as null, and that name is skipped.
            TelephonyManager tm = TelephonyManagerFactory.getTelephonyManager(context, serviceName);

            if (tm == null)
                continue;

            String deviceId = tm.getDeviceId();
            // The trimmed value is validated while the string as returned is kept. The reflective
            // readers below already return trimmed strings.
            if (deviceId != null &&
                    isValidNumber(deviceId.trim())) {
                deviceIds.add(deviceId);
            }
        }

        // A reader returns null on failure or an empty list when no slot is valid; both are
        // skipped, so one vendor path failing does not stop the others.
        List<String> identifiers = getQualcommNumbers(context, 0);

        if (identifiers != null && identifiers.size() > 0) {
            deviceIds.addAll(identifiers);
        }

        identifiers = getMtkNumbers(context, 0);

        if (identifiers != null && identifiers.size() > 0) {
            deviceIds.addAll(identifiers);
        }

        identifiers = getMtkSecondNumbers(context, 0);

        if (identifiers != null && identifiers.size() > 0) {
            deviceIds.addAll(identifiers);
        }

        identifiers = getAndroidLNumbers(context, 0);

        if (identifiers != null && identifiers.size() > 0) {
            deviceIds.addAll(identifiers);
        }

        // Candidates are validated again and used as keys of a map whose values are unused. An ID
        // reported by several paths, such as the default service and slot 0 of a dual-SIM reader,
        // therefore appears once.
        for( String deviceId : deviceIds)
        {
            if(deviceId != null && isValidNumber(deviceId.trim()))
            {
                activeIdentifierMap.put(deviceId, "");
            }
        }

        for(String deviceId : activeIdentifierMap.keySet())
            returnList.add(deviceId);


        return returnList;
    }

    /**
     * Reads slots 0 and 1 through the "phone_msim" service. type 0 gives device IDs and 1 gives
     * subscriber IDs; any other value yields an empty list. Any exception is logged and turns into
     * a null return.
     */
    public static List getQualcommNumbers(Context context, int type)
    {
        try
        {

            String deviceId1 = "";
            String deviceId2 = "";
            // Loading the class first means a device without it throws ClassNotFoundException, and
            // the method returns null before the service lookup.
            Class clsMSimTelephonyManager = Class.forName("android.telephony.MSimTelephonyManager");
            Object manager = context.getSystemService("phone_msim");
            if (manager == null)
                return null;

            if (type == 0) {
                Method method = clsMSimTelephonyManager.getMethod("getDeviceId", new Class[] { int.class });
                // Calling trim on a null slot result throws, and the catch below turns that into a
                // null return for both slots.
                deviceId1 = ((String) method.invoke(manager, new Object[] { Integer.valueOf(0) })).trim();
                deviceId2 = ((String) method.invoke(manager, new Object[] { Integer.valueOf(1) })).trim();
            } else if (type == 1) {
                Method method = clsMSimTelephonyManager.getMethod("getSubscriberId", new Class[] { int.class });
                deviceId1 = ((String) method.invoke(manager, new Object[] { Integer.valueOf(0) })).trim();
                deviceId2 = ((String) method.invoke(manager, new Object[] { Integer.valueOf(1) })).trim();
            }
            // For a type other than 0 or 1 both IDs stay empty, fail the length check, and the
            // list comes back empty.
            List<String> ids = new ArrayList<String>();
            if(isValidNumber(deviceId1))
            {
                ids.add(deviceId1);
            }

            if(isValidNumber(deviceId2))
            {
                ids.add(deviceId2);
            }

            return  ids;

        } catch (Exception e) {
            DebugLog.log("getQualcommDoubleSimNumber : " + e.getMessage());
        }
        return null;
    }

    /**
     * Looks up a system service by name and returns it only if it is a TelephonyManager; a null
     * context or any other service object gives null. It is package-private so
     * TelephonyManagerFactory can reuse it.
     */
    static TelephonyManager getTelephonyManager(Context context, String serviceName) {
        if (context == null) {
            return null;
        }
        Object service =context.getSystemService(serviceName);
        if(service instanceof  TelephonyManager)
        {
            return (TelephonyManager)service;
        }
        return null;
    }

    /**
     * Returns true when every character equals the first, so "aaaa" and the empty string give true
     * and "aab" gives false. A null string gives false.
     */
    private static Boolean isRepeatedChar(String deviceId)
    {
        if(null == deviceId)
            return false;
         char c = '0';
        if(deviceId.length() > 0)
        {
            c = deviceId.charAt(0);
        }

        for(int i = 0; i < deviceId.length(); i++)
        {
            if(c != deviceId.charAt(i)) {
                return false;
            }
        }
        return true;
    }
    /**
     * Accepts strings 11 to 19 characters long that are not one repeated character. The length is
     * measured before trimming and the repeat test runs after trimming. For example,
     * "123456789012345" (15 characters) passes, "1234567890" (10 characters) fails the length
     * test, and "000000000000000" fails the repeat test. Null is rejected.
     */
    private static Boolean isValidNumber(String identifiers)
    {
        if(null == identifiers)
            return false;

        int length = identifiers.length();
        if (length > 10 && length < 20 && !PhoneIdentifiers.isRepeatedChar(identifiers.trim())) {
            return true;
        }

        return false;
    }

    /**
     * Same steps as getDeviceIds but for subscriber IDs, passing type 1 to each reader. Returns a
     * distinct, possibly empty list in HashMap key order.
     */
    public static List getSubscriberIds(Context context) {
        Map<String, String> activeIdentifierMap = new HashMap<String, String>();
        List<String> returnList = new ArrayList<String>();
        List<String> subscriberIds = new ArrayList<String>();
        for (String serviceName : serviceNames) {
            TelephonyManager tm = TelephonyManagerFactory.getTelephonyManager(context, serviceName);

            if (tm == null)
                continue;

            String subscriberId = tm.getSubscriberId();

            if (subscriberId != null &&
                    isValidNumber(subscriberId.trim())) {
                subscriberIds.add(subscriberId);
            }
        }

        List<String> identifiers = getQualcommNumbers(context, 1);

        if (identifiers != null && identifiers.size() > 0) {
            subscriberIds.addAll(identifiers);
        }

        identifiers = getMtkNumbers(context, 1);

        if (identifiers != null && identifiers.size() > 0) {
            subscriberIds.addAll(identifiers);
        }

        identifiers = getMtkSecondNumbers(context, 1);

        if (identifiers != null && identifiers.size() > 0) {
            subscriberIds.addAll(identifiers);
        }

        identifiers = getAndroidLNumbers(context, 1);

        if (identifiers != null && identifiers.size() > 0) {
            subscriberIds.addAll(identifiers);
        }

        for( String subscriberId : subscriberIds)
        {
            if(subscriberId != null && PhoneIdentifiers.isValidNumber(subscriberId.trim()))
            {
                activeIdentifierMap.put(subscriberId, "");
            }
        }

        for(String id : activeIdentifierMap.keySet())
            returnList.add(id);


        return returnList;
    }

    /**
     * Reads both slots through the Gemini-named hidden methods on TelephonyManager. Returns the
     * valid IDs, an empty list for an unknown type, or null on any failure.
     */
    private static List getMtkNumbers(Context context, int type)
    {
        try {
            TelephonyManager manager = getPhoneManager(context);
            if (manager == null)
                return null;

            // The inner catch handles failures of the class, field, method or invocation; the
            // outer catch handles anything thrown while getting the manager.
            try {
                Class baseClass = Class.forName("com.android.internal.telephony.Phone");
                String subscriberId1 = "";
                String subscriberId2 = "";
                int simId1 = 0;
                int simId2 = 1;
                // Slot numbers come from the static fields GEMINI_SIM_1 and GEMINI_SIM_2 when they
                // exist. If either lookup or cast fails, both fall back to 0 and 1 so the calls
                // below are still tried.
                try {
                    Field field = baseClass.getField("GEMINI_SIM_1");
                    field.setAccessible(true);
                    simId1 =((Integer)field.get(null)).intValue();
                    field = baseClass.getField("GEMINI_SIM_2");
                    field.setAccessible(true);
                    simId2 =((Integer)field.get(null)).intValue();
                } catch (Exception ex) {
                    simId1 = 0;
                    simId2 = 1;
                }

                if (type == 0) {
                    // getDeclaredMethod finds only methods declared on TelephonyManager itself. If
                    // the method is absent, NoSuchMethodException reaches the inner catch and the
                    // method returns null.
                    Method method = TelephonyManager.class.getDeclaredMethod("getDeviceIdGemini", new Class[] { int.class });
                    subscriberId1 = ((String)method.invoke(manager, new Object[] { Integer.valueOf(simId1) })).trim();
                    subscriberId2 = ((String)method.invoke(manager, new Object[] { Integer.valueOf(simId2) })).trim();
                } else if (type == 1) {
                    Method method = TelephonyManager.class.getDeclaredMethod("getSubscriberIdGemini", new Class[] { int.class });
                    subscriberId1 = ((String)method.invoke(manager, new Object[] { Integer.valueOf(simId1) })).trim();
                    subscriberId2 = ((String)method.invoke(manager, new Object[] { Integer.valueOf(simId2) })).trim();
                }
                List<String> ids = new ArrayList<String>();

                if(isValidNumber(subscriberId1))
                {
                    ids.add(subscriberId1);
                }

                if(isValidNumber(subscriberId2))
                {
                    ids.add(subscriberId2);
                }

                return  ids;
            }
            catch (Exception e) {
                DebugLog.log("getMtkDoubleSimNumber : " + e.getMessage());
                return null;
            }
        }
        catch (Exception e)
        {
            DebugLog.log("getMtkDoubleSimNumber : " + e.getMessage());
            return null;
        }
    }

    /**
     * Returns the default service's SIM operator string, or "" when the context is null or the
     * service is not a TelephonyManager.
     */
    public static String getSimOperator(Context context) {
        TelephonyManager phoneMgr = getPhoneManager(context);
        if (phoneMgr == null) {
            return "";
        }

        return phoneMgr.getSimOperator();
    }

    /**
     * Gets a separate TelephonyManager per slot from a getDefault(int) method found by reflection,
     * then reads IDs through each manager's public no-argument getters. Returns null on any
     * failure.
     */
    private static List getMtkSecondNumbers(Context context, int type)
    {
        try {
            TelephonyManager manager = getPhoneManager(context);
            if (manager == null)
                return null;
            try
            {
                Class baseClass = Class.forName("com.android.internal.telephony.Phone");
                String deviceId1 = "";
                String deviceId2 = "";
                int simId1 = 0;
                int simId2 = 1;
                try {
                    Field field = baseClass.getField("GEMINI_SIM_1");
                    field.setAccessible(true);
                    simId1 =((Integer)field.get(null)).intValue();
                    field = baseClass.getField("GEMINI_SIM_2");
                    field.setAccessible(true);
                    simId2 =((Integer)field.get(null)).intValue();
                } catch (Exception ex) {
                    simId1 = 0;
                    simId2 = 1;
                }

                // Unlike getDeclaredMethod in the other readers, getMethod also finds public
                // methods that TelephonyManager inherits.
                Method method = TelephonyManager.class.getMethod("getDefault", new Class[] { int.class });
                TelephonyManager defaultManager1 = (TelephonyManager)method.invoke(manager, new Object[] { Integer.valueOf(simId1) });
                TelephonyManager defaultManager2 = (TelephonyManager)method.invoke(manager, new Object[] { Integer.valueOf(simId2) });
                if (type == 0) {
                    // If either per-slot manager or its ID is null, the call throws and the catch
                    // returns null for both slots.
                    deviceId1 = defaultManager1.getDeviceId().trim();
                    deviceId2 = defaultManager2.getDeviceId().trim();
                } else if (type == 1) {
                    deviceId1 = defaultManager1.getSubscriberId().trim();
                    deviceId2 = defaultManager2.getSubscriberId().trim();
                }

                List<String> ids = new ArrayList<String>();
                if(isValidNumber(deviceId1))
                {
                    ids.add(deviceId1);
                }

                if(isValidNumber(deviceId2))
                {
                    ids.add(deviceId2);
                }

                return  ids;


            } catch (Exception e) {

                DebugLog.log("getMtkSecondDoubleSimNumber : " + e.getMessage());
                return null;
            }
        }catch (Exception e) {

            DebugLog.log("getMtkSecondDoubleSimNumber : " + e.getMessage());
            return null;
        }

    }

    // Returns the lower-case country code, with special tags for Chinese and Portuguese and "en" for English
    public static String getLocaleTag(Context context)
    {
        Locale locale = context.getResources().getConfiguration().locale;
        String country = locale.getCountry().toLowerCase();
        String language = locale.getLanguage().toLowerCase();
        // Examples: language "zh" with country "HK" matches no special case, so the result is just
        // "hk". A pt/BR locale gives "pt-br", and any English locale gives "en" whatever its
        // country.
        if("zh".equals(language)){
            if("cn".equals(country))
                country = "zh-cn";
            else if("tw".equals(country))
                country = "zh-tw";
        }else if("pt".equals(language)){
            if("br".equals(country))
                country = "pt-br";
            else if("pt".equals(country))
                country = "pt-pt";
        }else if("en".equals(language)){
            country = "en";
        }
        return country;
    }

    /**
     * Reads both slots through the int-argument overloads of getDeviceId and getSubscriberId. Slot
     * numbers come from the PhoneConstants fields SIM_ID_1 and SIM_ID_2, or 0 and 1 as a fallback.
     * Returns the valid IDs, an empty list for an unknown type, or null on failure.
     */
    private static List getAndroidLNumbers(Context context, int type)
    {
        try {
            TelephonyManager manager = getPhoneManager(context);
            if (manager == null)
                return null;

            try {
                Class baseClass = Class.forName("com.android.internal.telephony.PhoneConstants");
                String subscriberId1 = "";
                String subscriberId2 = "";
                int simId1 = 0;
                int simId2 = 1;
                try {
                    Field field = baseClass.getField("SIM_ID_1");
                    field.setAccessible(true);
                    simId1 =((Integer)field.get(null)).intValue();
                    field = baseClass.getField("SIM_ID_2");
                    field.setAccessible(true);
                    simId2 =((Integer)field.get(null)).intValue();
                } catch (Exception ex) {
                    simId1 = 0;
                    simId2 = 1;
                }

                if (type == 0) {
                    Method method = TelephonyManager.class.getDeclaredMethod("getDeviceId", new Class[] { int.class });
                    subscriberId1 = ((String)method.invoke(manager, new Object[] { Integer.valueOf(simId1) }));

                    // Unlike the other readers, this one accepts a null result from a slot. The
                    // null is left as is and rejected by isValidNumber, so the other slot's ID can
                    // still be returned.
                    if(subscriberId1 != null && !subscriberId1.isEmpty())
                    {
                        subscriberId1 = subscriberId1.trim();
                    }

                    subscriberId2 = ((String)method.invoke(manager, new Object[] { Integer.valueOf(simId2) }));
                    if(subscriberId2 != null && !subscriberId2.isEmpty())
                    {
                        subscriberId2 = subscriberId2.trim();
                    }
                } else if (type == 1) {
                    Method method = TelephonyManager.class.getDeclaredMethod("getSubscriberId", new Class[] { int.class });

                    subscriberId1 = ((String)method.invoke(manager, new Object[] { Integer.valueOf(simId1) }));
                    if(subscriberId1 != null && !subscriberId1.isEmpty())
                    {
                        subscriberId1 = subscriberId1.trim();
                    }
                    subscriberId2 = ((String)method.invoke(manager, new Object[] { Integer.valueOf(simId2) }));
                    if(subscriberId2 != null && !subscriberId2.isEmpty())
                    {
                        subscriberId2 = subscriberId2.trim();
                    }
                }
                List<String> ids = new ArrayList<String>();

                if(isValidNumber(subscriberId1))
                {
                    ids.add(subscriberId1);
                }

                if(isValidNumber(subscriberId2))
                {
                    ids.add(subscriberId2);
                }

                return  ids;

            }
            catch (Exception e) {
                DebugLog.log("getAndroidLDoubleSimNumber : " + e.getMessage());
                return null;
            }
        }
        catch (Exception e)
        {
            DebugLog.log("getAndroidLDoubleSimNumber : " + e.getMessage());
            return null;
        }
    }

    /**
     * Same lookup as getTelephonyManager, but always for the default telephony service.
     */
    private static TelephonyManager getPhoneManager(Context context) {
        if (context == null) {
            return null;
        }

        Object service = context.getSystemService(Context.TELEPHONY_SERVICE);
        if (service instanceof TelephonyManager) {
            return (TelephonyManager) service;
        }
        return null;
    }
}
