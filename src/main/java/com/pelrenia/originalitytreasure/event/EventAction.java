/*
 * Immutable event carrying only an EventType; subscribers branch on getType.
 */
package com.pelrenia.originalitytreasure.event;

/**
 * 通过 EventBus 发送的事件，订阅者在 onEventMainThread(EventAction) 中按类型处理。
 */
public class EventAction {
    private final EventType type;

    public EventAction(EventType type) {
        this.type = type;
    }

    public EventType getType() {
        return type;
    }
}
