// Stand-in for the Baidu speech SDK, which no registry serves: the listener of an engine's events.
package com.baidu.speech;

public interface EventListener {
    void onEvent(String name, String params, byte[] data, int offset, int length);
}
