/*
 * One-method callback that carries a single value of type T, which may be null.
 */
package com.raldenor.txsdk.utils;

/**
 * 通用回调
 */
public interface RaldeNorCallBackListener<T> {
    void onCallback(T data);
}
