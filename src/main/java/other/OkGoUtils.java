/*
 * Puts the token header on the shared OkGo instance, where later requests pick it up.
 */
package other;

import com.lzy.okgo.OkGo;

public class OkGoUtils {

    /**
     * 之后的每个请求都带上 token 请求头
     */
    public static void setToKen(String toKen) {
        OkGo.getInstance().addCommonHeader("token", toKen);
    }
}
