package game;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the SMS billing service (not the real one): it knows each fee
 * point's number of messages and price, and always answers unpaid. Only a
 * test's own call to setPaid may make it answer paid.
 */
public final class SmsStore {
    // fee points 100 to 111: number of messages, price in yuan
    private static final int[] MESSAGES = {1, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    private static final int[] FEES = {2, 4, 1, 1, 1, 1, 1, 1, 1, 1, 2, 2};
    private boolean paid;

    public SmsStore(MIDlet midlet, String picture) {
    }

    public int getDataLength(int feePoint) {
        return MESSAGES[feePoint - 100];
    }

    public int getSendCount(int feePoint) {
        return MESSAGES[feePoint - 100];
    }

    public int getSmsIndex(int feePoint) {
        return MESSAGES[feePoint - 100];
    }

    public int getFee(int feePoint) {
        return FEES[feePoint - 100];
    }

    /** Sends message number index of a fee point; true when it was paid. */
    public boolean send(int feePoint, int index, boolean confirm) {
        return paid;
    }

    /** For tests only. */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }
}
