package com.hp.gwlm.platform.linux;

/**
 * Thrown by Task when a task vanishes while it is being read: its files
 * under /proc are gone (the process or thread has exited). Callers skip
 * the task.
 *
 * @ platform Linux
 */
class LostTaskException extends Exception {

    /**
     * Carries no message; callers need only the type to skip the task.
     */
    LostTaskException() {
        super();
    }
}
