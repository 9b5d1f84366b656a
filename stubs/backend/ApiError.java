// Stand-in for the backend's error answers: a failed call of the backend stand-in.
package backend;

/**
 * Sent as the HTTP status with {"code", "message", "error": {"code", "message"}}; error.code "0"
 * makes ToastUtils show the message itself.
 */
public final class ApiError extends RuntimeException {

    public final int status;
    public final String code;

    public ApiError(int status, String code, String message) {
        super(message);
        this.status = status;
        this.code = code;
    }
}
