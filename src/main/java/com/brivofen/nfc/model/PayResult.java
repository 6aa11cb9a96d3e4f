/*
 * Serializable payment outcome with public fields; the tests pass it as an intent extra and expect
 * every field echoed back in the returned data JSON.
 */
package com.brivofen.nfc.model;

import java.io.Serializable;

/**
 * 支付结果
 */
public class PayResult implements Serializable {

	private static final long serialVersionUID = 1L;

	public String merchantCode;

	public String transType;

	public String instructCode;

	public String outOrderId;

	/**
	 * 交易金额, 单位分
	 */
	public Long totalAmount;

	/**
	 * 交易时间, yyyyMMddHHmmss
	 */
	public String transTime;
}
