/*
 * Caches typefaces by asset path, so each font file is loaded from assets at most once per cache
 * instance. The map belongs to the object, so callers must keep reusing one instance to benefit.
 */
package com.zenrebex.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class TypefaceCache {
    private Map<String, Typeface> cache = new HashMap<>();

    public Typeface getTypeface(String typeface, Context context) {
        Typeface tf = cache.get(typeface);
        if (tf == null) {
            tf = Typeface.createFromAsset(context.getAssets(),
                    typeface);

            // A null result is not stored, so the next request for that path tries loading again.
            if (tf != null) {
                cache.put(typeface, tf);
            }
        }
        return tf;
    }

    /**
     * Returns a new, empty cache rather than this one, so nothing loaded so far is shared.
     */
    public TypefaceCache newInstance() {
        return new TypefaceCache();
    }
}
