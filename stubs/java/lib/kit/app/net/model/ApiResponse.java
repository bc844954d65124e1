// Stand-in for the app kit's ApiResponse: the backend's {code, apiErrorMessage} reply, read with Gson.
package lib.kit.app.net.model;

public class ApiResponse {
    public int code;
    public String apiErrorMessage;
}
