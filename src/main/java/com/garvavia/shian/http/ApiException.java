/*
 * Defines an unchecked exception whose message comes either straight from the caller or from a
 * numeric result code mapped to a fixed message.
 */
package com.garvavia.shian.http;

public class ApiException extends RuntimeException {

    public static final int USER_NOT_EXIST = 100;
    public static final int WRONG_PASSWORD = 101;

    /**
     * Maps the code through getApiExceptionMessage: 100 and 101 each get their own message, and
     * any other code, such as 500, gets the shared default message.
     */
    public ApiException(int resultCode) {
        this(getApiExceptionMessage(resultCode));
    }

    public ApiException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * 根据错误码转换为显示给用户的错误信息
     */
    private static String getApiExceptionMessage(int resultCode){
        String message ="";
        // The default branch means every code produces a message, so unknown codes never leave the
        // message empty.
        switch(resultCode){
            case USER_NOT_EXIST:
                message = "aaa";
                break;
            case WRONG_PASSWORD:
                message = "bbbb";
                break;
            default:
                message = "cccc";
                break;
        }
        return message;
    }
}
