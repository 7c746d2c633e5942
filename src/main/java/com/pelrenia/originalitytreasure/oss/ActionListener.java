package com.pelrenia.originalitytreasure.oss;

/**
 * The app's callback of a step that must finish before an upload, such as
 * fetching the OSS info.
 */
public interface ActionListener {

    /** The step succeeded; go on. */
    void action();

    /** The step failed. */
    void error();
}
