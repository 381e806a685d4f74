/*
 * Plain stand-in for the VectorMaster renderer (com.sdsmdg.harjot.vectormaster), which no
 * reachable registry serves: a View that hands out its paths by name and redraws on update().
 */
package com.sdsmdg.harjot.vectormaster;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.sdsmdg.harjot.vectormaster.models.PathModel;

import java.util.HashMap;
import java.util.Map;

public class VectorMasterView extends View {
    private final Map<String, PathModel> paths = new HashMap<>();

    public VectorMasterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PathModel getPathModelByName(String name) {
        if (!paths.containsKey(name)) {
            paths.put(name, new PathModel());
        }
        return paths.get(name);
    }

    public void update() {
        invalidate();
    }
}
