package app.ui.components;

import s3.e_2;

public interface ActionHandler {
    /**
     * Called once per event. It has a single method, so a lambda can implement it.
     */
    void handle(e_2.b_2 event);
}
