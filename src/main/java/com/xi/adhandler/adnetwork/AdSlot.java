/*
 * Keeps the ad networks of one priority level and hands them out in rotation. Each network may be
 * picked as many times per round as its requestCount, and once the slot's total of picks left
 * reaches zero every counter is refilled. getNetwork refills an exhausted round, then findNetwork
 * walks the list in insertion order for the first network with picks left that suits the requested
 * NetType, and popNetwork charges the pick. A slot with a single network ignores the counters.
 */
package com.xi.adhandler.adnetwork;

import com.xi.adhandler.util.XILog;

import java.util.ArrayList;

/**
 * Class that provides priority queue with AdNetworks.
 * can be used to get AdNetwork class based on priority and state.
 */
public class AdSlot implements Comparable<AdSlot> {

    private ArrayList <AdNetCounter> mNetworkList = new ArrayList<>();
    /**
     * Set by addNetwork so that findNetwork can return null at once for PRELOADED or MANUAL when
     * no network of that kind was added.
     */
    private boolean mHasAutoLoaded = false;
    private boolean mHasManual = false;
    /**
     * Sum of the per-network counters, i.e. picks left in the current round.
     */
    private int     mReqCounter = 0;
    /**
     * Overwritten by each addNetwork, so it holds the priority of the last network added.
     */
    private int     mPriority = 0;

    class AdNetCounter {
        public final AdNetwork network;
        /**
         * Picks left for this network in the current round; starts at the network's requestCount.
         */
        int reqCounter;

        AdNetCounter(AdNetwork net) {
            network = net;
            reqCounter = net.requestCount();
        }

        @Override
        public String toString() {
            return network + " " + reqCounter;
        }
    }

    public static final String TAG = "AdSlot";
    public enum NetType { NONE, CHECK_INIT, PRELOADED, MANUAL };

    public int pri() { return mPriority; }
    public boolean hasManual() { return mHasManual; }

    /** Add AdNetwork to queue. */
    public void addNetwork(AdNetwork net) {
        AdNetCounter netRec = new AdNetCounter(net);
        mNetworkList.add(netRec);
        mPriority = net.priority();
        if (net.isAutoLoad()) {
            mHasAutoLoaded = true;
        } else {
            mHasManual = true;
        }
        mReqCounter += net.requestCount();
    }

    private void resetCounter(AdNetCounter rec) {
        rec.reqCounter = rec.network.requestCount();
    }

    private void resetCounters() {
        mReqCounter = 0;
        for (AdNetCounter cRec : mNetworkList) {
            resetCounter(cRec);
            mReqCounter += cRec.reqCounter;
        }
    }

    private void checkQueue() {
        if (mReqCounter <= 0) {
            logd("is exhausted - resetting");
            resetCounters();
        }
    }

    /**
     * Returns the record's network either way; only when pop is true does it charge one pick to
     * both the record and the slot.
     */
    private AdNetwork popNetwork(AdNetCounter rec, boolean pop) {
        if (pop) {
            --mReqCounter;
            rec.reqCounter--;
        }
        return rec.network;
    }

    private boolean useAutoNetwork(AdNetwork net) {
        return (net.isPreLoaded() || (net.isAutoLoad() && !net.isInitialized()));
    }

    /**
     * A pick is charged unless the type is CHECK_INIT and the network is already initialized and
     * not preloaded; a null network is never charged.
     */
    private boolean shouldPop(NetType type, AdNetwork net) {
        return (net != null && (type != NetType.CHECK_INIT || !net.isInitialized() || net.isPreLoaded()));
    }

    /** Find a network based on queue state and NetType. */
    private AdNetwork findNetwork(NetType type) {
        AdNetwork net = null;
        if (mNetworkList.size() > 1) {
            if ((type == NetType.PRELOADED && !mHasAutoLoaded) || (type == NetType.MANUAL && !mHasManual)) {
                return null;
            }
            AdNetCounter resetCounter = null;
            // Example with A (requestCount 2) and B (1), type NONE: calls return A, A, B, leaving
            // the total at 0, so the next getNetwork refills and returns A again.
            for (AdNetCounter rec : mNetworkList) {
                if (rec.reqCounter > 0) {
                    AdNetwork candidate = rec.network;
                    if (type == NetType.PRELOADED && useAutoNetwork(candidate)) {
                        return popNetwork(rec, true);
                    }
                    if (type != NetType.PRELOADED && (type != NetType.MANUAL || !candidate.isAutoLoad())) {
                        return popNetwork(rec, shouldPop(type, candidate));
                    }
                }
                // Holds the first manual record in the list, whether or not it has requests left.
                if (type == NetType.MANUAL && resetCounter == null && !rec.network.isAutoLoad()) {
                    resetCounter = rec;
                }
            }
            // No manual network had picks left, so every counter is refilled and the first manual
            // network is charged, so MANUAL still gets a network.
            if (type == NetType.MANUAL && resetCounter != null) {
                XILog.d(TAG, "Manual Networks exhausted - resetting counters");
                resetCounters();
                net = popNetwork(resetCounter, true);
            }
        } else {
            // With one network no counters are used; PRELOADED still yields null unless the
            // network is preloaded, or auto-loaded and not yet initialized.
            net = mNetworkList.get(0).network;
            if (type == NetType.PRELOADED && !useAutoNetwork(net)) {
                net = null;
            }
        }
        return net;
    }

    private void logd(String msg) {
        XILog.d(TAG, "AdSlot [" + mPriority + "] " + msg);
    }

    private void logw(String msg) {
        XILog.w(TAG, "AdSlot [" + mPriority + "] " + msg);
    }

    private void printQueue() {
        if (XILog.enabled()) {
            if (mNetworkList.size() > 1) {
                logd("Queue: " + mNetworkList);
            } else {
                logd("Queue: " + mNetworkList.get(0).network);
            }
        }
    }

    /** Get next network based on load order. */
    public AdNetwork getNetwork(NetType type) {
        AdNetwork net = null;
        if (!mNetworkList.isEmpty()) {
            checkQueue();
            net = findNetwork(type);
            // shouldPop is false for a null result, so the queue is logged only after a charged
            // pick or for a one-network slot.
            if (mNetworkList.size() == 1 || shouldPop(type, net)) {
                printQueue();
            }
        } else {
            logw("is empty!");
        }
        return net;
    }

    /** Get next network based on load order. */
    public AdNetwork getNetwork() { return getNetwork(NetType.NONE); }

    /**
     * Sorts slots by ascending priority.
     */
    @Override
    public int compareTo(AdSlot slot) { return (mPriority - slot.mPriority); }

    /** Return priority and AdNetworks list in queue. */
    @Override
    public String toString() { return " {(" + mPriority + ") " + mNetworkList + "} "; }
}
