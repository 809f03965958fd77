/*
 * Carries a task's outcome. status holds one of the STATUS_ constants, code the server's code,
 * message a server text and data the parsed payload. Each factory fills only its own fields, and
 * the others keep Java defaults of 0 or null.
 */
package com.valbelix.shine.task;

public class TaskResult {
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_ERROR = 1;
    public static final int STATUS_NO_NETWORK = 2;
    public static final int STATUS_SERVER_ERROR = 3;
    public static final int STATUS_LOGIN = 4;

    /**
     * BaseTask.onResult compares this with the constants above to pick the dialog or a toast.
     */
    public int status;
    public int code;
    public String message;
    public Object data;

    private TaskResult(int status) {
        this.status = status;
    }

    private TaskResult(int status, int code) {
        this.status = status;
        this.code = code;
    }

    private TaskResult(int status, int code, String message) {
        this.status = status;
        this.code = code;
        this.message = message;
    }

    private TaskResult(int status, String message, Object data) {
        this.status = status;
        this.message = message;
        this.data = data;
    }

    public static TaskResult ofStatus(int status) {
        return new TaskResult(status);
    }

    public static TaskResult ofCode(int status, int code) {
        return new TaskResult(status, code);
    }

    public static TaskResult ofCodeMessage(int status, int code, String message) {
        return new TaskResult(status, code, message);
    }

    public static TaskResult ofData(int status, String message, Object data) {
        return new TaskResult(status, message, data);
    }
}
