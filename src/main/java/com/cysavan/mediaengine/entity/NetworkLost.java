/*
 * Immutable pair of upload and download packet loss rates, set once in the constructor. toString
 * prints both as NetworkLost{upPacketLossRate=..., downPacketLossRate=...}.
 */
package com.cysavan.mediaengine.entity;

public class NetworkLost {
    private int upPacketLossRate;
    private int downPacketLossRate;

    public NetworkLost(int upPacketLossRate, int downPacketLossRate) {
        this.upPacketLossRate = upPacketLossRate;
        this.downPacketLossRate = downPacketLossRate;
    }

    public int getUpPacketLossRate() {
        return upPacketLossRate;
    }

    public int getDownPacketLossRate() {
        return downPacketLossRate;
    }

    @Override
    public String toString() {
        return "NetworkLost{" +
                "upPacketLossRate=" + upPacketLossRate +
                ", downPacketLossRate=" + downPacketLossRate +
                '}';
    }
}
