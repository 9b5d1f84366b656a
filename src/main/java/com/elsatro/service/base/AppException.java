/*
 * Checked exception that carries an integer category code next to its message and cause, so
 * callers can tell network, parse, server and null-data failures apart. Constructors given no code
 * use EXCEPTION_CODE_DEFAULT, and the static factories build the common categories with a fixed
 * message.
 */
package com.elsatro.service.base;

/**
 * 异常类型
 */
public class AppException extends Exception {

	private static final long serialVersionUID = 1L;
	
	/**
	 * 默认异常
	 */
	public final static int EXCEPTION_CODE_DEFAULT = 0;
	/**
	 * 网络异常
	 */
	public final static int EXCEPTION_CODE_HTTP = 1;
	/**
	 * 解析异常
	 */
	public final static int EXCEPTION_CODE_PARSE = 2;
	/**
	 * 服务器异常
	 */
	public final static int EXCEPTION_CODE_SERVICE = 3;
	/**
	 * 返回数据为null
	 */
	public final static int EXCEPTION_CODE_NULL = 4;

	/**
	 * Category code. The no-argument constructor never sets it, so it keeps the int default 0,
	 * which equals EXCEPTION_CODE_DEFAULT.
	 */
	private int mExceptionCode;

	public AppException() {
		super();
	}

	public AppException(String detailMessage) {
		this(EXCEPTION_CODE_DEFAULT, detailMessage);
	}

	public AppException(int exceptionCode, String detailMessage) {
		super(detailMessage);
		this.mExceptionCode = exceptionCode;
	}

	public AppException(String detailMessage, Throwable throwable) {
		this(EXCEPTION_CODE_DEFAULT, detailMessage, throwable);
	}

	public AppException(int exceptionCode, String detailMessage,
			Throwable throwable) {
		super(detailMessage, throwable);
		this.mExceptionCode = exceptionCode;
	}

	public AppException(Throwable throwable) {
		this(EXCEPTION_CODE_DEFAULT, throwable);
	}

	public AppException(int exceptionCode, Throwable throwable) {
		super(throwable);
		this.mExceptionCode = exceptionCode;
	}

	public int getExceptionCode() {
		return mExceptionCode;
	}

	/**
	 * The code can be changed after construction, so a handler can recategorize a caught
	 * exception, and getExceptionCode then returns the latest value.
	 */
	public void setExceptionCode(int exceptionCode) {
		this.mExceptionCode = exceptionCode;
	}

	/**
	 * 创建一个新的网络异常
	 * 
	 * @return
	 */
	public static AppException newHttpException() {
		return new AppException(EXCEPTION_CODE_HTTP, "网络异常！");
	}

	/**
	 * 数据解析异常
	 * 
	 * @return
	 */
	public static AppException newParseException() {
		return new AppException(EXCEPTION_CODE_PARSE, "数据解析异常！");
	}

	/**
	 * 数据Null异常
	 * 
	 * @return
	 */
	public static AppException newNullException() {
		return new AppException(EXCEPTION_CODE_NULL, "数据Null异常！");
	}

}
