/*
 * Holds an error's numeric code, its message and an optional business-constraint flag as a mutable
 * value with a setter for each field. The of method copies all three values into a new instance.
 */
package ai.enjoy.net.api.infrastructure;

public class ErrorCode {
    private Integer code;
    private String msg;
    /**
     * 业务约束
     */
    private Boolean constraint;

    /**
     * Leaves constraint null, so getConstraint returns null rather than false for codes built this
     * way.
     */
    public ErrorCode(Integer code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    /**
     * This is the only constructor that sets constraint, and of goes through it.
     */
    public ErrorCode(Integer code, String msg, Boolean constraint) {
        this.code = code;
        this.msg = msg;
        this.constraint = constraint;
    }

    /**
     * Reads only the argument and ignores the receiver's fields. The result holds the same
     * Integer, String and Boolean values, so setter calls on the copy leave the argument
     * unchanged.
     */
    public ErrorCode of(ErrorCode errorCode) {
        return new ErrorCode(errorCode.getCode(), errorCode.getMsg(), errorCode.getConstraint());
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Boolean getConstraint() {
        return constraint;
    }

    public void setConstraint(Boolean constraint) {
        this.constraint = constraint;
    }
}
