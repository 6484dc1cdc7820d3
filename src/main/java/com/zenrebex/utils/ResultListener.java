package com.zenrebex.utils;

/**
 * Callback receiving a result's content, its file path and a type, all as strings.
 */
public interface ResultListener {
    void onResult(String content, String filePath, String type);
}
