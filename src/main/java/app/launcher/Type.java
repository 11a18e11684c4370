/*
 * Gson target for push payload strings; the launcher keeps a string only if parsing succeeds.
 */
package app.launcher;

import info.cc.utils.NotConfusion;

public class Type implements NotConfusion {
    private String type; //类型
    private String action; //操作动作

    public String getType() {
        return type;
    }

    public String getAction() {
        return action;
    }
}
