package com.veltebex.vphone.exception;

/**
 * Sdk总异常类
 * 
 */
public class SdkException extends Exception {
	private static final long serialVersionUID = 1L;
	/**错误码*/
    private int errorCode;

    /**构造*/
    public SdkException() {
        super();
    }

    /**
     * 构造
     * @param code 错误码
     */
    public SdkException(int code) {
       
    	this.errorCode = code;
    }

    /**
     * 构造
     * @param code 错误码
     * @param errorMsg 错误信息
     */
    public SdkException(int code, String errorMsg) {
        super(errorMsg);
       
    	this.errorCode = code;
    }

    /**
     * 构造
     * @param e 异常
     */
    public SdkException(Throwable e) {
        super(e);
       
    	this.errorCode =9015;
    }

    /**
     * 得到错误码
     * @return 错误码
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * 返回异常描述
     * @return 异常描述
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("errorCode:").append(errorCode).append(",errorMsg:").append(super.getMessage());
        return sb.toString();
    }
}
