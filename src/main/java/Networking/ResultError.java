/*
 * Holds a numeric code, a message and a realEx string, all set once by the constructor.
 */
package Networking;

public class ResultError {

    public int code;
    public String message;
    public String realEx;
    public ResultError(int code_p, String message_p, String realEx_p){
        this.code = code_p;
        this.message = message_p;
        this.realEx = realEx_p;
    }
}
