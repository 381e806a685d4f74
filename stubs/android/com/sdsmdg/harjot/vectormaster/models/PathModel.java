/*
 * Plain stand-in for the VectorMaster renderer (com.sdsmdg.harjot.vectormaster), which no
 * reachable registry serves: a named path of the vector that keeps its trim end.
 */
package com.sdsmdg.harjot.vectormaster.models;

public class PathModel {
    private float trimPathEnd = 1f;

    public void setTrimPathEnd(float trimPathEnd) {
        this.trimPathEnd = trimPathEnd;
    }
}
