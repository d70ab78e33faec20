package cn.symerel.response;

/**
 * Result codes of BaseResponse. SUCCESS equals the HTTP status 200 that HttpClient puts into code.
 */
public enum ResponseCode {

    SUCCESS("200"), FAILURE("-1");

    private String code;

    ResponseCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
