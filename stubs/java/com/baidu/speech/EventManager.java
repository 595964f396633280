// Stand-in for the Baidu speech SDK, which no registry serves: an engine that takes commands and reports events.
package com.baidu.speech;

public interface EventManager {
    void registerListener(EventListener listener);

    void send(String name, String params, byte[] data, int offset, int length);
}
