package com.lt.plugin;

/**
 * Stand-in for the host app's one-value listener.
 */
public interface ResultListener<T> {
    void onResult(T t);
}
