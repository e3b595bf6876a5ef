/*
 * Callback interface with a single method that receives an integer network state.
 */
package com.garvavia.shian.inter;

/**
 * 网络状态变化的监听，状态值见NetConstant
 */
public interface OnNetStateChangeListener {
    void OnNetStateChange(int state);
}
