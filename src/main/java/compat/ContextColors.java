package compat;

import android.content.Context;

import androidx.core.content.ContextCompat;

public final class ContextColors {

    private ContextColors() {
    }

    /**
     * The colour of a colour resource, themed on API 23+.
     */
    public static int getColor(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }
}
