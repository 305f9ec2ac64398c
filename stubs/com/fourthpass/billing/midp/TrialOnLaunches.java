// Stand-in for the billing SDK's trial-on-launches check, which no registry serves. Like any
// unpaid player's phone it reports the trial expired; only a test's own call sets paid.
package com.fourthpass.billing.midp;

import javax.microedition.midlet.MIDlet;

public final class TrialOnLaunches {

    /** Set by tests only; nothing in the game or its start sets it. */
    public static boolean paid = false;

    public static boolean expirationOnLaunches(MIDlet midlet) {
        return !paid;
    }

    public static void setIsCheckedExpiration() {
    }
}
