/*
 * Request body for the update check: asyncPost rebuilds it from JSON, and ver and type serialize
 * under those keys.
 */
package other;

import com.google.gson.annotations.SerializedName;

import info.cc.utils.BaseRequest;

public class UpdateRequest extends BaseRequest {
    @SerializedName("ver")
    String ver;
    @SerializedName("type")
    String type;

    public UpdateRequest(String ver, String type) {
        this.ver = ver;
        this.type = type;
    }
}
