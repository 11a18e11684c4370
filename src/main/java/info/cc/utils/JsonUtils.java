/*
 * Wraps one Gson instance to convert between JSON text and objects; any parsing failure returns
 * null instead of throwing.
 */
package info.cc.utils;

import com.google.gson.Gson;

public class JsonUtils {
    private Gson gson;
    public JsonUtils(){
        gson = new Gson();
    }

    public <T> T toObject(String content, Class<T> cls) {
        try {
            return gson.fromJson(content, cls);
        }catch (Throwable t){
            return null;
        }
    }

    public String toJson(Object object){
        return gson.toJson(object);
    }

}
