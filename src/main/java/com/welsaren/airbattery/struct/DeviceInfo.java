/*
 * Holds the last reported charge of the left and right earbuds and the case, each as a percentage
 * or UNKNOWN_CHARGE.
 */
package com.welsaren.airbattery.struct;

/**
 * Заряд левого и правого наушников и футляра в процентах
 */
public class DeviceInfo {
    /**
     * Marker for a charge that is not known; all three fields start at it until the first update.
     */
    public static final int UNKNOWN_CHARGE = -1;

    private int chargeOfLeft = UNKNOWN_CHARGE;
    private int chargeOfRight = UNKNOWN_CHARGE;
    private int chargeOfCase = UNKNOWN_CHARGE;

    /**
     * Replaces all three values together, so a caller must pass UNKNOWN_CHARGE for any part it has
     * no reading for.
     */
    public void update(int left, int right, int caseCharge) {
        chargeOfLeft = left;
        chargeOfRight = right;
        chargeOfCase = caseCharge;
    }

    public int getChargeOfLeft() {
        return chargeOfLeft;
    }

    public int getChargeOfRight() {
        return chargeOfRight;
    }

    public int getChargeOfCase() {
        return chargeOfCase;
    }
}
