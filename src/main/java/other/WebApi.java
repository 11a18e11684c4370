/*
 * Builds the update-check endpoint by appending a fixed path to BASE.
 */
package other;

public class WebApi {
    public static String BASE = "https://dev.shop.example";

    public static String checkUpdate() {
        return BASE + "/api/app/update/";
    }
}
