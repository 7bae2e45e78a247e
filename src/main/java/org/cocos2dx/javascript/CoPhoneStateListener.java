/*
 * Stores the latest signal level reported to this phone-state listener as text.
 */
package org.cocos2dx.javascript;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

/**
 * Keeps the last mobile signal level, 0 to 4, as text for getNetWorkInfo.
 */
public class CoPhoneStateListener extends PhoneStateListener {
    public String signalLevel = "0";

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);
        // SignalStrength.getLevel gives 0 to 4; the text stays "0" until the first callback.
        signalLevel = String.valueOf(signalStrength.getLevel());
    }
}
