/*
 * Pairs a ResultError with a JSON string; both start null.
 */
package Networking;

public class ResultTask {
    public  ResultError error;
    public  String json_str;
}
