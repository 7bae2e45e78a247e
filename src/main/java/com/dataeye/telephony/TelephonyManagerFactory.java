/*
 * Turns a service name from PhoneIdentifiers' list into a TelephonyManager, first translating the
 * "SpreadDoubleSim" marker into a real service name.
 */
package com.dataeye.telephony;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

class TelephonyManagerFactory {
    public static TelephonyManager getTelephonyManager(Context context, String serviceName)
    {
        try {
            if (serviceName.equals("SpreadDoubleSim")) {
                Class phoneFactoryClass = Class.forName("com.android.internal.telephony.PhoneFactory");

                Method method = phoneFactoryClass.getMethod("getServiceName", new Class[] { String.class, int.class });

                // Asks the hidden PhoneFactory for the service name built from "phone" and slot 1.
                // If the class or method is missing, the catch logs and the method returns null,
                // which callers skip.
                String spreadDoubleSimServiceName = (String) method.invoke(phoneFactoryClass, new Object[] { "phone", Integer.valueOf(1) });


                TelephonyManager manager =  PhoneIdentifiers.getTelephonyManager(context, spreadDoubleSimServiceName);
                DebugLog.log("SPREAD_DOUBLE_SIM_SERVICE_NAME : " + spreadDoubleSimServiceName);
                return manager;
            }
            else
                return PhoneIdentifiers.getTelephonyManager(context, serviceName);

        } catch (Exception e) {
            DebugLog.log("Invoke TelephonyManagerFactory factory fail"+","+ e.getMessage());
        }

        return null;
    }
}
