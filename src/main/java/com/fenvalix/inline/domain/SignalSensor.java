/*
 * Turns the telephony signal strength into a 0–1 value. doStart registers two listeners: one
 * pushes a freshly resolved value on every signal-strength change, and the other pushes 0 when the
 * service state is worse than in-service. resolveValue tries an LTE reading on LTE or HSPA+
 * networks first. For GSM it then tries the ASU value, the LTE parsing again and the platform
 * level. For CDMA it takes the weaker of the dBm and Ec/Io levels. pullValue subscribes a one-shot
 * listener and returns getValue() at once.
 */
package com.fenvalix.inline.domain;

import android.Manifest;
import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.fenvalix.common.logging.Logger;

import java.lang.reflect.Method;

public class SignalSensor extends AbstractSensor {

    private static final String LTE_TAG = "LTE_Tag";

    private PhoneStateListener listener;
    private PhoneStateListener stateListener;
    private TelephonyManager telephonyManager;

    /**
     * Unsubscribes after its first callback, so each pullValue leads to exactly one push. It uses
     * the telephonyManager field that doStart sets.
     */
    private PhoneStateListener adhocListener = new PhoneStateListener() {

        @Override
        public void onSignalStrengthsChanged(SignalStrength signal) {
            pushValue(resolveValue(signal));
            telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
        }
    };

    public SignalSensor(Context context) {
        super(context);
    }

    @Override
    public boolean isAsync() {
        return false;
    }

    private double getCdmaLevel(SignalStrength signalStrength) {
        int cdmaDbm = signalStrength.getCdmaDbm();
        int cdmaEcio = signalStrength.getCdmaEcio();
        double levelDbm;
        double levelEcio;

        // The platform's CDMA levels 0 to 4 as fractions; Ec/Io is in tenths of a dB.
        levelDbm = cdmaDbm >= -75 ? 1 : cdmaDbm >= -85 ? 0.75 : cdmaDbm >= -95 ? 0.5 : cdmaDbm >= -100 ? 0.25 : 0;
        levelEcio = cdmaEcio >= -90 ? 1 : cdmaEcio >= -110 ? 0.75 : cdmaEcio >= -130 ? 0.5 : cdmaEcio >= -150 ? 0.25 : 0;
        Logger.logInfo("CDMA signal " + levelDbm + " / " + levelEcio);
        // Takes the weaker level: -80 dBm gives 0.75 and an Ec/Io of -120 gives 0.5, so 0.5 is
        // returned.
        return  (levelDbm < levelEcio) ? levelDbm : levelEcio;
    }

    private static final String LTE_SIGNAL_STRENGTH = "getLteSignalStrength";

    /**
     * Finds a public method named getLteSignalStrength by reflection and invokes the first match.
     * It returns 0 when no such method exists or the call throws.
     */
    private int getLTEsignalStrength(SignalStrength signalStrength) {
        int signalStrengthValue = 0;
        try {
            for ( Method m: SignalStrength.class.getMethods() ){
                if (m.getName().equals(LTE_SIGNAL_STRENGTH )){
                    signalStrengthValue = (int) m.invoke(signalStrength);
                    Log.i(LTE_TAG, "signalStrength = " + signalStrengthValue);
                    return signalStrengthValue;
                }
            }
        }catch (Exception e){
            Log.e(LTE_TAG, "Exception: " + e.toString());
        }
        return 0;
    }

    private double getLteSignal(SignalStrength signalStrength, long time) {
        try {
            String signal = signalStrength.toString();
            String parts[] = signal.split(" ");

            int lteStrength = getLTEsignalStrength(signalStrength);

            // Maps -140 to 0 and -43 to 1, a span of 97: -90 gives 50/97 ≈ 0.515. A fallback
            // reading of 0 gives about 1.443, which fails the 1.2 limit and falls through to the
            // string parsing.
            double d = (double) (lteStrength + 140) / 97d;
            if (d > 0 && d <= 1.2) {
                if (time % 17L == 0L) Logger.logInfo("Try 0: " + lteStrength + " signal " + d);
                return d;
            }
                // Checks the space-separated toString() tokens at these indexes in this order. The
                // first one that parses as an integer and yields a ratio in (0, 1.2] wins.
                int[] positions = new int[]{9, 8, 7, 6, 5, 4, 3, 2, 1, 0, 10, 11, 12};

                for (int position : positions) {
                    if (position<parts.length) {
                        try {
                            d = (double) (Integer.parseInt(parts[position]) + 140) / 97D;
                            if (d > 0 && d <= 1.2) {
                                if (time % 17L == 0L) Logger.logInfo("Try 1: " + parts[position] + " signal " + d);
                                return d;
                            }
                        } catch (NumberFormatException ignored) {

                        }
                    }
                }
            // Last resort: splits on whitespace or '=' and accepts the first integer from -139 to
            // -24, so the result depends on token order.
            String[] tokens = signal.split("(\\s)|(=)");
            for (String token : tokens) {
                try {
                    d = (double) (Integer.parseInt(token) + 140) / 97D;
                    if (d > 0 && d <= 1.2) {
                        if (time % 17L == 0L) Logger.logInfo("Try 2: " + token + " signal " + d);
                        return d;
                    }
                } catch (NumberFormatException ignored) {

                }

            }
        } catch (NumberFormatException e) {

        }
        return 0;
    }

    private double resolveValue(SignalStrength signalStrength) {
        try {
            final long time = System.currentTimeMillis();
            double d = 0;
            TelephonyManager telephonyManager = (TelephonyManager)getContext().getSystemService(Context.TELEPHONY_SERVICE);
            // Logs only when the millisecond clock is a multiple of 17, which cuts the log to
            // about one call in 17.
            if (time % 17L == 0L) Logger.logInfo("Signal " + signalStrength + " type " + telephonyManager.getNetworkType());

            // HSPA+ also takes the LTE path. A result of 0 or less falls through to the GSM or
            // CDMA checks.
            if (telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE || telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSPAP) {
                d = getLteSignal(signalStrength, time);
                Logger.logInfo("Signal LTE " +d);
            }

            if (d <= 0)  {
                if (signalStrength.isGsm()) {
                    // 99 means the ASU is unknown. Otherwise 0–31 ASU scales to 0–1, so 15 gives
                    // about 0.484.
                    if (signalStrength.getGsmSignalStrength() != 99) {
                        d = (double)signalStrength.getGsmSignalStrength() / 31d;
                        Logger.logInfo("Signal GSM " + d);
                    }
                    if (d <= 0) {
                        d = getLteSignal(signalStrength, time);
                        Logger.logInfo("Signal LTE2 " + d);
                    }
                    if (d <= 0) {
                        // Platform level 0–4 in quarters: level 3 gives 0.75.
                        d = (double)signalStrength.getLevel() / 4d;
                        Logger.logInfo("Signal level " + d);
                    }
                    // A GSM signal returns here, so the CDMA level below is computed only when
                    // isGsm() is false.
                    return d;
                }
                d = getCdmaLevel(signalStrength);
            }
            return d;
        } catch (Exception e) {
            Logger.logSevere(e);
            return 0;
        }
    }

    @Override
    public void doStart() {
    	// Stored in the field that doStop and adhocListener use, so doStart must run before either
    	// of them.
    	telephonyManager = (TelephonyManager)getContext().getSystemService(Context.TELEPHONY_SERVICE);
    	this.listener = new PhoneStateListener() {
	        @Override
	        public void onSignalStrengthsChanged(SignalStrength signal) {
	        	pushValue(resolveValue(signal));
	        }
    	};
        this.stateListener = new PhoneStateListener() {
            @Override
            public void onServiceStateChanged(ServiceState serviceState) {
                super.onServiceStateChanged(serviceState);
                // Out of service, emergency only and power off are all above STATE_IN_SERVICE and
                // push 0. A return to service pushes nothing here and waits for the next signal
                // callback.
                if (serviceState != null && serviceState.getState() > ServiceState.STATE_IN_SERVICE) {
                    Logger.logInfo("State " + serviceState.getState());
                    pushValue(0);
                }

            }
        };

        telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
        telephonyManager.listen(stateListener, PhoneStateListener.LISTEN_NONE);
        telephonyManager.listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        telephonyManager.listen(stateListener, PhoneStateListener.LISTEN_SERVICE_STATE);
    }
    
    @Override
    public void doStop() {
        telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
        telephonyManager.listen(stateListener, PhoneStateListener.LISTEN_NONE);
    }

    @Override
    public double pullValue() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
            // Unsubscribing first stops repeated calls from stacking the same listener. The fresh
            // reading arrives later through pushValue, not in this return.
            telephonyManager.listen(adhocListener, PhoneStateListener.LISTEN_NONE);
            telephonyManager.listen(adhocListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        } catch (Exception e) {
            Logger.logInfo("Cannot add listener " + e.getClass() + " " + e.getMessage());
        }
        return getValue();

    }

    @Override
    public String[] requiresPermissions() {
        return new String[]{Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE};
    }
}
