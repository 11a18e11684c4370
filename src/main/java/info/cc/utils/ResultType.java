/*
 * Holds the text "Success" as a shared status value.
 */
package info.cc.utils;

public class ResultType {
    public static String SUCCESS = "Success";
}
